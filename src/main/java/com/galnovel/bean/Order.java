/*
 * Parses an order from JSON in three stages. Scalar fields are read as strings, and status as an
 * int. Each object in the required "items" array becomes a Product appended to list. Finally
 * status picks two display labels, text1 and text2. toJson writes only the scalar fields back, not
 * items, list or the labels, so a round trip drops them.
 */
package com.galnovel.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order{
	public String cityname;
	public String account;
	public String id;
	/**
	 * Kept as an int because the label switch in fromJson branches on it.
	 */
	public int status;
	public String logo;
	public String total_price;
	public String name;
	public String deliver_charge;
	public String title;
	public String content;
	public String reality_user_count;
	public String lng;
	public String lat;
	public String location;
	public String city;
	/**
	 * Starts null but fromJson always overwrites it, with an empty string when the key is missing.
	 */
	public String is_join=null;
	public String receiver_address;
	public String receiver_phone;
	public String receiver_name;
	/**
	 * Both containers start empty, so a freshly built Order can be iterated before fromJson runs.
	 */
	public JSONArray jsonArray=new JSONArray();
	public List<Product> list=new ArrayList<Product>();
	public String text1;
	public String text2;
	public void fromJson(final JSONObject json) throws JSONException {

		  cityname= json.optString("cityname");
		  account= json.optString("account");
		  id= json.optString("id");
		  // optInt yields 0 when status is missing or not numeric, which then selects the case 0
		  // labels.
		  status= json.optInt("status");
		  logo= json.optString("logo");
		  total_price= json.optString("total_price");
		  name= json.optString("name");
		  deliver_charge= json.optString("deliver_charge");
		  title= json.optString("title");
		  content= json.optString("content");
		  reality_user_count= json.optString("reality_user_count");
		  lng= json.optString("lng");
		  lat= json.optString("lat");
		  location= json.optString("location");
		  city= json.optString("city");
		  is_join= json.optString("is_join");
		  receiver_address= json.optString("receiver_address");
		  receiver_phone= json.optString("receiver_phone");
		  receiver_name= json.optString("receiver_name");
		  // getJSONArray throws JSONException if "items" is missing; the scalar fields above are
		  // already set by then, but createFromJson discards the object.
		  jsonArray = json.getJSONArray("items");
		  // getJSONObject(i) throws if an element is not an object. list is appended to, not
		  // cleared, so calling fromJson twice on one Order holds both sets of products.
		  for (int i = 0; i < jsonArray.length(); i++) {
				Product product = Product.createFromJson(jsonArray
						.getJSONObject(i));
				list.add(product);
			}

		  // Example: status 3 sets text1 to 待评价 and text2 to 评价, while 1 or 2 leave text2 empty.
		  // Any other value, for instance 7, leaves both labels unchanged, which is null on a new
		  // object.
		  switch (status) {
			case 0:
				text1="未付款";
				text2="付款";
				break;
			case 1:
				text1="已付款";
				text2="";
				break;
			case 2:
				text1="已发货";
				text2="";
				break;
			case 3:
				text1="待评价";
				text2="评价";
				break;
			case 4:
				text1="已完成";
				text2="已评价";
				break;
			default:
				break;
			}
	}

		public JSONObject toJson() {
			final JSONObject json = new JSONObject();
			try {
				json.put("cityname", cityname);
				json.put("account", account);
				json.put("id", id);
				// status goes out as a JSON number, while every other field goes out as a string.
				json.put("status", status);
				json.put("logo", logo);
				json.put("total_price", total_price);
				json.put("name", name);
				json.put("deliver_charge", deliver_charge);
				json.put("title", title);
			    json.put("content", content);
			    json.put("reality_user_count", reality_user_count);
			    json.put("lng", lng);
			    json.put("lat", lat);
			    json.put("location", location);
			    json.put("city", city);
			    json.put("is_join", is_join);
			    json.put("receiver_address", receiver_address);
			    json.put("receiver_phone", receiver_phone);
			    json.put("receiver_name", receiver_name);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Propagates the JSONException from a missing or malformed "items" array, so callers must
		 * handle it.
		 */
		public static Order createFromJson(final JSONObject json)
				throws JSONException {
			final Order action = new Order();
			action.fromJson(json);
			return action;
		}
	}
