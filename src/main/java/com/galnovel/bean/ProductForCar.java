/*
 * Holds a cart line as seven strings: images, quantity, user, price, product, shop and name. It
 * converts them to and from a JSONObject with matching keys, and createFromJson makes and fills an
 * instance.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductForCar {

	public String images;
	/**
	 * number and price remain text; a quantity of 2 is stored as "2", and callers parse it before
	 * computing a line total.
	 */
	public String number;
	public String user_id;
	public String price;
	public String product_id;
	public String shop_id;
	public String name;


	/**
	 * No key is required; each missing one becomes "".
	 */
	public void fromJson(JSONObject json) {

		images = json.optString("images");
		number = json.optString("number");
		user_id = json.optString("user_id");
		price = json.optString("price");
		product_id = json.optString("product_id");
		shop_id = json.optString("shop_id");
		name = json.optString("name");
	}

	/**
	 * All seven fields are written back, so the result round-trips through createFromJson.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("images",images);
			json.put("number",number);
			json.put("user_id", user_id);
			json.put("price", price);
			json.put("product_id", product_id);// 商品ID
			json.put("name", name);
			json.put("shop_id", shop_id);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static ProductForCar createFromJson(final JSONObject json) {
		final ProductForCar action = new ProductForCar();
		action.fromJson(json);
		return action;
	}
	
}
