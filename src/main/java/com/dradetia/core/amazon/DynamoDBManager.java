package com.dradetia.core.amazon;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBMapper;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBScanExpression;
import com.amazonaws.services.dynamodb.datamodeling.DynamoDBTable;
import com.amazonaws.services.dynamodb.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodb.model.DescribeTableRequest;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.ComparisonOperator;
import com.amazonaws.services.dynamodb.model.Condition;
import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Amazon DynamoDB resources.
 */
public class DynamoDBManager
{

	/**
	 * Never returns null. It returns an empty string when no client is available, when the result
	 * is null, when the table is missing, or after AmazonServiceException is passed to
	 * awsProvider.wipeCredentialsOnAuthError.
	 */
	public static String loadUserDataString(AmazonClientManager awsProvider)
	{
		// dynamoDB
		String s = "";
		try
		{
			com.amazonaws.services.dynamodb.AmazonDynamoDB dynamoDb = awsProvider.ddb();
			DescribeTableRequest request = new DescribeTableRequest().withTableName("UserData");
			if (dynamoDb != null)
			{
				s = dynamoDb.describeTable(request).getTable().getTableStatus();
				if (s == null)
					s = "";
			}
		}
		catch(ResourceNotFoundException notFound)
		{
			// missing table yields an empty string
		}
		catch (AmazonServiceException e)
		{
			awsProvider.wipeCredentialsOnAuthError(e);
		}

		return s;
	}

	/**
	 * tableName is used as the hash key value for the load; the table itself comes from the
	 * UserData annotation. Returns null when no item matches or after AmazonServiceException is passed to
	 * awsProvider.wipeCredentialsOnAuthError.
	 */
	public static UserData loadUserData(AmazonClientManager awsProvider, String tableName)
	{
		// dynamoDB
		com.amazonaws.services.dynamodb.AmazonDynamoDB dynamoDb = awsProvider.ddb();
		DynamoDBMapper dynamoDbMapper = new DynamoDBMapper(dynamoDb);
		UserData s = null;
		try
		{
			s = dynamoDbMapper.load(UserData.class, tableName);
		}
		catch(AmazonServiceException exc)
		{
			awsProvider.wipeCredentialsOnAuthError(exc);
		}
		return s;
	}

	/**
	 * AmazonServiceException is passed to awsProvider.wipeCredentialsOnAuthError instead of
	 * propagating; other exceptions still propagate to the caller.
	 */
	public static void saveUserData(AmazonClientManager awsProvider, UserData userData)
	{
		com.amazonaws.services.dynamodb.AmazonDynamoDB dynamoDb = awsProvider.ddb();
		DynamoDBMapper dynamoDbMapper = new DynamoDBMapper(dynamoDb);
		try
		{
			dynamoDbMapper.save(userData);
		}
		catch(AmazonServiceException exc)
		{
			awsProvider.wipeCredentialsOnAuthError(exc);
		}
	}

	/**
	 * Every UserData item stored for the event (the clientEventID attribute), from every user, read
	 * with a scan of the table. Returns an empty list when no client is available or after
	 * AmazonServiceException is passed to awsProvider.wipeCredentialsOnAuthError.
	 */
	public static List<UserData> loadEventUserData(AmazonClientManager awsProvider, int clientEventID)
	{
		List<UserData> items = new ArrayList<UserData>();
		com.amazonaws.services.dynamodb.AmazonDynamoDB dynamoDb = awsProvider.ddb();
		if (dynamoDb == null)
			return items;
		DynamoDBMapper dynamoDbMapper = new DynamoDBMapper(dynamoDb);
		DynamoDBScanExpression scan = new DynamoDBScanExpression();
		scan.addFilterCondition("clientEventID", new Condition()
				.withComparisonOperator(ComparisonOperator.EQ)
				.withAttributeValueList(new AttributeValue().withN(String.valueOf(clientEventID))));
		try
		{
			// The list loads further pages while it is read, so reading it can fail as well.
			for (UserData userData : dynamoDbMapper.scan(UserData.class, scan))
				items.add(userData);
		}
		catch(AmazonServiceException exc)
		{
			awsProvider.wipeCredentialsOnAuthError(exc);
			items.clear();
		}
		return items;
	}


	/**
	 * The table and attribute names are the stored names, so renaming them changes which stored
	 * data maps onto this class.
	 */
	@DynamoDBTable(tableName = "UserData")
	public static class UserData {

		// Keep track of all fields

		private int mClientEventID;
		private int mParentID;
		private String mUserID;
		private boolean mFavorite;
		private boolean mLike;
		private boolean mVote;
		/**
		 * Boxed so that it can hold null, unlike the other numeric fields.
		 */
		private Integer mRating;
		private int mParentType;
		private String mReview;

		/**
		 * The key is derived, not stored: md5 of appKey_userID_parentID_parentType, for example
		 * appKey_u1_42_3. Changing any of those fields changes which item is read or written.
		 */
		@DynamoDBHashKey(attributeName = "userDataID")
		public String getUserDataID() {
			return AppUtils.md5(
							new StringBuilder(EventApplication.getAppKey())
									.append("_")
									.append(mUserID)
									.append("_")
									.append(mParentID)
									.append("_")
									.append(mParentType)
									.toString()

			);
		}
		/**
		 * The mapper sets every attribute it reads, the key too; the key follows from the fields.
		 */
		public void setUserDataID(String userDataID) {
		}

		@DynamoDBAttribute(attributeName = "userID")
		public String getUserID() {
			return mUserID;
		}
		public void setUserID(String userID) {
			mUserID = userID;
		}

		@DynamoDBAttribute(attributeName = "clientEventID")
		public int getClientEventID() {
			return mClientEventID;
		}
		public void setClientEventID(int clientEventID) {
			mClientEventID = clientEventID;
		}

		@DynamoDBAttribute(attributeName = "parentID")
		public int getParentID() {
			return mParentID;
		}
		public void setParentID(int parentID) {
			mParentID = parentID;
		}

		@DynamoDBAttribute(attributeName = "favorite")
		public boolean isFavorite() {
			return mFavorite;
		}

		public void setFavorite(boolean favorite) {
			mFavorite = favorite;
		}

		@DynamoDBAttribute(attributeName = "like")
		public Boolean isLike() {
			return mLike;
		}
		/**
		 * like must not be null, because it is unboxed into the primitive field.
		 */
		public void setLike(Boolean like) {
			mLike = like;
		}

		@DynamoDBAttribute(attributeName = "vote")
		public boolean isVote() {
			return mVote;
		}
		public void setVote(boolean vote) {
			mVote = vote;
		}

		@DynamoDBAttribute(attributeName = "rating")
		public Integer getRating() {
			return mRating;
		}
		public void setRating(Integer rating) {
			mRating = rating;
		}

		@DynamoDBAttribute(attributeName = "parentType")
		public int getParentType() {
			return mParentType;
		}
		public void setParentType(int parentType) {
			mParentType = parentType;
		}

		@DynamoDBAttribute(attributeName = "review")
		public String getReview() {
			return mReview;
		}
		public void setReview(String review) {
			mReview = review;
		}
	}
}
