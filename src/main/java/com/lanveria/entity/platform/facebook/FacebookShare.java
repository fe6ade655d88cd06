/*
 * Shares to Facebook and reports to Lua under "facebookShare": result 0 for success, 1 for error,
 * 2 for not logged in. share(Object) reads a JSON string and loads the named image or a bundled
 * default. Non-empty content posts a link to "me/feed" through Request. Otherwise the image goes
 * to "me/photos" through the shared AsyncFacebookRunner, compressed on a background thread. Photo
 * outcomes are posted to mHandler as Messages, whose ShareListener methods call callLua.
 */
package com.lanveria.entity.platform.facebook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.admobile.R;
import com.lanveria.application.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare {
	/**
	 * Bound to the looper of the thread that builds FacebookShare; messages whose obj is not a
	 * ShareListener get default handling.
	 */
	protected final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof ShareListener) {
				ShareListener shareListener = (ShareListener) msg.obj;
				if (ShareListener.SUCCESS == msg.what) {
					shareListener.onSuccess();
				} else if (ShareListener.ERROR == msg.what) {
					shareListener.onError();
				} else if(ShareListener.UNLOGIN == msg.what){
					shareListener.unlogin();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * data must be a JSON string with fileName, url and content.
	 */
	public void share(Object data) {
		// Keys are read in order, so a failure keeps later values null: with "url" missing, msg
		// stays null and the photo path is taken. A non-String argument or bad JSON leaves all
		// three null.
		String fileName = null;
		String msg = null;
		String link = null;
		try {
			JSONObject jsonObj = new JSONObject((String) data);
			fileName = jsonObj.getString("fileName");
			link = jsonObj.getString("url");
			msg = jsonObj.getString("content");
		} catch (Exception e) {
		}
		Bitmap bmp = null;
		// If the file cannot be decoded, bmp stays null and the bundled drawable is used.
		if (fileName != null && !"".equals(fileName)) {
			String path = Game.mgame.getImagePath() + fileName;
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp == null) {
			Resources res = Game.mgame.getResources();
			bmp = BitmapFactory.decodeResource(res, R.drawable.push);
		}
		// For {"fileName":"a.png","url":"u","content":""} the empty content selects the photo
		// upload, and the link is not sent.
		if (msg != null && !("".equals(msg))) {
			share(bmp, link, msg);
		} else {
			share(bmp);
		}
	}
	
	public void share(Bitmap bmp, String link, String msg) {
		// Without a session, result 2 goes to Lua at once and no request is made.
		if (FacebookManager.mfacebookManager.getFacebook().getSession() == null) {
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 2);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			final String fbStr = jsonUtil.toString();
			callLua("facebookShare", fbStr);
			return;
		}
		Bundle params = new Bundle();
		params.putString("link", link);
		params.putString("message", msg);
		Request request = new Request(
				FacebookManager.mfacebookManager.getFacebook().getSession(),
				"me/feed", params, HttpMethod.POST, new shareCallBack());
		request.executeAsync();
	}

	public class shareCallBack implements Request.Callback{

		public void onCompleted(Response response) {
			FacebookRequestError error = response.getError();
			// Any request error is result 1, so this path reports 2 only from the session check
			// above.
			if (error == null) {
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				treeMap.put("result", 0);
				JsonUtil jsonUtil = new JsonUtil(treeMap);
				final String fbStr = jsonUtil.toString();
				callLua("facebookShare", fbStr);
			} else {
				TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
				treeMap.put("result", 1);
				JsonUtil jsonUtil = new JsonUtil(treeMap);
				final String fbStr = jsonUtil.toString();
				callLua("facebookShare", fbStr);
			}
		}

	}



	/**
	 * Runs post through ThreadTask with an empty message and a fresh ShareListener.
	 */
	public void share(final Bitmap bmp) {
		ThreadTask.start(Game.mgame, null, false, new OnThreadTask() {

			public void onAfterUIRun() {
			}

			public void onThreadRun() {
				post("", bmp, new ShareListener());
			}

			public void onUIBackPressed() {
			}

		});
	}
	
	/**
	 * Compressing and sending happen on a new thread; if they throw, the error is logged and Lua
	 * receives no result.
	 */
	public void post(final String message, final Bitmap bmp, final ShareListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					post(message, bitmap2Bytes(bmp), listener);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("info", "facebook share post error!");
				}
			}

		}.start();
	}
	
	/**
	 * These codes are the Message.what values matched in mHandler.
	 */
	public class ShareListener {
	    /**
	     * SUCCESS, ERROR and UNLOGIN lead to results 0, 1 and 2 respectively.
	     */
	    public static final int SUCCESS = 1;
	    public static final int ERROR = 2;
	    public static final int UNLOGIN = 3;
	    protected void onSuccess() {
			TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 0);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			final String fbStr = jsonUtil.toString();
			callLua("facebookShare", fbStr);
	    }

	    protected void onError() 
	    {
	    	TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 1);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			final String fbStr = jsonUtil.toString();
			callLua("facebookShare", fbStr);
	    }
	    
	    protected void unlogin() {
	    	TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
			treeMap.put("result", 2);
			JsonUtil jsonUtil = new JsonUtil(treeMap);
			final String fbStr = jsonUtil.toString();
			callLua("facebookShare", fbStr);
		}
	}
	
	/**
	 * Only the photo bytes go into params; message is not sent.
	 */
	public void post(final String message, final byte[] image, final ShareListener listener) {
		Bundle params = new Bundle();
		params.putByteArray("photo", image);
		Game.mFacebookManager.getmAsyncRunner().request("me/photos", params,
				"POST", new AsyncFacebookRunner.RequestListener() {

					public void onComplete(String response, Object state) {
						try {
							// An "error" object in the reply is reported as not logged in (result
							// 2). When the key is absent, getJSONObject throws and the catch
							// reports success, as it also does for a reply that is not JSON.
							JSONObject json = new JSONObject(response);
							JSONObject error = json.getJSONObject("error");
							if (error == null) {
								if (listener != null) {
									mHandler.sendMessage(mHandler.obtainMessage(ShareListener.SUCCESS, listener));
								}
							} else {
								if (listener != null) {
									mHandler.sendMessage(mHandler.obtainMessage(ShareListener.UNLOGIN, listener));
								}
							}
						} catch (JSONException e) {
							// no "error" object in the response
							if (listener != null) {
								mHandler.sendMessage(mHandler.obtainMessage(ShareListener.SUCCESS, listener));
							}
						}
					}

					// Transport and API failures all become result 1 through ERROR.
					public void onIOException(IOException e, Object state) {
						if (listener != null) {
							mHandler.sendMessage(mHandler.obtainMessage(ShareListener.ERROR, listener));
						}
					}

					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						if (listener != null) {
							mHandler.sendMessage(mHandler.obtainMessage(ShareListener.ERROR, listener));
						}
					}

					public void onMalformedURLException(MalformedURLException e, Object state) {
						if (listener != null) {
							mHandler.sendMessage(mHandler.obtainMessage(ShareListener.ERROR, listener));
						}
					}

					public void onFacebookError(FacebookError e, Object state) {
						if (listener != null) {
							mHandler.sendMessage(mHandler.obtainMessage(ShareListener.ERROR, listener));
						}
					}

				}, null);
	}
	
	/**
	 * A recycled bitmap yields a one-byte array. Otherwise it is written as PNG, where the quality
	 * value has no effect, then recycled, so the caller's bitmap is unusable afterwards. If
	 * compress throws, whatever bytes were written are still returned.
	 */
	public byte[] bitmap2Bytes(Bitmap bitmap) {
		if(bitmap.isRecycled()){
			byte[] b=new byte[1];
			return b;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);	
			bitmap.recycle();
		}catch(Exception e){
			e.printStackTrace();
		}
		byte[] bytes = baos.toByteArray();	
		return bytes;
	}
	/**
	 * Same delivery as in FacebookLogin: luaCallEvent with key and JSON result, run on the Lua
	 * thread.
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
