/*
 * Builds the JSON body of an app request from an action name, the device id from
 * DeviceInfoTool.getMac and an optional JSON params string.
 */
package com.app.anbox.http;

import android.content.Context;

import com.app.anbox.tool.DeviceInfoTool;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestInfo {

	/**
	 * {"act":act,"uuid":device id,"params":params as an object, {} when null or ""}
	 */
	public static String getRequestParams(Context context, String act, String params) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("act", act);
		request.put("uuid", DeviceInfoTool.getMac(context));
		if (params == null || params.equals("")) {
			request.put("params", new JSONObject());
		} else {
			// A non-empty params string that is not a JSON object makes the JSONObject constructor
			// throw JSONException, which reaches the caller.
			request.put("params", new JSONObject(params));
		}
		return request.toString();
	}
}
