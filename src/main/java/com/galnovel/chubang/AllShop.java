/*
 * Lists shops near the coordinates in Apps.lng and Apps.lat. onCreate binds a MainAdapter to
 * list_shop, shows a cancelable progress dialog, then calls getShopList. That method posts the
 * coordinates as JSON; on a reply without err it appends every entry of data to list_shop as a
 * ShopBean and refreshes the adapter. Tapping a row opens Shop with the id of the ShopBean at that
 * position.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.MainAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.ShopBean;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部商家：Apps.lng/Apps.lat 周边的商家
 */
public class AllShop extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(id = R.id.listView)
	ListView listView;
	private Context context;
	private ProgressDialog myDialog = null;
	/**
	 * The adapter and the click handler share this one list, so a row position indexes straight
	 * into it.
	 */
	private List<ShopBean> list_shop = new ArrayList<ShopBean>();
	private MainAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allshop);
		context = this;
		adapter = new MainAdapter(context, list_shop);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, Shop.class);
				// Shop reads the chosen shop under the extra key "id".
				intent.putExtra("id", list_shop.get(position).id);
				startActivity(intent);
			}
		});
		// Shown before the request so that both callbacks can dismiss it; cancelling it hides the
		// dialog but does not stop the request.
		myDialog = ProgressDialog.show(context, "", "加载中...", true);
		myDialog.setCancelable(true);
		getShopList();
	}

	public void left(View v) {
		finish();
	}

	// 周边商家列表
	private void getShopList() {
		// Builds a JSON body with longitude and latitude, e.g. lng 116.4 and lat 39.9 give
		// {"longitude":116.4,"latitude":39.9}.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getShopList;
		JSONObject json = new JSONObject();
		try {
			json.put("longitude", Apps.lng);
			json.put("latitude", Apps.lat);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					// A failed request only closes the dialog, so the list stays as it was and no
					// message is shown.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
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
							// A reply with an err key is shown as a toast and adds nothing;
							// otherwise data must be an array of shop objects.
							if (!response.has("err")) {
								JSONArray jsonArray = response.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									list_shop.add(ShopBean.createFromJson(jsonArray
											.getJSONObject(i)));
								}
								// Without this the list view would not redraw the rows just
								// appended.
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										response.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							// A missing data key or a malformed entry ends up here, and entries
							// parsed before it stay in list_shop.
							e.printStackTrace();
						}
					}
				});
	}
}
