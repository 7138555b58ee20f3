/*
 * Holds a user record as strings plus an optional Bitmap photo, and converts the strings to and
 * from a JSONObject. createFromJson makes a new User and fills it through fromJson.
 */
package com.galnovel.bean;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	public String id;
	public String birthday;
	public String phone;
	public String sex;
	public String username;
	public String address;
	public String name;
	public String datetime;
	public String password;
	public String img;
	public Bitmap photo;
	
	/**
	 * A missing key becomes "". photo is not read here and keeps whatever value it had.
	 */
	public void fromJson(JSONObject s) {
		
		id = s.optString("id");
		birthday = s.optString("birthday");
		phone = s.optString("phone");
		sex = s.optString("sex");
		username = s.optString("username");
		address = s.optString("address");
		name = s.optString("name");
		datetime = s.optString("datetime");
		password = s.optString("password");
		img = s.optString("img");

	}

	/**
	 * img is read by fromJson but not written here, so createFromJson(user.toJson()) comes back
	 * with img set to "". Null fields are left out of the object.
	 */
	public JSONObject toJson() {
		JSONObject s = new JSONObject();
		try {
			
			s.put("id", id);
			s.put("birthday", birthday);
			s.put("phone", phone);
			s.put("sex", sex);
			s.put("username", username);
			s.put("address", address);
			s.put("name", name);
			s.put("datetime", datetime);
			s.put("password", password);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static User createFromJson(JSONObject s) {
		User user = new User();
		user.fromJson(s);
		return user;
	}
}
