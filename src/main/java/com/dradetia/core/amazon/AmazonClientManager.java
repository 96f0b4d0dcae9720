package com.dradetia.core.amazon;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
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

	/** Short, so that a missing network does not hold up the tasks queued behind the sync. */
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int SOCKET_TIMEOUT = 10 * 1000;

	/**
	 * Error codes with which DynamoDB refuses the keys or the signature rather than the request.
	 */
	private static final String[] AUTH_ERRORS = { "IncompleteSignature", "InvalidClientTokenId",
			"InvalidSignatureException", "MissingAuthenticationToken", "MissingAuthenticationTokenException",
			"UnrecognizedClientException", "AccessDeniedException", "ExpiredToken", "ExpiredTokenException",
			"RequestExpired" };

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

			ClientConfiguration config = new ClientConfiguration();
			config.setConnectionTimeout(CONNECT_TIMEOUT);
			config.setSocketTimeout(SOCKET_TIMEOUT);
			config.setMaxErrorRetry(1);

			ddbClient = new AmazonDynamoDBClient(new BasicAWSCredentials(accessKey, secretKey), config);
			String endpoint = prefs.getString("AWSDynamoDBEndpoint", "");
			if (endpoint != null && endpoint.length() > 0) {
				ddbClient.setEndpoint(endpoint);
			}
		}
		return ddbClient;
	}

	/**
	 * Logs a service error. When DynamoDB refused the keys themselves, the client is dropped, so
	 * the next ddb() builds a new one from the settings as they are then. Returns whether it was
	 * such an error.
	 */
	public synchronized boolean wipeCredentialsOnAuthError(AmazonServiceException ex) {
		Log.w(TAG, "DynamoDB error " + ex.getErrorCode() + " (HTTP " + ex.getStatusCode() + "): " + ex.getMessage());
		String code = ex.getErrorCode();
		for (String authError : AUTH_ERRORS) {
			if (authError.equals(code)) {
				if (ddbClient != null) {
					ddbClient.shutdown();
				}
				ddbClient = null;
				return true;
			}
		}
		return false;
	}
}
