/*
 * Sends user feedback. right rejects blank text, then shows a progress dialog and calls feedback.
 * That method posts Apps.user.id and the trimmed text as UTF-8 JSON. On a reply without err it
 * shows the server's msg and closes the screen; otherwise the screen stays open with the text kept
 * so the user can send it again.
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

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class Feedback extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(click = "right", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.content)
	EditText content;
	private Context context;
	private ProgressDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		context = this;
	}

	public void left(View v) {
		finish();
	}

	// 提交
	public void right(View v) {
		// The check runs on trimmed text, so input made only of spaces counts as empty.
		if (content.getText().toString().trim().equals("")) {
			Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		} else {
			// Opened before the request so either callback can dismiss it.
			myDialog = ProgressDialog.show(context, "", "提交中...", true);
			myDialog.setCancelable(true);
			feedback();
		}
	}

	private void feedback() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_feedback;
		JSONObject json = new JSONObject();
		try {
			// Needs Apps.user to be set; its id is sent as userid.
			json.put("userid", Apps.user.id);
			json.put("content", content.getText().toString().trim());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The explicit utf-8 charset keeps Chinese feedback text intact in the request body.
		StringEntity stringEntity = new StringEntity(json.toString(), "utf-8");
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On failure only the dialog closes; the typed text stays for a retry.
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							// A reply with no err means the feedback was accepted: show its msg
							// and close the screen.
							if (!response.has("err")) {
								Toast.makeText(context, response.getString("msg"), 2000).show();
								finish();
							} else {
								Toast.makeText(context, response.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
