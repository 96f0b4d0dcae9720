package com.dradetia.core.amazon;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodb.AmazonDynamoDB;
import com.amazonaws.services.dynamodb.AmazonDynamoDBClient;

/**
 * Hands out the DynamoDB client for the cloud user data. The keys and the endpoint are skin
 * settings: AWSAccessKey and AWSSecretKey sign the requests, and AWSDynamoDBEndpoint, when set,
 * replaces the SDK's default endpoint (for example "http://127.0.0.1:8000" for a local stand-in).
 * A skin without keys has no cloud, and ddb() returns null.
 */
public class AmazonClientManager {

	private static final String TAG = "AmazonClientManager";

	private final SharedPreferences prefs;
	private AmazonDynamoDBClient ddbClient;

	public AmazonClientManager(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * The client, built on first use from the settings, or null when the skin has no keys.
	 */
	public synchronized AmazonDynamoDB ddb() {
		if (ddbClient == null) {
			String accessKey = prefs.getString("AWSAccessKey", "");
			String secretKey = prefs.getString("AWSSecretKey", "");
			if (accessKey == null || accessKey.length() == 0 || secretKey == null || secretKey.length() == 0) {
				return null;
			}
			ddbClient = new AmazonDynamoDBClient(new BasicAWSCredentials(accessKey, secretKey));
			String endpoint = prefs.getString("AWSDynamoDBEndpoint", "");
			if (endpoint != null && endpoint.length() > 0) {
				ddbClient.setEndpoint(endpoint);
			}
		}
		return ddbClient;
	}

	/**
	 * Logs a service error and drops the client, so the next ddb() builds a new one from the
	 * settings as they are then.
	 */
	public synchronized void wipeCredentialsOnAuthError(AmazonServiceException ex) {
		Log.w(TAG, "DynamoDB error " + ex.getErrorCode() + " (HTTP " + ex.getStatusCode() + "): " + ex.getMessage());
		ddbClient = null;
	}
}
