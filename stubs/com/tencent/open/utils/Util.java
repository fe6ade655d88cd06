/*
 * Stand-in for com.tencent.open.utils.Util (the project imports parseJson from here), not the SDK:
 * only parseJson.
 */
package com.tencent.open.utils;

import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/** The reply as JSON; a reply with an "error" object throws FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}
}
