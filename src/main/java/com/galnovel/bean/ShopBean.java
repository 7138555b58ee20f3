/*
 * Represents one shop as ten strings, covering identity, display data, distance and delivery
 * settings. It copies them to and from a JSONObject under keys equal to the field names.
 * createFromJson constructs an instance and fills it through fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBean {
	public String description;
	public String id;
	/**
	 * distance, deliver_range and deliver_threshold stay strings; callers convert them before
	 * comparing, and a missing value is "".
	 */
	public String distance;
	public String name;
	public String logo;
	public String login_id;
	public String password;
	public String create_time;
	public String deliver_range;
	public String deliver_threshold;


	/**
	 * Never throws; absent keys leave empty strings, so a JSON object lacking "logo" yields logo
	 * equal to "".
	 */
	public void fromJson(JSONObject json) {

		id = json.optString("id");
		name = json.optString("name");
		logo = json.optString("logo");
		distance = json.optString("distance");
		login_id = json.optString("login_id");
		description = json.optString("description");
		create_time = json.optString("create_time");
		deliver_range = json.optString("deliver_range");
		deliver_threshold = json.optString("deliver_threshold");
		password = json.optString("password");
	}

	/**
	 * Writes all ten fields, password included, under the same keys fromJson reads, so the output
	 * parses back to an equal set of values.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("logo", logo);
			json.put("distance", distance);
			json.put("login_id", login_id);
			json.put("description", description);
			json.put("create_time", create_time);
			json.put("deliver_range", deliver_range);
			json.put("deliver_threshold", deliver_threshold);
			json.put("password", password);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The same as calling new ShopBean() followed by fromJson; it never returns null.
	 */
	public static ShopBean createFromJson(final JSONObject json) {
		final ShopBean shop = new ShopBean();
		shop.fromJson(json);
		return shop;
	}
}
