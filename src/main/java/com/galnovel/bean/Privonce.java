/*
 * Stores one region record as four strings, including its own id and a parent_id. It reads and
 * writes them through a JSONObject with the same key names, and createFromJson builds and fills an
 * instance.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class Privonce{

	public String region_id;
	public String parent_id;
	public String region_name;
	public String region_type;

	/**
	 * Ids are kept as text, so a numeric region_id 11 becomes "11" and comparisons between ids
	 * must use string equality.
	 */
	public void fromJson(JSONObject json) {

		region_id = json.optString("region_id");
		parent_id = json.optString("parent_id");
		region_name = json.optString("region_name");
		region_type= json.optString("region_type");
	}

	/**
	 * Null fields are omitted from the result, since put with null removes the key.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("region_id", region_id);
			json.put("parent_id", parent_id);
			json.put("region_name", region_name);
			json.put("region_type", region_type);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Privonce createFromJson(final JSONObject json) {
		final Privonce privonce = new Privonce();
		privonce.fromJson(json);
		return privonce;
	}
}
