/*
 * Holds one shop product as plain strings and maps it to and from a JSONObject under keys equal to
 * the field names. fromJson fills every field from a parsed object, toJson builds a fresh object
 * from the current fields, and createFromJson combines new with fromJson, so a server array can be
 * turned into products one entry at a time.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品
 *
 */
public class ShopProduct {

	public String position;
	public String login_id;
	public String logo;
	public String product_id;
	public String shop_id;
	public String on_sell;
	public String category_id;
	public String deliver_range;
	public String deliver_threshold;
	public String password;
	public String amount;
	public String images;
	public String id;
	public String description;
	public String name;
	public String create_time;
	public String price_old;
	public String price;
	public String unit;
	
	/**
	 * Every field is overwritten. A missing key gives "", and a number arrives as its text, so a
	 * price of 12.5 is stored as "12.5".
	 */
	public void fromJson(JSONObject s) {
		
		position = s.optString("position");
		login_id = s.optString("login_id");
		logo = s.optString("logo");
		product_id = s.optString("product_id");
		shop_id = s.optString("shop_id");
		on_sell = s.optString("on_sell");
		category_id = s.optString("category_id");
		deliver_range = s.optString("deliver_range");
		deliver_threshold = s.optString("deliver_threshold");
		password = s.optString("password");
		amount = s.optString("amount");
		images = s.optString("images");
		id = s.optString("id");
		description = s.optString("description");
		name = s.optString("name");
		create_time = s.optString("create_time");
		price = s.optString("price");
		unit = s.optString("unit");
		price_old = s.optString("price_old");
		

	}

	/**
	 * A field that is still null is left out, because put with a null value removes the key. If a
	 * put throws, the trace is printed and the object built so far is returned.
	 */
	public JSONObject toJson() {
		JSONObject s = new JSONObject();
		try {
			
			s.put("position", position);
			s.put("login_id", login_id);
			s.put("logo", logo);
			s.put("product_id", product_id);
			s.put("shop_id", shop_id);
			s.put("on_sell", on_sell);
			s.put("category_id", category_id);
			s.put("deliver_range", deliver_range);
			s.put("deliver_threshold", deliver_threshold);
			s.put("password", password);
			s.put("amount", amount);
			s.put("images", images);
			s.put("id", id);
			s.put("description", description);
			s.put("name", name);
			s.put("create_time", create_time);
			s.put("price", price);
			s.put("unit", unit);
			s.put("price_old", price_old);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static ShopProduct createFromJson(JSONObject s) {
		ShopProduct information = new ShopProduct();
		information.fromJson(s);
		return information;
	}
}
