/*
 * Shows one shop's product categories in the first list and the products of the selected category
 * in the second, loading both by JSON POST. onCreate binds an adapter over fList, shows a
 * cancelable loading dialog and requests the categories for the shop id from the launching intent.
 * When categories arrive, the first one is selected automatically and its products are requested;
 * tapping another category highlights it and requests its products instead. The shopid and
 * categoryid fields carry the current selection into getProductList, and tapping a product opens
 * ProductDetails for it.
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
import com.galnovel.adapter.FirstListAdapter;
import com.galnovel.adapter.ScondListAdapter;
import com.galnovel.bean.ShopClassifyMain;
import com.galnovel.bean.ShopProduct;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends FinalActivity {
	/**
	 * Bound by the ViewInject click attribute to left(View), so this layout acts as a back button
	 * that finishes the screen.
	 */
	@ViewInject(click="left",id = R.id.left)
	LinearLayout left;
	private Context context;
	private ProgressDialog myDialog = null;
	@ViewInject(id=R.id.first)
	ListView first;
	@ViewInject(id=R.id.second)
	ListView second;
	/**
	 * Category rows behind fadapter; the adapter holds this same list, so filling it and notifying
	 * is enough to refresh the first list.
	 */
	private List<ShopClassifyMain> fList;
	/**
	 * Products of the selected category, read by position when a product row is tapped.
	 */
	private List<ShopProduct> sList;
	private FirstListAdapter fadapter;
	private ScondListAdapter sadapter;

	// 分类ID
	private String categoryid;
	private String product_id;
	/**
	 * Shop of the selected category, sent together with categoryid by getProductList.
	 */
	private String shopid;
	/**
	 * Shop id from the launching intent's id extra, sent by the category request.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);
		id = getIntent().getStringExtra("id");
		this.context=this;
		this.fList = new ArrayList<ShopClassifyMain>();
		this.sList=new ArrayList<ShopProduct>();
		// Set up after setContentView, which is when the ViewInject fields such as first are
		// filled in.
		this.fadapter= new FirstListAdapter(context, fList);
		this.first.setAdapter(fadapter);
		init();
		// The dialog stays up until the category request answers; setCancelable lets the user
		// dismiss it earlier with back.
		myDialog = ProgressDialog.show(context, "",
				"加载中...", true);
		myDialog.setCancelable(true);
		getCategroyList();
	}



	public void left(View v) {
		finish();
	}

	private void init() {
		first.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Colors the tapped row white and every other currently attached child with the bg
				// color. Child i shows the row at the first visible position plus i.
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (position == parent.getFirstVisiblePosition() + i) {
						first.getChildAt(i).setBackgroundResource(
								R.color.white);
					} else {
						first.getChildAt(i).setBackgroundResource(
								R.color.bg);
					}
				}
				
				// Record the selection first, because getProductList builds its request from these
				// fields.
				shopid=fList.get(position).shop_id;
				categoryid=fList.get(position).category_id;
				
				getProductList();
			}
		});
		second.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// ProductDetails receives the product's shop id and product id as the shopid and
				// productid extras.
				Intent it= new Intent(context, ProductDetails.class);
				it.putExtra("shopid", sList.get(position).shop_id);
				it.putExtra("productid", sList.get(position).product_id);
				startActivity(it);
			}
		});
	}

	/**
	 * 获取商家分类信息
	 */
	private void getCategroyList() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_getCategroyList;
		// Request body is {"shopid": id}, posted as an application/json string entity.
		JSONObject json = new JSONObject();
		try {
			json.put("shopid", id);
			System.out.println(json);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		StringEntity entity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			entity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		client.post(context, url, entity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// The dialog is dismissed here as well as on success, so a failed request
						// also clears it.
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取商家分类信息：" + response.toString());
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							// The server signals an error by including an err key; its absence
							// means data holds the category array.
							if (!jsonObject.has("err")) {
								// 正常情况
								JSONArray jsonarry = jsonObject.getJSONArray("data");
								for (int i = 0; i < jsonarry.length(); i++) {
									ShopClassifyMain classify = ShopClassifyMain
											.createFromJson(jsonarry
													.getJSONObject(i));
									// Rows are appended without clearing, which matches this
									// request being made only once, from onCreate.
									fList.add(classify);
								}
								fadapter.notifyDataSetChanged();
								// Mirrors a tap on row 0 without recoloring it: with three
								// categories returned, row 0's shop and category are stored and
								// its products requested. With none, the product list stays empty.
								if (fList.size()>0) {
									shopid=fList.get(0).shop_id;
									categoryid=fList.get(0).category_id;
									getProductList();
									
								}
							} else {
								Toast.makeText(context,
										jsonObject.getString("err"), 2000)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取商家分类后商品信息
	 */
	@SuppressLint("NewApi")
	private void getProductList() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_getProductList;
		JSONObject json = new JSONObject();
		try {
			// Body is {"shopid": shopid, "categoryid": categoryid} for the current selection.
			json.put("shopid", shopid);
			json.put("categoryid", categoryid);
			System.out.println(json);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		StringEntity entity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			entity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		client.post(context, url, entity, "application/json",
				new JsonHttpResponseHandler() {
					// No dialog or message here, so a failed load leaves the previous products on
					// screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取商家分类后商品信息：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								// 正常情况
								JSONArray jsonarry = jsonObject.getJSONArray("data");
								// Clearing first makes each category switch replace, not extend,
								// the product rows.
								sList.clear();
								for (int i = 0; i < jsonarry.length(); i++) {
									ShopProduct product = ShopProduct
											.createFromJson(jsonarry
													.getJSONObject(i));
									sList.add(product);
								}
								// A fresh adapter is set for each response rather than notifying
								// the old one.
								sadapter= new ScondListAdapter(context, sList);
								second.setAdapter(sadapter);
								
							} else {
								// Errors from this request are shown from the msg field.
								Toast.makeText(context,
										jsonObject.getString("msg"), 2000)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
