/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod, not the SDK.
 */
package com.facebook;

public enum HttpMethod {
	POST
}
