/*
 * Stand-in for the Facebook SDK's com.facebook.android.FacebookError, not the SDK: an error reply
 * from Facebook.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
