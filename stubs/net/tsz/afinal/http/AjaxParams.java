// Stand-in for afinal's AjaxParams (library not served by any registry), written from this
// project's callers: the parts of FinalHttp's multipart post are loopj RequestParams, whose
// put(String, File) (throws FileNotFoundException) sends the file under the given key.
package net.tsz.afinal.http;

import com.loopj.android.http.RequestParams;

public class AjaxParams extends RequestParams {
}
