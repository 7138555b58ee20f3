/*
 * Flattens a record holding both shop and product-category data into sixteen string fields, and
 * copies them to and from a JSONObject with matching keys. createFromJson is the usual entry
 * point: it constructs an instance and calls fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopClassifyMain {
	public String position;
	public String login_id;
	public String logo;
	/**
	 * product_id, shop_id, category_id and parent_id are kept as independent strings; nothing here
	 * checks that they refer to each other.
	 */
	public String product_id;
	public String shop_id;
	/**
	 * on_sell and amount stay in string form, e.g. a JSON 1 becomes "1", so callers compare them
	 * as text or parse them.
	 */
	public String on_sell;
	public String category_id;
	public String deliver_range;
	public String deliver_threshold;
	public String password;
	public String amount;
	public String id;
	public String description;
	public String name;
	public String create_time;
	public String parent_id;


	/**
	 * Reads all sixteen keys with optString, so the call never throws and each missing key leaves
	 * "".
	 */
	public void fromJson(JSONObject json) {

		position = json.optString("position");
		login_id = json.optString("login_id");
		logo = json.optString("logo");
		product_id = json.optString("product_id");
		shop_id = json.optString("shop_id");
		on_sell = json.optString("on_sell");
		category_id = json.optString("category_id");
		deliver_range = json.optString("deliver_range");
		deliver_threshold = json.optString("deliver_threshold");
		password = json.optString("password");
		amount = json.optString("amount");
		id = json.optString("id");
		description = json.optString("description");
		name = json.optString("name");
		create_time = json.optString("create_time");
		parent_id = json.optString("parent_id");
	}

	/**
	 * Writes back the same sixteen keys; a field set to null by a caller is left out, since put
	 * with null removes the key.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("position", position);
			json.put("login_id", login_id);
			json.put("logo", logo);
			json.put("product_id", product_id);
			json.put("shop_id", shop_id);
			json.put("on_sell", on_sell);
			json.put("category_id", category_id);
			json.put("deliver_range", deliver_range);
			json.put("deliver_threshold", deliver_threshold);
			json.put("password", password);
			json.put("amount", amount);
			json.put("id", id);
			json.put("description", description);
			json.put("name", name);
			json.put("create_time", create_time);
			json.put("parent_id", parent_id);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Equivalent to new ShopClassifyMain() followed by fromJson; the result is never null, even
	 * for an empty JSONObject, whose fields all become "".
	 */
	public static ShopClassifyMain createFromJson(final JSONObject json) {
		final ShopClassifyMain action = new ShopClassifyMain();
		action.fromJson(json);
		return action;
	}
	
}
