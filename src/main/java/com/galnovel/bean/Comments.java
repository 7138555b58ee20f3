/*
 * Stores one comment entry as four strings: the user, time, type and text. It converts them to and
 * from a JSONObject with the same key names, and createFromJson pairs construction with fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class Comments {

	public String judge_user;
	public String judge_time;
	public String judge_type;
	public String judge_comment;

	/**
	 * judge_time and judge_type are kept as text exactly as sent; a numeric timestamp 1400000000
	 * becomes the string "1400000000".
	 */
	public void fromJson(final JSONObject json) {

		judge_user = json.optString("judge_user");
		judge_time = json.optString("judge_time");
		judge_type = json.optString("judge_type");
		judge_comment= json.optString("judge_comment");
	}

	/**
	 * The output uses the four keys read by fromJson, so its result can be parsed back by
	 * createFromJson.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("judge_user", judge_user);
			json.put("judge_time", judge_time);
			json.put("judge_type", judge_type);
			json.put("judge_comment", judge_comment);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Comments createFromJson(final JSONObject json) {
		final Comments information = new Comments();
		information.fromJson(json);
		return information;
	}
}
