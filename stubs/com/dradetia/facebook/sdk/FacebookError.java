/*
 * Stand-in for the Facebook wrapper library's FacebookError (com.dradetia.facebook.sdk), which is
 * not in the checkout and which no package registry serves: an error reported by the service.
 */
package com.dradetia.facebook.sdk;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
