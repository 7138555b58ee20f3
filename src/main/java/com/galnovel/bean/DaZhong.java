/*
 * Reads a place's address and name from JSON, strips a fixed marker text from the name, and writes
 * both fields back under the same keys.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 * 
 */
public class DaZhong {

	public String address;
	public String name;

	public void fromJson(JSONObject json) {

		address = json.optString("address");
		String temp = json.optString("name");
		// When the marker is present, every occurrence is removed; a name "Shop" followed by the
		// marker becomes "Shop". Otherwise the name is kept exactly as read.
		if (temp.contains("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)")) {
			name = temp.replace("(这是一条测试商户数据，仅用于测试开发，开发完成后请申请正式数据...)",
					"");
		} else {
			name=temp;
		}

	}

	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("address", address);
			json.put("name", name);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static DaZhong createFromJson(final JSONObject json) {
		final DaZhong daZhong = new DaZhong();
		daZhong.fromJson(json);
		return daZhong;
	}
}
