/*
 * Holds one ad record as four strings and copies them to and from a JSONObject under keys named
 * like the fields; createFromJson builds a new instance and fills it through fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads {

	public String id;
	public String content;
	public String image;
	public String url;

	/**
	 * optString returns an empty string for a missing key, so after this call no field is null,
	 * and a numeric value such as 5 is stored as "5".
	 */
	public void fromJson(JSONObject json) {

		id = json.optString("id");
		content = json.optString("content");
		image= json.optString("image");
		url= json.optString("url");
	}

	/**
	 * If put ever throws, the stack trace is printed and the partly filled object is still
	 * returned, so callers never see the exception.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("content", content);
			json.put("image", image);
			json.put("url", url);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Ads createFromJson(final JSONObject json) {
		final Ads ads = new Ads();
		ads.fromJson(json);
		return ads;
	}
}
