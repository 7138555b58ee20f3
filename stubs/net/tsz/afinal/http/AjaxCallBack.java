// Stand-in for afinal's AjaxCallBack (library not served by any registry), written from this
// project's callers: FinalHttp calls onSuccess with the answer's text, or onFailure.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
