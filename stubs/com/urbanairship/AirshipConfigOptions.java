/*
 * Stand-in for Urban Airship's AirshipConfigOptions (com.urbanairship), which no package registry
 * serves. It holds the settings handed to UAirship.takeOff. Only the fields the project sets are
 * here.
 */
package com.urbanairship;

public class AirshipConfigOptions {

	public String productionAppKey;
	public String productionAppSecret;
	public boolean inProduction;
	/** "gcm" or another push transport name. */
	public String transport;
	/** The GCM project number that push registrations are made for. */
	public String gcmSender;
	/** Without the push service, PushManager.shared() stays null. */
	public boolean pushServiceEnabled;
	public boolean iapEnabled;
}
