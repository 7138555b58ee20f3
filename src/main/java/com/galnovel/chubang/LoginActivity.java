/*
 * A login screen that checks the phone number format and posts the phone and password as JSON to
 * the login URL. A reply without an "err" key counts as success: the credentials go to the "user"
 * preferences, Apps.user is built from the reply's "user" object, Apps.getShopid and
 * Apps.favoriteGets run, and MainActivity replaces this screen. Any other reply shows its "err"
 * text. The progress dialog opened by login(View) is closed by whichever response callback runs.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.application.Apps;
import com.galnovel.bean.User;
import com.galnovel.utils.StringUtils;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FinalActivity {

	/**
	 * The click attribute names the method below, taking a View, that handles taps on this view.
	 */
	@ViewInject(id = R.id.mobile)
	EditText mobile;
	@ViewInject(id = R.id.password)
	EditText password;
	@ViewInject(click = "forgetpassword", id = R.id.forgetpassword)
	TextView forgetpassword;
	@ViewInject(click = "login", id = R.id.login)
	TextView login;
	@ViewInject(click = "qq", id = R.id.qq)
	ImageView qq;
	@ViewInject(click = "wx", id = R.id.wx)
	ImageView wx;
	@ViewInject(click = "regist", id = R.id.regist)
	TextView regist;
	@ViewInject(click = "show", id = R.id.show)
	ImageView show;
	/**
	 * True while the password is shown as plain text; show flips it on each tap.
	 */
	private boolean showOrNot = false;
	private Context context;
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	/**
	 * Null until the first valid login attempt, so every callback checks it before dismissing.
	 */
	private ProgressDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		this.context = this;

	}

	public void left(View v) {
		finish();
	}

	public void forgetpassword(View v) {
		Intent forget = new Intent(context, ChangePassword.class);
		startActivity(forget);
	}

	/**
	 * Only the trimmed phone number is validated; an empty password is still sent.
	 */
	public void login(View v) {
		if (StringUtils.isMobileNO(mobile.getText().toString().trim())) {
			myDialog = ProgressDialog.show(context, "", "正在登陆...", true);
			// Cancelling only hides the spinner; the request keeps running and its callbacks still
			// fire.
			myDialog.setCancelable(true);
			// Calls the private no-argument overload below, which does the network work.
			this.login();
		} else {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	public void qq(View v) {
		Toast.makeText(context, "QQ登陆", 2000).show();
	}

	public void wx(View v) {
		Toast.makeText(context, "微信登陆", 2000).show();
	}

	public void regist(View v) {
		Intent intent = new Intent(context, Regist.class);
		startActivity(intent);
		// This screen is finished, so Back from registration does not return to the login form.
		finish();
	}

	public void show(View v) {
		// PasswordTransformationMethod masks the characters, while HideReturnsTransformationMethod
		// shows them.
		if (showOrNot) {
			showOrNot = false;
			password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		} else {
			showOrNot = true;
			password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
	}

	// 登录
	private void login() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_login;
		JSONObject json = new JSONObject();
		try {
			json.put("phone", mobile.getText().toString().trim());
			// Both values are trimmed, so leading or trailing spaces in the password are neither
			// sent nor stored.
			json.put("password", password.getText().toString().trim());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;

		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			// If the body cannot be built, stringEntity stays null and is passed to post as is.
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					// Runs on a failure whose body parsed as a JSON object; it only closes the
					// dialog and shows no message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					// A body that is not JSON arrives here instead.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("登录：" + response.toString());
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									response.toString());
							// Success is decided only by whether "err" is absent; any "err" value,
							// even an empty one, takes the error branch and is shown as a toast.
							if (!jsonObject.has("err")) {
								// 保存用户信息
								SharedPreferences settings = getSharedPreferences(
										"user", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("username", mobile.getText()
										.toString().trim());
								editor.putString("userpass", password.getText()
										.toString().trim());
								// commit writes synchronously, before the next screen starts.
								editor.commit();
								// If the reply has no "user" object, this throws into the catch
								// below after the credentials are already saved, and the screen
								// stays open.
								Apps.user=User.createFromJson(jsonObject.getJSONObject("user"));
								//获取用户对应的商家id
								Apps.getShopid();
								Apps.favoriteGets();
								Intent intent = new Intent(context,
										MainActivity.class);
								startActivity(intent);
								// Finishing here means Back from MainActivity does not return to
								// the login form.
								finish();
							} else {
								Toast.makeText(context, jsonObject.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
}
