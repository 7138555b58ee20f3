/*
 * Holds a user profile as 26 public string fields and copies them to and from a JSONObject. Each
 * key is spelled exactly as its field, including the odd spellings, so the key strings must stay
 * matched to what the server sends. fromJson never throws and turns absent keys into empty
 * strings. After parsing, toJson therefore writes all 26 keys, with "" wherever the input lacked
 * one. createFromJson combines construction and fromJson.
 */
package com.galnovel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析实体类
 *
 */
public class OtherDetails {
    public String id;
    public String account;//账号
    public String password;//密码
    public String salt;
    public String sign;//签名
    public String avatar;//头像
    public String nickname;//昵称
    public String mobile;//电话号码
    public String gender;//性别
    public String birthday;//生日
    public String stature;//'身高',
    public String created;//创建时间
    public String localtion_status;//位置共享状态
    /**
     * Coordinates are kept as text; callers must parse them, and an absent coordinate arrives as
     * "", which does not parse as a number.
     */
    public String lng;//当前经度
    public String lat;//当前纬度
    public String localtion;//当前地址
    public String device_type;//'设备类型',
    public String device_id;//'设备ID',
    /**
     * province/city and provincename/cityname are read from separate keys, independently, so one
     * pair can be filled while the other is empty.
     */
    public String province;//省
    public String city;//市
    public String provincename;//省
    public String cityname;//市
    public String invite_code;//邀请码
    public String modifed;//修改时间
    public String status;//'状态',
	/**
	 * Stored in string form whatever JSON type is sent; 1 becomes "1".
	 */
	public String is_friend;//与他人的关系

    /**
     * Read order does not matter; each optString call touches one key and one field only.
     */
    public void fromJson(JSONObject json) {
		provincename =json.optString("provincename");
		cityname =json.optString("cityname");
		id =json.optString("id");
		account =json.optString("account");
		password =json.optString("password");
		salt =json.optString("salt");
		sign =json.optString("sign");
		avatar =json.optString("avatar");
		nickname =json.optString("nickname");
		mobile =json.optString("mobile");
		gender =json.optString("gender");
		birthday =json.optString("birthday");
		stature =json.optString("stature");
		created =json.optString("created");
		localtion_status =json.optString("localtion_status");
		lng =json.optString("lng");
		lat =json.optString("lat");
		localtion =json.optString("localtion");
		device_type =json.optString("device_type");
		device_id =json.optString("device_id");
		province =json.optString("province");
		city =json.optString("city");
		invite_code =json.optString("invite_code");
		modifed =json.optString("modifed");
		status =json.optString("status");
		is_friend =json.optString("is_friend");
    }
    
    /**
     * Every field read by fromJson is written here under the same key, so the output can be fed
     * back to createFromJson; a field a caller sets to null is omitted because put removes the
     * key.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("provincename", provincename);
            json.put("cityname", cityname);
            json.put("id", id);
            json.put("account", account);
            json.put("password", password);
            json.put("salt", salt);
            json.put("sign", sign);
            json.put("avatar", avatar);
            json.put("nickname", nickname);
            json.put("mobile", mobile);
            json.put("gender", gender);
            json.put("birthday", birthday);
            json.put("stature", stature);
            json.put("created", created);
            json.put("localtion_status", localtion_status);
            json.put("lng", lng);
            json.put("lat", lat);
            json.put("localtion", localtion);
            json.put("device_type", device_type);
            json.put("device_id", device_id);
            json.put("province", province);
            json.put("city", city);
            json.put("invite_code", invite_code);
            json.put("modifed", modifed);
            json.put("status", status);
            json.put("is_friend", is_friend);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    public static OtherDetails createFromJson(final JSONObject json) {
        final OtherDetails action = new OtherDetails();
        action.fromJson(json);
        return action;
    }
    
}
