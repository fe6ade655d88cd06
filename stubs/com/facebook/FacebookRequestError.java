/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError, not the SDK: why a Request
 * failed (the reply's error message, or the exception).
 */
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
