/*
 * Runs Facebook login and reports the outcome to Lua under the key "fbLogin". init stores the
 * activity, Facebook object and callback and registers SessionListener for auth and logout events,
 * so it must run before login. login authorizes, first logging out when the session is not valid.
 * When the dialog completes, a "me" request fetches the user id, and SampleRequestListener sends
 * ids, token and result 0. Each failure path sends result 1, and callLua delivers every result on
 * the Lua thread.
 */
package com.lanveria.entity.platform.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.tencent.open.utils.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
	private Facebook mfacebook;
	private Activity mActivity;
	private Game.FaceBookCallBack mfacebookCallBack;
	private String []mPermissions;
	/**
	 * Created when the object is built, so it posts to that thread's looper; login uses it to run
	 * authorize after logout.
	 */
	private Handler mHandler = new Handler();
	private SessionListener mSessionListener = new SessionListener();

	public void init(Activity activity, Facebook facebook, Game.FaceBookCallBack callBack) {
		mActivity = activity;
		mfacebook = facebook;
		mfacebookCallBack = callBack;
		mPermissions = new String[] {
				"publish_actions"
		};
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
	}

	public void login() {
		// With an invalid session, logout runs first and authorize is started only from the
		// logout's onComplete, posted through mHandler.
		if (!mfacebook.isSessionValid()) {
			SessionEvents.onLogoutBegin();
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mfacebook);
			asyncRunner.logout(mActivity, new BaseRequestListener() {
				public void onComplete(String response, Object state) {
					mHandler.post(new Runnable() {

						public void run() {
							SessionEvents.onLogoutFinish();
							mfacebook.authorize(mActivity, mPermissions, new loginDialogListener());
						}
					});
				}
			});
		} else {
			mfacebook.authorize(mActivity, mPermissions, new loginDialogListener());
		}
	}

	private class SessionListener implements
			SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			SessionStore.save(mfacebook, mActivity);
		}

		public void onAuthFail(String error) {
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			// Result codes used by this class: 0 success, 1 failure.
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			final String fbStr = jsonUtil.toString();
			callLua("fbLogin", fbStr);
		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			SessionStore.clear(mActivity);
		}
	}

	private final class loginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// The Lua result is not sent here; it comes from SampleRequestListener once the "me"
			// request returns.
			SessionEvents.onLoginSuccess();

			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mfacebook);

			mAsyncRunner.request("me", new SampleRequestListener());

		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// A cancelled dialog is reported as a login error with a fixed message.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	public class SampleRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			try {
				// A reply without "id" makes getString throw JSONException, reaching the result-1
				// branch.
				JSONObject json = Util.parseJson(response);
				String ids = json.getString("id");
				String token = mfacebook.getAccessToken();
				// The value is discarded, but a reply lacking "name" still throws and counts as a
				// failure.
				json.getString("name");
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				// Concatenating with "" turns a null token into the string "null" instead of a
				// null entry.
				treeMap.put("ids", ids + "");
				treeMap.put("token", token + "");
				treeMap.put("result", 0);
				JsonUtil jsonUtil = new JsonUtil(treeMap);
				final String fbStr = jsonUtil.toString();
				callLua("fbLogin", fbStr);
			} catch (FacebookError e) {
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				treeMap.put("result", 1);
				JsonUtil jsonUtil = new JsonUtil(treeMap);
				callLua("fbLogin", jsonUtil.toString());
			} catch (JSONException e) {
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				treeMap.put("result", 1);
				JsonUtil jsonUtil = new JsonUtil(treeMap);
				callLua("fbLogin", jsonUtil.toString());
			}
		}
		@Override
		public void onIOException(IOException e, Object state) {
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			callLua("fbLogin", jsonUtil.toString());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			// The base handler runs before the failure is sent to Lua.
			super.onFacebookError(e, state);
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			callLua("fbLogin", jsonUtil.toString());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			super.onFileNotFoundException(e, state);
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			callLua("fbLogin", jsonUtil.toString());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			super.onMalformedURLException(e, state);
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			callLua("fbLogin", jsonUtil.toString());
		}
	}
	/**
	 * Runs luaCallEvent on the Lua thread through Game.mgame; key names the Lua event and result
	 * is the JsonUtil string.
	 */
	public void callLua(final String key,final String result){
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, result);
			}
		});		
	}
}
