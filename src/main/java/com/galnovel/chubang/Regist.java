/*
 * Runs the phone-number registration screen, in two server round trips that share the three input
 * fields. Requesting a code first checks the number, then starts a 60-second countdown that locks
 * the code button and posts the phone number; a successful reply writes the returned code into the
 * code field. Registering checks the number and a 6–12 character password, then posts phone,
 * password and code. On success the returned user is stored in Apps.user, MainActivity opens and
 * this screen closes.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class Regist extends FinalActivity {

	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;

	@ViewInject(click="getcode",id=R.id.getcode)
	LinearLayout getcode;
	@ViewInject(click="regist",id=R.id.regist)
	TextView regist;
	@ViewInject(click="show",id=R.id.show)
	ImageView show;
	
	@ViewInject(id=R.id.mobile)
	EditText mobile;
	@ViewInject(id=R.id.code)
	EditText code;
	@ViewInject(id=R.id.password)
	EditText password;
	
	/**
	 * Label inside the getcode button; TimeCount rewrites it with the remaining seconds and
	 * restores it when the countdown ends.
	 */
	@ViewInject(id=R.id.verify)
	TextView verify;
	private TimeCount time;
	private ProgressDialog myDialog = null;
	private Context context;
	/**
	 * True while the password is shown as plain text; it starts false to match the field's initial
	 * masked state.
	 */
	private boolean showOrNot=false;
	/**
	 * Last code returned by the server, kept alongside the copy placed in the code field.
	 */
	private String captcha;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		context=this;
		// 60000 ms total with a 1000 ms interval gives about one tick per second for 60 seconds.
		// The one timer is reused by every getcode press.
		time=new TimeCount(60000, 1000);
	}
	
	/* 返回 */
	public void left(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps its callbacks from touching the views of a destroyed
		// activity.
		time.cancel();
		super.onDestroy();
	}
	public void getcode(View v){//获取验证码。
		// An invalid number shows a toast and neither starts the countdown nor sends a request.
		if(StringUtils.isMobileNO(mobile.getText().toString().trim())){
			// The countdown starts before the request, so the button stays locked for the full 60
			// seconds whatever the server answers.
			time.start();
			getVerify();
		}else{
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}
	public void regist(View v){//注册
		if(StringUtils.isMobileNO(mobile.getText().toString().trim())){
			// The trimmed length must be between 6 and 12 inclusive; for example "  abc123  "
			// trims to 6 characters and passes, and the trimmed value is what gets sent.
			if(password.getText().toString().trim().length()>=6&&password.getText().toString().trim().length()<=12){
				regist();
			}else{
				Toast.makeText(context, "请输入6~12位字母、数字或字符串密码", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each press flips showOrNot and swaps the field between masked and plain-text display.
	 */
	public void show(View v){
		if(showOrNot){
			showOrNot=false;
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			showOrNot=true;
			password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		
	}
	
	/**
	 * Drives the resend lock: each tick disables the code button and shows the seconds left, and
	 * the finish callback re-enables it.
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
        	// Integer division truncates, so 59400 ms remaining shows "59秒".
        	verify.setText(millisUntilFinished / 1000+"秒");  
        }  
	}  
	
	//获取验证码
	private void getVerify(){
		AsyncHttpClient client=new AsyncHttpClient();
		String url=UrlString.url_get_captcha;
		HttpPost httppost = new HttpPost(url);
		JSONObject json=new JSONObject();
		try {
			// The request body is {"phone": trimmed number}.
			json.put("phone", mobile.getText().toString().trim());
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Only stringEntity is posted, as an application/json body; httppost is not used for the
		// request.
		client.post(context, url, stringEntity,"application/json",new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Failure only delegates to the base handler, so no message is shown and
						// the countdown keeps running.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						
					}

					@Override
					@SuppressLint("ShowToast")
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取验证码："+response.toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response.toString());
							// A reply carrying an "err" key counts as a server-side error even
							// though the HTTP call succeeded, and its text is shown as a toast.
							if(!jsonObject.has("err")){
								captcha=jsonObject.getString("captcha");
								// Filling the code field means regist() later sends this value
								// unless the user edits it.
								code.setText(captcha);
							}else{
								Toast.makeText(context, jsonObject.getString("err"),  2000).show();
							}
						} catch (JSONException e) {
							// A reply without "err" or "captcha" throws here and leaves the code
							// field unchanged.
							e.printStackTrace();
						}	
					}
		});
	}
	
	//注册接口
	private void regist(){
		AsyncHttpClient client=new AsyncHttpClient();
		String url=UrlString.url_register;
		HttpPost httppost = new HttpPost(url);
		JSONObject json=new JSONObject();
		try {
			// All three values are trimmed; the code is read from the field, not from the captcha
			// field.
			json.put("phone", mobile.getText().toString().trim());
			json.put("password", password.getText().toString().trim());
			json.put("captcha", code.getText().toString().trim());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity,"application/json",new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						
					}

					@Override
					@SuppressLint("ShowToast")
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("注册："+response.toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response.toString());
							if(!jsonObject.has("err")){
									// The user is built from the nested "user" object; finishing
									// afterwards keeps back navigation from returning to
									// registration.
									Apps.user=User.createFromJson(jsonObject.getJSONObject("user"));
									Intent intent=new Intent(context, MainActivity.class);
									startActivity(intent);
									finish();
							}else{
								Toast.makeText(context, jsonObject.getString("err"),  2000).show();
							}
						} catch (JSONException e) {
							// A missing "user" object lands here, and the screen stays open with
							// no message.
							e.printStackTrace();
						}	
						
					}
		});
		
	
	}
	
}
