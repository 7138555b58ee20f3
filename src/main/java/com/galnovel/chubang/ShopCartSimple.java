/*
 * Shows the shopping cart kept in the shared Apps.shopCartList and lets a logged-in user select
 * items, delete them on the server and go on to checkout. onCreate and onResume reuse the list
 * when it has rows, clearing selections and recomputing totals; an empty list triggers cartGet,
 * which refills it from the server. The right button toggles edit mode, swapping the checkout
 * button for a select-all toggle and a delete button, and delete posts cartDel for each checked
 * row while removing it locally. getPrice, cartDel and cartAdd are static and use the static
 * context and text views, so onCreate must have run before any of them is called.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.ShopCartSimpleAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 * 
 */
public class ShopCartSimple extends FinalActivity {
	/**
	 * Static so the static network helpers can post requests and show toasts; it holds the latest
	 * created instance of this page.
	 */
	private static Context context;
	/**
	 * Static because the static getPrice writes the item count here; it is null until onCreate
	 * runs.
	 */
	private static TextView toWriteOrder;
	/**
	 * Shows the total written by getPrice and is blanked while in edit mode.
	 */
	private static TextView textView3;
	@ViewInject(id = R.id.listView)
	ListView listView;
	// 全选
	@ViewInject(id = R.id.textView2)
	TextView textView2;
	/**
	 * Wraps the same list object as Apps.shopCartList, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	public ShopCartSimpleAdapter adapter;
	/**
	 * Read from the launching intent's "shopid" extra in init and passed on to WriteOrder; null if
	 * the extra is absent.
	 */
	private String shopid;
	// 编辑
	@ViewInject(id = R.id.right_btn)
	TextView right_btn;
	// 全选
	@ViewInject(click = "imageView2", id = R.id.imageView2)
	ImageView imageView2;
	// 删除按钮
	@ViewInject(click = "delete", id = R.id.delete)
	TextView delete;
	// 返回
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	// 编辑按钮
	@ViewInject(click = "right", id = R.id.right)
	LinearLayout right;
	/**
	 * Edit mode flag flipped by right(); its starting value false is what init hands to the
	 * adapter.
	 */
	public Boolean isEdit = false;
	/**
	 * Select-all state flipped by imageView2 and copied into every row's ischocked.
	 */
	public Boolean isAll = false;

	public Boolean getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(Boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it is the first call after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopcartsimple);
		toWriteOrder = (TextView) findViewById(R.id.toWriteOrder);
		textView3 = (TextView) findViewById(R.id.textView3);
		// The checkout button opens WriteOrder with the shop id when logged in, otherwise the
		// login page.
		toWriteOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Apps.hasLogin()){
					Intent intent = new Intent(context, WriteOrder.class);
					intent.putExtra("shopid", shopid);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});

		// Set before init because the adapter is built with this context.
		context = this;
		init();
		// Only a logged-in user's cart is shown or fetched; otherwise the list stays as it is.
		if (Apps.hasLogin()) { // 已登陆
			if (Apps.shopCartList.size() > 0) { // 购物车列表里存在数据
				for (int i = 0; i < Apps.shopCartList.size(); i++) {
					// A fresh visit starts with nothing selected.
					Apps.shopCartList.get(i).ischocked = false;
				}
				getPrice();
				adapter.notifyDataSetChanged();
			} else // 购物车列表里不存在数据
				cartGet();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every return to the page, so selections and totals are reset after
		// leaving, for example, WriteOrder.
		if (Apps.hasLogin()) { // 已登陆
			if (Apps.shopCartList.size() > 0) { // 购物车列表里存在数据
				for (int i = 0; i < Apps.shopCartList.size(); i++) {
					Apps.shopCartList.get(i).ischocked = false;
				}
				getPrice();
				adapter.notifyDataSetChanged();
			} else // 购物车列表里不存在数据
				cartGet();
		}
	}

	// 返回
	public void left(View v) {
		finish();
	}

	// 去结算按钮
	public void toWriteOrder(View v) {

	}

	// 删除选中的商品
	public void delete(View v) {
		// Walks backwards so remove(i) only shifts rows already visited; with rows 1 and 2 checked
		// in a list of 3, i=2 and then i=1 are both removed, whereas a forward walk would skip the
		// row that slid into index 1.
		for (int i = Apps.shopCartList.size() - 1; i >= 0; i--) {
			Product product = Apps.shopCartList.get(i);
			if (product.ischocked) {
				// The server call is asynchronous, and the row is removed locally whatever its
				// result; cartDel recomputes totals only on success.
				cartDel(product.shop_id, product.product_id, product.number);
				Apps.shopCartList.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 编辑全选
	public void imageView2(View v) {
		System.out.println("=====================s");
		// Toggles between the two states: from false it shows the pressed image and the text "取消",
		// and from true it goes back to "全选".
		if (isAll) {
			isAll = false;
			imageView2.setImageResource(R.drawable.yuan);
			textView2.setText("全选");
		} else {
			isAll = true;
			imageView2.setImageResource(R.drawable.press);
			textView2.setText("取消");
		}
		for (int i = 0; i < Apps.shopCartList.size(); i++) {
			Apps.shopCartList.get(i).ischocked = isAll;
		}
		adapter.notifyDataSetChanged();

	}

	// 编辑按钮
	public void right(View v) {
		// Does nothing for a user who is not logged in.
		if (Apps.hasLogin()) {

			// Leaving edit mode restores the checkout button and recomputes the total; entering it
			// hides checkout and clears the total text.
			if (isEdit) {
				isEdit = false;
				imageView2.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				toWriteOrder.setVisibility(View.VISIBLE);
				right_btn.setText("编辑");
				getPrice();
			} else {
				right_btn.setText("完成");
				isEdit = true;
				delete.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				textView2.setVisibility(View.VISIBLE);
				toWriteOrder.setVisibility(View.GONE);
				textView3.setText("");
			}
			adapter.notifyDataSetChanged();
		}

	}

	// 初始化
	private void init() {
		shopid = getIntent().getStringExtra("shopid");
		adapter = new ShopCartSimpleAdapter(context, Apps.shopCartList, isEdit);
		listView.setAdapter(adapter);
		// A row tap picks or unpicks that row's product. The mark shows only in edit mode.
		adapter.setShoppingCartListener(new ShopCartSimpleAdapter.ShoppingCartListener() {

			@Override
			public void onCheckedChanged(int position, boolean isChecked) {
				// Stores the row's checked state straight into the shared list, which delete()
				// then reads.
				Apps.shopCartList.get(position).ischocked = isChecked;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

	}

	/**
	 * 获取购物车页面信息
	 */
	private void cartGet() {
		// Posts {"userid": ...} as JSON and, on success, replaces the shared cart list with the
		// server's "data" array.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartGet;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			// If the entity cannot be built, stringEntity stays null and that null is what gets
			// posted.
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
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
						System.out.println("获取购物车内容：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response.toString());
							// A response carrying an "err" key is treated as failure and its
							// message is toasted; otherwise "data" is read.
							if (!jsonObject.has("err")) {

								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Cleared first so the server list replaces, rather than extends,
								// the local one.
								Apps.shopCartList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									Product pro = Product.createFromJson(object);
									pro.ischocked = false;
									Apps.shopCartList.add(pro);
								}
								getPrice();
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context,	jsonObject.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	/**
	 * Labels the checkout button with the row count, not the summed quantities, and totals price
	 * times number over every row, selected or not. For prices "12" and "5" with numbers "2" and
	 * "3" it shows 12*2+5*3, written as "合计： ￥39.0" because allprice is a double. Both fields are
	 * parsed as integers, so a value like "9.5" throws NumberFormatException.
	 */
	public static void getPrice() {
		toWriteOrder.setText("去结算(" + Apps.shopCartList.size() + ")");
		double allprice = 0.00;
		for (int i = 0; i < Apps.shopCartList.size(); i++) {
			int num = Integer.parseInt(Apps.shopCartList.get(i).number);
			allprice += Integer.parseInt(Apps.shopCartList.get(i).price)
					* num;

		}
		textView3.setText("合计： ￥" + allprice);
	}

	/**
	 * 从购物车中删除商品
	 * 
	 * @param shopid
	 * @param productid
	 * @param number
	 */
	public static void cartDel(String shopid, String productid, String number) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartDel;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			json.put("number", number);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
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
						System.out.println("从购物车中删除商品："	+ response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response.toString());
							if (!jsonObject.has("err")) {
								getPrice();
							} else {
								Toast.makeText(context,	jsonObject.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 向购物车中添加商品
	 * 
	 * @param shopid
	 * @param productid
	 */
	public static void cartAdd(String shopid, String productid) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartAdd;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			json.put("number", "1");
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// errorResponse is null when no JSON body came back
						System.out.println("向购物车中增加商品err：" + errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("向购物车中增加商品：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response.toString());
							if (!jsonObject.has("err")) {
								getPrice();
							} else {
								Toast.makeText(context,	jsonObject.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
