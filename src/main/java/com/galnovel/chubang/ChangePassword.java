/*
 * Resets a password using a phone number, a captcha and a new password. getcode checks the number
 * and starts the TimeCount, which locks the getcode button and counts down in verify; it then
 * posts the phone to the captcha URL. changepass checks the number and a 6 to 12 character
 * password, shows a progress dialog, and posts phone, captcha and password. Both go through post,
 * whose change flag chooses the request body and how the reply is used.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.utils.StringUtils;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码（忘记密码）：手机号、验证码、新密码
 */
public class ChangePassword extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(click = "getcode", id = R.id.getcode)
	LinearLayout getcode;
	@ViewInject(click = "changepass", id = R.id.changepass)
	TextView changepass;
	@ViewInject(id = R.id.mobile)
	EditText mobile;
	@ViewInject(id = R.id.code)
	EditText code;
	@ViewInject(id = R.id.password)
	EditText password;
	@ViewInject(id = R.id.verify)
	TextView verify;
	/**
	 * Created once in onCreate and cancelled in onDestroy, so no tick touches the views after the
	 * activity is gone.
	 */
	private TimeCount time;
	private ProgressDialog myDialog = null;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword);
		context = this;
		// 60000 ms in 1000 ms steps gives about one label update per second for a minute before
		// onFinish restores the button.
		time = new TimeCount(60000, 1000);
	}

	public void left(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	public void getcode(View v) {// 获取验证码
		if (StringUtils.isMobileNO(mobile.getText().toString().trim())) {
			// The countdown starts before the request, so the button stays locked for the minute
			// even if the request fails.
			time.start();
			post(UrlString.url_get_captcha, false);
		} else {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	public void changepass(View v) {// 修改密码
		if (StringUtils.isMobileNO(mobile.getText().toString().trim())) {
			// Length is measured after trim, so outer spaces do not count: "  abc123 " is 6
			// characters and passes, "abc12" is 5 and fails.
			if (password.getText().toString().trim().length() >= 6
					&& password.getText().toString().trim().length() <= 12) {
				// Only the change path shows a dialog; a captcha request leaves myDialog as it
				// was.
				myDialog = ProgressDialog.show(context, "", "提交中...", true);
				myDialog.setCancelable(true);
				post(UrlString.url_changePassword, true);
			} else {
				Toast.makeText(context, "请输入6~12位字母、数字或字符串密码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each tick disables getcode and shows the whole seconds left; onFinish re-enables it and puts
	 * back the label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verify.setText("获取验证码");
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getcode.setClickable(false);
			// Integer division drops the fraction, e.g. 45300 ms left shows "45秒".
			verify.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	// change 为 false 时获取验证码（phone），为 true 时修改密码（phone, captcha, password）
	private void post(String url, final boolean change) {
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", mobile.getText().toString().trim());
			if (change) {
				json.put("captcha", code.getText().toString().trim());
				json.put("password", password.getText().toString().trim());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The reply handler closes over change, so the same callbacks serve both modes.
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed request only closes the dialog; the countdown keeps running and
						// the fields are left as typed.
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@Override
					@SuppressLint("ShowToast")
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							// An err key wins in both modes and the screen stays open for another
							// try.
							if (response.has("err")) {
								Toast.makeText(context, response.getString("err"), 2000).show();
							} else if (change) {
								// A successful reset shows the server's msg and closes the screen.
								Toast.makeText(context, response.getString("msg"), 2000).show();
								finish();
							} else {
								// In captcha mode the returned captcha is written straight into
								// the code field.
								code.setText(response.getString("captcha"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
