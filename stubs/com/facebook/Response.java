/*
 * Stand-in for the Facebook SDK's com.facebook.Response, not the SDK: a Request's outcome.
 */
package com.facebook;

public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/** null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
