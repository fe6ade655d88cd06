/*
 * Stand-in for the Facebook SDK's com.facebook.Session, not the SDK: the signed-in session that
 * Facebook.getSession hands out; Request sends with its Facebook.
 */
package com.facebook;

import com.facebook.android.Facebook;

public class Session {
	final Facebook facebook;

	public Session(Facebook facebook) {
		this.facebook = facebook;
	}
}
