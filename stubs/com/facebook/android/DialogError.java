/*
 * Stand-in for the Facebook SDK's com.facebook.android.DialogError, not the SDK.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
