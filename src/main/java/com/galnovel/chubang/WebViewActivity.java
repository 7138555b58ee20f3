/*
 * Shows a web page whose address comes from the intent extra "url", with the extra "content" as
 * its title. A loading dialog is shown until the WebViewClient reports that the page has finished.
 */
package com.galnovel.chubang;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 广告详情：网页地址在 extra "url"，标题在 extra "content"
 */
public class WebViewActivity extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(id = R.id.textView1)
	TextView title;
	@ViewInject(id = R.id.webview)
	WebView webview;
	private Context context;
	private ProgressDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_webview);
		context = this;
		title.setText(getIntent().getStringExtra("content"));
		myDialog = ProgressDialog.show(context, "", "加载中...", true);
		myDialog.setCancelable(true);
		// Set before loadUrl so that onPageFinished fires for the first page and closes the
		// dialog.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
		// Links opened in the page stay inside this WebView because a WebViewClient is set.
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	public void left(View v) {
		finish();
	}
}
