/*
 * Holds one message record (sender, reader, title, content, read time and status) as strings, read
 * from and written to a JSONObject under keys equal to the field names. createFromJson wraps new
 * plus fromJson, which suits building one item per array entry.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞  评论
 * 
 */
public class ZanComments {

	public String msg_id;
	public String type;
	public String sender;
	public String nickname;
	public String created;
	public String title;
	public String content;
	public String avatar;
	public String reader;
	public String read_time;
	public String news_id;
	public String status;

	/**
	 * Replaces all twelve fields. Keys absent from s become "", so a reused instance keeps no
	 * stale values.
	 */
	public void fromJson(JSONObject s) {

		msg_id = s.optString("msg_id");
		type = s.optString("type");
		sender = s.optString("sender");
		nickname = s.optString("nickname");
		created = s.optString("created");
		title = s.optString("title");
		content = s.optString("content");
		avatar = s.optString("avatar");
		reader = s.optString("reader");
		read_time = s.optString("read_time");
		news_id = s.optString("news_id");
		status = s.optString("status");

	}

	/**
	 * Writes the same twelve keys fromJson reads, so toJson followed by createFromJson reproduces
	 * every non-null field.
	 */
	public JSONObject toJson() {
		JSONObject s = new JSONObject();
		try {

			s.put("msg_id", msg_id);
			s.put("type", type);
			s.put("sender", sender);
			s.put("nickname", nickname);
			s.put("created", created);
			s.put("title", title);
			s.put("content", content);
			s.put("avatar", avatar);
			s.put("reader", reader);
			s.put("read_time", read_time);
			s.put("news_id", news_id);
			s.put("status", status);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static ZanComments createFromJson(JSONObject s) {
		ZanComments information = new ZanComments();
		information.fromJson(s);
		return information;
	}
}
