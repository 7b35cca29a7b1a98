/*
 * Checks whether a reply body is complete JSON; the context argument is not read.
 */
package com.jalnerio.dginfinite.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * Whether a reply's body is JSON, which every server call answers with.
 */
public class JsonUtil {

	public static boolean isJson(ResponseInfo<String> responseInfo, Context context) {
		String body = responseInfo == null ? null : responseInfo.result;
		if (body == null) {
			return false;
		}
		body = body.trim();
		try {
			// The whole body is parsed, not just its first character, so an HTML error page or a
			// truncated reply returns false.
			if (body.startsWith("{")) {
				new JSONObject(body);
				return true;
			}
			if (body.startsWith("[")) {
				new JSONArray(body);
				return true;
			}
		} catch (JSONException e) {
			// not JSON
		}
		return false;
	}
}
