package com.dradetia.core.amazon;

/**
 * One change of a user's data (a favourite, like, vote or rating) for DataSyncTask to carry to the
 * cloud UserData table.
 */
public class UserDataRequest {

	public enum RequestAction {
		/** Store the user data, replacing what the table holds for the same user and entry. */
		SET_USER_DATA
	}

	private RequestAction action;
	private DynamoDBManager.UserData userData;

	public RequestAction getAction() {
		return action;
	}

	public void setAction(RequestAction action) {
		this.action = action;
	}

	public DynamoDBManager.UserData getUserData() {
		return userData;
	}

	public void setUserData(DynamoDBManager.UserData userData) {
		this.userData = userData;
	}
}
