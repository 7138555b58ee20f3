/*
 * Models one nearby-user entry with ten string fields, including coordinates, distance and a
 * follow flag. It converts them to and from a JSONObject under identical keys. createFromJson
 * constructs an instance and calls fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class PeopleNearby{

	public String uid;
	public String account;
	public String nickname;
	public String avatar;
	public String gender;
	public String sign;
	/**
	 * lng and lat stay strings; callers parse them, and a missing value is "".
	 */
	public String lng;
	public String lat;
	/**
	 * distance is kept as sent, e.g. 1.5 becomes "1.5"; no unit is added or converted here.
	 */
	public String distance;
	public String isFocus;

	/**
	 * Never throws; each absent key simply gives an empty string.
	 */
	public void fromJson(JSONObject json) {

		uid = json.optString("uid");
		account = json.optString("account");
		nickname = json.optString("nickname");
		avatar = json.optString("avatar");
		gender = json.optString("gender");
		sign = json.optString("sign");
		lng = json.optString("lng");
		lat = json.optString("lat");
		isFocus = json.optString("isFocus");
		distance = json.optString("distance");
	}

	/**
	 * Writes the same ten keys that fromJson reads, so an instance parsed from JSON reproduces all
	 * of them.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("account", account);
			json.put("nickname", nickname);
			json.put("avatar", avatar);
			json.put("gender", gender);
			json.put("sign", sign);
			json.put("lng", lng);
			json.put("lat", lat);
			json.put("distance", distance);
			json.put("isFocus", isFocus);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static PeopleNearby createFromJson(final JSONObject json) {
		final PeopleNearby user = new PeopleNearby();
		user.fromJson(json);
		return user;
	}
}
