/*
 * Lets the signed-in user view, create or edit a single delivery address. onCreate shows a loading
 * dialog and calls addressGet, which posts the user id. If the server returns at least one entry,
 * it fills the four fields from the first one and remembers its id; otherwise it prefills phone
 * and location from Apps. The right button then calls addressAdd or addressModify depending on
 * flag, and both post the trimmed field text and the Apps coordinates as JSON. Each response
 * either carries an err key, shown in a toast, or counts as success.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.application.Apps;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址
 * 
 */
public class Address extends FinalActivity {
	/**
	 * Shown in onCreate and dismissed only by addressGet's callbacks; the add and modify requests
	 * run without it.
	 */
	private ProgressDialog myDialog = null;
	private Context context;

	/**
	 * Values of the first address returned by addressGet, copied into the fields by setData. Later
	 * edits are read from the EditTexts, not from these.
	 */
	private String name;
	private String phone;
	private String address;
	private String addressDeatils;
	/**
	 * Server id of the address being edited, sent as addressid by addressModify.
	 */
	private String addressid;
	@ViewInject(id = R.id.name)
	EditText nameTextView;
	@ViewInject(id = R.id.phone)
	EditText phoneTextView;
	@ViewInject(id = R.id.address)
	EditText addressTextView;
	@ViewInject(id = R.id.addressDeatils)
	EditText addressDeatilsTextView;

	@ViewInject(id = R.id.left, click = "left")
	LinearLayout left;
	@ViewInject(id = R.id.right, click = "right")
	LinearLayout right;
	@ViewInject(id = R.id.right_btn)
	TextView right_btn;

	/**
	 * When true there is no saved address, so the right button adds one. addressGet sets it to
	 * false once the server returns an entry, which switches the button to modify, and so does a
	 * successful add, after which saving modifies the address just added.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		context = this;
		// Cancelable, so the user can dismiss it while the request is still running.
		myDialog = ProgressDialog.show(context, "", "加载中...", true);
		myDialog.setCancelable(true);
		addressGet();
	}

	public void left(View v) {
		finish();
	}

	/**
	 * Chooses by flag alone, so pressing the button before addressGet answers adds a new address.
	 */
	public void right(View v) {
		if (flag) {
			addressAdd();
		} else {
			addressModify();
		}
	}

	// 查询收货地址
	private void addressGet() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_addressGet;
		JSONObject json = new JSONObject();
		try {
			// Apps.user must already be set. Its id is the only key sent.
			json.put("userid", Apps.user.id);
			System.out.println(json);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						System.out.println("查询我的收货信息列表err：" + errorResponse);
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("查询我的收货信息列表：" + response.toString());
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							JSONObject json = new JSONObject(
									response.toString());

							// The server reports failure through an err key; anything else is read
							// as a data array.
							if (!json.has("err")) {
								JSONArray data = json.getJSONArray("data");
								// Only data[0] is used, and any further entries are ignored.
								if (data.length() > 0) {
									right_btn.setText("修改");
									flag = false;


									// getString throws if any of these keys is missing. That skips
									// setData and leaves flag false, with the button already
									// switched to modify.
									name= data.getJSONObject(0).getString("name");
									phone= data.getJSONObject(0).getString("phone");
									address= data.getJSONObject(0).getString("location");
									addressDeatils= data.getJSONObject(0).getString("address");
									addressid = data.getJSONObject(0).getString("id");
									setData();
								} else {
									right_btn.setText("保存");
									flag = true;
									phoneTextView.setText(Apps.user.phone);
									// The location field is prefilled by joining Apps.privonce,
									// Apps.city and Apps.adress with no separator.
									addressTextView.setText(Apps.privonce + Apps.city + Apps.adress);
								}

							} else {
								Toast.makeText(context, json.getString("err"),
										2000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	// 设置数据
	private void setData() {
		// Overwrites whatever the user had typed.
		nameTextView.setText(name);
		phoneTextView.setText(phone);
		addressTextView.setText(address);
		addressDeatilsTextView.setText(addressDeatils);

	}

	// 增加收货信息
	private void addressAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_addressAdd;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("name", nameTextView.getText().toString().trim());
			json.put("phone", phoneTextView.getText().toString().trim());
			json.put("location", addressTextView.getText().toString().trim());
			// location carries the area text and address the detail text, the same keys addressGet
			// reads back.
			json.put("address", addressDeatilsTextView.getText().toString().trim());
			// The coordinates come from Apps, not from the typed text: the position last located or
			// picked on the map.
			json.put("longitude", Apps.lng);
			json.put("latitude", Apps.lat);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			// The utf-8 charset makes typed Chinese text reach the server as UTF-8. addressGet
			// uses the one-argument constructor, which takes the library's default charset.
			stringEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						// Failure is only logged. flag and addressid keep their values, so
						// pressing the button again retries the add.
						System.out.println("增加收货信息err：" + errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("增加收货信息：" + response.toString());

						try {
							JSONObject json = new JSONObject(
									response.toString());

							if (!json.has("err")) {
								// The new id is taken from data[0].id. Setting flag afterwards
								// makes the next press update this address instead of adding
								// another.
								addressid = json.getJSONArray("data").getJSONObject(0).getString("id");
								flag = false;
								right_btn.setText("修改");
								Toast.makeText(context, json.getString("msg"),
										2000).show();
							} else {
								Toast.makeText(context, json.getString("err"),
										2000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 编辑收货地址
	private void addressModify() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_addressModify;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("name", nameTextView.getText().toString().trim());
			json.put("phone", phoneTextView.getText().toString().trim());
			json.put("location", addressTextView.getText().toString().trim());
			json.put("address", addressDeatilsTextView.getText().toString().trim());
			// addressid is set when addressGet found an entry or addressAdd succeeded. Both also set
			// flag to false, which routes saves here.
			json.put("addressid", addressid);
			json.put("longitude", Apps.lng);
			json.put("latitude", Apps.lat);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						// Only logged. The typed values stay in the fields and the user sees no
						// toast.
						System.out.println("修改收货地址err：" + errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("修改收货地址：" + response.toString());
						try {
							JSONObject json = new JSONObject(
									response.toString());

							// The server's msg is shown. The fields are not reloaded, since they
							// already hold what was sent.
							if (!json.has("err")) {
								Toast.makeText(context, json.getString("msg"),
										2000).show();
							} else {
								Toast.makeText(context, json.getString("err"),
										2000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
