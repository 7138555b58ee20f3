/*
 * Reads three counts as strings from a JSONObject and writes them back under the same keys.
 * Parsing here can throw, which is why fromJson and createFromJson declare JSONException.
 */
package com.galnovel.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNew {
	
	public String focuscount;
	public String commentcount;
	public String goodcount;
	public String focususer;
	public void fromJson(final JSONObject json) throws JSONException {

		// Counts stay strings; "12" or 12 in the input both become "12", and a missing count
		// becomes "".
		focuscount = json.optString("focuscount");
		commentcount = json.optString("commentcount");
		goodcount= json.optString("goodcount");
		// getJSONArray throws JSONException when "focus_data" is absent or not an array, so such
		// input fails the whole parse and createFromJson returns nothing.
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

	public static MsgNew createFromJson(final JSONObject json)
			throws JSONException {
		final MsgNew action = new MsgNew();
		action.fromJson(json);
		return action;
	}
	
}
