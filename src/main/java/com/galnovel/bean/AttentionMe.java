/*
 * Carries a user entry with a follow-relation flag as seven strings and converts it to and from a
 * JSONObject, one key per field of the same name. createFromJson is the usual entry point: it
 * makes an empty instance and runs fromJson on it.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class AttentionMe {

	public String uid;
	public String name;
	public String nickname;
	public String avatar;
	public String gender;
	public String device_id;
	public String isFocus;

	/**
	 * Each absent key becomes an empty string rather than null, so callers can test these fields
	 * with equals("") without a null check.
	 */
	public void fromJson(JSONObject json) {

		uid = json.optString("uid");
		name = json.optString("name");
		nickname = json.optString("nickname");
		avatar = json.optString("avatar");
		gender = json.optString("gender");
		device_id = json.optString("device_id");
		isFocus = json.optString("isFocus");
	}

	/**
	 * A field still null, for example on an instance never filled by fromJson, is left out of the
	 * result, because put with a null value removes the key.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("name", name);
			json.put("nickname", nickname);// 昵称
			json.put("avatar", avatar);// 头像
			json.put("gender", gender);// 性别
			json.put("device_id", device_id);// '设备ID',
			json.put("isFocus", isFocus);// 关注关系
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static AttentionMe createFromJson(final JSONObject json) {
		final AttentionMe att = new AttentionMe();
		att.fromJson(json);
		return att;
	}
}
