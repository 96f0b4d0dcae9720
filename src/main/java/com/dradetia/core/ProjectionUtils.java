package com.dradetia.core;

/**
 * Build-time switches of the core.
 */
public class ProjectionUtils {

	/**
	 * Whether this build offers Urban Airship push messages. SplashActivity sets push up whenever
	 * the skin has an Urban Airship key and secret; this switch only gates the one-time prompt in
	 * MenuFragment.
	 */
	public static final boolean pushEnabled = true;
}
