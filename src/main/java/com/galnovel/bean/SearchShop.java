/*
 * Maps a shop search result of seven strings to and from a JSONObject with matching keys.
 * createFromJson builds an instance and runs fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShop {
	public String position;
	public String id;
	public String phone;
	public String user_id;
	public String address;
	public String location;
	public String name;
	/**
	 * Every read uses optString, which returns "" instead of throwing, yet the declared
	 * JSONException still forces callers to catch or declare it.
	 */
	public void fromJson(final JSONObject json) throws JSONException {

		// position and location are stored as text exactly as sent; no coordinate parsing happens
		// here.
		position = json.optString("position");
		id = json.optString("id");
		phone= json.optString("phone");
		user_id= json.optString("user_id");
		address= json.optString("address");
		location= json.optString("location");
		name= json.optString("name");
	}

	/**
	 * Writes the seven keys read above; null fields are omitted because put with null removes the
	 * key.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("position", position);
			json.put("id", id);
			json.put("phone", phone);
			json.put("user_id", user_id);
			json.put("address", address);
			json.put("location", location);
			json.put("name", name);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static SearchShop createFromJson(final JSONObject json)
			throws JSONException {
		final SearchShop action = new SearchShop();
		action.fromJson(json);
		return action;
	}
}
