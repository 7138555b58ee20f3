/*
 * Reads three counts as strings from a JSONObject and writes them back under the same keys.
 * fromJson and createFromJson declare JSONException because parsing fails when "focus_data" is not
 * an array.
 */
package com.galnovel.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProduct {
	public String focuscount;
	public String commentcount;
	public String goodcount;
	public String focususer;
	public void fromJson(final JSONObject json) throws JSONException {

		// Counts stay strings, and a missing count becomes "".
		focuscount = json.optString("focuscount");
		commentcount = json.optString("commentcount");
		goodcount= json.optString("goodcount");
		// getJSONArray throws JSONException when "focus_data" is missing or not an array; the
		// exception propagates out of createFromJson, so no object is returned.
		JSONArray jsonArray = json.getJSONArray("focus_data");
	}

	public JSONObject toJson() {
		final JSONObject json = new JSONObject();
		try {
			json.put("focuscount", focuscount);
			json.put("commentcount", commentcount);
			json.put("goodcount", goodcount);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static SearchProduct createFromJson(final JSONObject json)
			throws JSONException {
		final SearchProduct action = new SearchProduct();
		action.fromJson(json);
		return action;
	}
}
