/*
 * Creates and holds the Facebook instance the other classes share. The constructor publishes
 * itself in the static mfacebookManager, then init builds Facebook from the app id resource and
 * restores the saved session. init then creates one AsyncFacebookRunner and hands the instance to
 * FacebookLogin.init.
 */
package com.lanveria.entity.platform.facebook;

import android.app.Activity;

import com.lanveria.application.Game;
import com.lanveria.texas.pokerking.en.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class FacebookManager {
	public static FacebookManager mfacebookManager;
	public Facebook mFacebook;
	private Activity mActivity;
	private Game.FaceBookCallBack facebookCallBack;
	public FacebookLogin mFacebookLogin;
	private AsyncFacebookRunner asyncRunner;

	public FacebookManager(Game activity, FacebookLogin fblogin, Game.FaceBookCallBack fbCallBack) {
		mActivity = activity;
		mFacebookLogin = fblogin;
		facebookCallBack = fbCallBack;
		// Set before init so the static reference exists while setup runs; a later construction
		// replaces it.
		mfacebookManager = this;
		init();
	}

	public AsyncFacebookRunner getmAsyncRunner() {
		return asyncRunner;
	}

	public Facebook getFacebook() {
		return mFacebook;
	}

	private void init() {
		String appId = mActivity.getString(R.string.facebook_appid);
		mFacebook = new Facebook(appId);
		SessionStore.restore(mFacebook, mActivity);
		asyncRunner = new AsyncFacebookRunner(mFacebook);
		mFacebookLogin.init(mActivity, mFacebook, facebookCallBack);
	}
	
	/**
	 * Restores the stored session, then clears the in-memory token and sets expiry to 0; nothing
	 * happens if init never built mFacebook.
	 */
	public void clear() {
		if (mFacebook != null) {
			SessionStore.restore(mFacebook, mActivity);
			mFacebook.setAccessToken(null);
			mFacebook.setAccessExpires(0);
		}
	}

}
