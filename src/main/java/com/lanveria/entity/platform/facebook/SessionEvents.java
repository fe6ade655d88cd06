/*
 * A process-wide static registry for Facebook session events. Each on* method calls every listener
 * of its list in registration order, on the caller's thread. Listeners are never removed and
 * nothing is synchronized. Registering a listener from inside a callback of the same list makes
 * that loop throw ConcurrentModificationException.
 */
package com.lanveria.entity.platform.facebook;

import java.util.LinkedList;

/**
 * Session events of the Facebook login: the registered auth and logout listeners hear each event.
 */
public class SessionEvents {

	/**
	 * Duplicates are kept, so a listener added twice is called twice for each event.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
