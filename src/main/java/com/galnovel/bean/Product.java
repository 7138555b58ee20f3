/*
 * Describes one product as string fields copied to and from a JSONObject, plus a selection flag
 * that JSON never touches. Order.fromJson calls createFromJson once per element of its "items"
 * array, so every product inside an order is built here.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class Product {
	/**
	 * total, price, price_old and number are strings; callers convert them before any arithmetic,
	 * and "" marks an absent value.
	 */
	public String total;
	public String id; // "id": "商品ID",
	public String unit; // "unit": "单位",
	public String price;// "price": "单价",
	public String price_old;
	public String description;// "description": "描述",
	public String name; // "name": "商品名称",
	public String create_time;// "create_time": "加入时间",
	public String images; // "images": "商品图片",
	public String category_id;// "category_id": 分类ID,
	public String parent_id;// "parent_id": 父分类ID,
	public String product_id;
	public String shop_id;
	public String number;
	/**
	 * Not read or written by fromJson or toJson; it starts false and keeps whatever a caller sets,
	 * even when fromJson reloads the other fields.
	 */
	public Boolean ischocked=false;

	/**
	 * Reads 14 keys with optString, so missing ones become "" and the call never throws.
	 */
	public void fromJson(JSONObject json) {

		total = json.optString("total");
		id = json.optString("id");
		unit = json.optString("unit");
		price = json.optString("price");
		description = json.optString("description");
		name = json.optString("name");
		create_time = json.optString("create_time");
		images = json.optString("images");
		category_id = json.optString("category_id");
		parent_id = json.optString("parent_id");
		product_id = json.optString("product_id");
		shop_id = json.optString("shop_id");
		number = json.optString("number");
		price_old = json.optString("price_old");
	}

	/**
	 * Writes the same 14 keys that fromJson reads, in a different order, which JSON objects
	 * ignore; ischocked is left out.
	 */
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("total", total);
			json.put("id", id);
			json.put("unit", unit);
			json.put("price", price);
			json.put("description", description);
			json.put("name", name);
			json.put("create_time", create_time);
			json.put("images", images);
			json.put("category_id", category_id);
			json.put("parent_id", parent_id);
			json.put("price_old", price_old);
			json.put("product_id", product_id);
			json.put("shop_id", shop_id);
			json.put("number", number);

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Product createFromJson(final JSONObject json) {
		final Product action = new Product();
		action.fromJson(json);
		return action;
	}
}
