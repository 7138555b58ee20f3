// Stand-in for afinal's FinalHttp (library not served by any registry), written from this
// project's callers: a multipart post handed on to loopj's AsyncHttpClient, which answers on the
// calling (main) thread; the callback gets the answer's text, or the status and error.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class FinalHttp {
	private final AsyncHttpClient client = new AsyncHttpClient();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(String url, AjaxParams params, final AjaxCallBack callBack) {
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callBack.onSuccess(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callBack.onFailure(throwable, statusCode,
						responseString != null ? responseString : String.valueOf(throwable));
			}
		});
	}
}
