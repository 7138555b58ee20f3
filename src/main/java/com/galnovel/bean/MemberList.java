/*
 * Maps a member entry of five strings (act_id, uid, nickname, avatar, created) to and from a
 * JSONObject with identical key names. createFromJson makes an instance and fills it via fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class MemberList {
	public String act_id;
	public String uid;
	public String nickname;
	public String avatar;
	public String created;
	/**
	 * Missing keys yield empty strings, and values of any JSON type are stored in string form, so
	 * created stays text even when sent as a number.
	 */
	public void fromJson(JSONObject json) {

		act_id = json.optString("act_id");
		uid = json.optString("uid");
		nickname= json.optString("nickname");
		avatar= json.optString("avatar");
		created= json.optString("created");
	}

	/**
	 * Fields that are null are dropped from the output, since put with null removes the key.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("act_id", act_id);
			json.put("uid", uid);
			json.put("nickname", nickname);
			json.put("avatar", avatar);
			json.put("created", created);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static MemberList createFromJson(final JSONObject json) {
		final MemberList action = new MemberList();
		action.fromJson(json);
		return action;
	}
}
