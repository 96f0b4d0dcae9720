/*
 * Stand-in for the Facebook wrapper library's FacebookException (com.dradetia.facebook.sdk), which
 * is not in the checkout and which no package registry serves: a failed login, or an error answer
 * found by FacebookResponseParser.
 */
package com.dradetia.facebook.sdk;

public class FacebookException extends Exception {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
