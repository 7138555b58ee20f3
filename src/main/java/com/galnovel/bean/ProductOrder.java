/*
 * Pairs a product id with a quantity, both strings. It can be built directly through the
 * two-argument constructor or from JSON through createFromJson, and toJson writes the same two
 * keys back.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder {
	/**
	 * The fields are public, so the getters and setters are optional access paths, not the only
	 * way to change them.
	 */
	public String productid;
	public String number;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Stores the arguments as given, nulls included; toJson then omits any null field.
	 */
	public ProductOrder(String productid, String number) {
		this.productid = productid;
		this.number = number;
	}

	public ProductOrder() {
		super();
	}

	/**
	 * The keys are "productid" and "number", so input using another key such as "product_id"
	 * leaves productid empty.
	 */
	public void fromJson(final JSONObject json) {

		productid = json.optString("productid");
		number = json.optString("number");
	}

	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("productid", productid);
			json.put("number", number);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static ProductOrder createFromJson(final JSONObject json) {
		final ProductOrder action = new ProductOrder();
		action.fromJson(json);
		return action;
	}

}
