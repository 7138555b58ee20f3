/*
 * Shows the shared cart list Apps.shopCartList, keeps its item count and total in the footer, and
 * syncs cart changes with the server by JSON POST. onResume reloads the cart for a logged-in user,
 * replacing the list with unchecked items. The right button toggles edit mode, where rows can be
 * checked one by one or all at once and checked rows deleted; getPrice then totals only checked
 * items instead of the whole cart. The context, footer views and isEdit are static so the static
 * getPrice, cartAdd and cartDel can run without an instance, using whichever ShopCart was created
 * last.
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
import com.galnovel.adapter.ShopCartAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;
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

public class ShopCart extends FinalActivity {
	/**
	 * Set in onCreate; the static request methods and their toasts use it, so they need a ShopCart
	 * to have been created first.
	 */
	private static Context context;
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(click = "right", id = R.id.right)
	LinearLayout right;
	@ViewInject(id = R.id.right_btn)
	TextView right_btn;
	@ViewInject(id = R.id.listView)
	ListView listView;
	/**
	 * Static, like toWriteOrder, so static getPrice can write the total; it refers to the views of
	 * the last created screen.
	 */
	@ViewInject(id = R.id.textView3)
	static TextView textView3;
	@ViewInject(id = R.id.textView2)
	TextView textView2;
	/**
	 * 是否为编辑状态
	 */
	public static Boolean isEdit = false;
	/**
	 * 是否全选
	 */
	public Boolean isAll = false;
	@ViewInject(click = "toWriteOrder", id = R.id.toWriteOrder)
	static TextView toWriteOrder;
	@ViewInject(click = "delete", id = R.id.delete)
	TextView delete;
	@ViewInject(click = "imageView2", id = R.id.imageView2)
	ImageView imageView2;

	/**
	 * Bound to Apps.shopCartList itself, so changes to that list show after notifyDataSetChanged.
	 */
	public ShopCartAdapter adapter;

	/**
	 * Shop id from the launching intent, passed on to WriteOrder.
	 */
	private String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopcart);
		context = this;
		// A new cart screen starts out of edit mode, whatever the last one was left in.
		isEdit = false;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a login the server cart is not fetched and the list keeps whatever
		// Apps.shopCartList already holds.
		if (Apps.hasLogin()) {
			cartGet();
		}
	}

	public void delete(View v) {
		// Runs only when Apps.fastClick() returns true. Each checked item gets its own delete
		// request with its current number; the list is changed only as each request succeeds.
		if (Apps.fastClick()) {

			for (int i = 0; i < Apps.shopCartList.size(); i++) {
				if (Apps.shopCartList.get(i).ischocked) {
					cartDelChock(Apps.shopCartList.get(i).shop_id,
							Apps.shopCartList.get(i).product_id,
							Apps.shopCartList.get(i).number, i);
				}
			}
		}

	}

	public void left(View v) {
		finish();
	}

	public void toWriteOrder(View v) {
		if (Apps.hasLogin()) {
			// The check is on the whole cart's size, not on how many items are checked.
			if (Apps.shopCartList.size() > 0) {
				Intent it = new Intent(context, WriteOrder.class);

				it.putExtra("shopid", shopid);
				// WriteOrder is told whether edit mode was on, with isOne false.
				it.putExtra("isEdit", isEdit);
				it.putExtra("isOne", false);
				startActivity(it);
			} else {
				Toast.makeText(context, "请先选择商品", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent it = new Intent(context, LoginActivity.class);
			startActivity(it);
		}
	}

	public void imageView2(View v) {
		// Flips select-all and copies the new state to every item: from not-all, every ischocked
		// becomes true and the label switches to 取消.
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

	public void right(View v) {
		// Ignored without a login. Leaving edit mode hides the delete controls, shows checkout and
		// recomputes the total over the whole cart; entering it hides checkout and blanks the
		// total until items are checked.
		if (Apps.hasLogin()) {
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

	private void init() {
		shopid = getIntent().getStringExtra("shopid");
		// isEdit is passed as its value at creation, which onCreate has just reset to false.
		adapter = new ShopCartAdapter(context, Apps.shopCartList, isEdit);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap toggles the row's check and recomputes the total, which counts the check
				// only in edit mode.
				Apps.shopCartList.get(position).ischocked = !Apps.shopCartList
						.get(position).ischocked;
				adapter.notifyDataSetChanged();
				getPrice();
			}
		});
	}

	/**
	 * 获取购物车内容
	 */
	private void cartGet() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_cartGet;
		JSONObject json = new JSONObject();
		try {
			// Body is {"userid": user id}; onResume calls this only after Apps.hasLogin() returns
			// true.
			json.put("userid", Apps.user.id);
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
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取购物车内容：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								// 正常情况

								JSONArray jsonarry = jsonObject
										.getJSONArray("data");
								// The server copy replaces the local list, and every item starts
								// unchecked.
								Apps.shopCartList.clear();
								for (int i = 0; i < jsonarry.length(); i++) {
									JSONObject json = jsonarry.getJSONObject(i);
									Product pro = Product.createFromJson(json);
									pro.ischocked = false;
									Apps.shopCartList.add(pro);
								}
								// Totals are recomputed before the list view is refreshed.
								getPrice();
								adapter.notifyDataSetChanged();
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

	public static void getPrice() {
		// In edit mode only checked items are counted and summed; otherwise the whole cart is.
		if (isEdit) {
			List<Product> shopCartList = new ArrayList<Product>();
			for (int i = 0; i < Apps.shopCartList.size(); i++) {
				if (Apps.shopCartList.get(i).ischocked) {
					shopCartList.add(Apps.shopCartList.get(i));
				}
			}
			toWriteOrder.setText("去结算(" + shopCartList.size() + ")");
			double allprice = 0;
			for (int i = 0; i < shopCartList.size(); i++) {
				// number and price must be whole-number strings for Integer.parseInt. Example:
				// items priced 12 × 3 and 5 × 2 give 46, shown as 合计： ￥46.0 because allprice is a
				// double.
				int num = Integer.parseInt(shopCartList.get(i).number);
				allprice += Integer.parseInt(shopCartList.get(i).price) * num;
			}
			textView3.setText("合计： ￥" + allprice);
		} else {
			// Outside edit mode the checkout label counts every cart item, checked or not.
			toWriteOrder.setText("去结算(" + Apps.shopCartList.size() + ")");
			double allprice = 0;
			for (int i = 0; i < Apps.shopCartList.size(); i++) {
				int num = Integer.parseInt(Apps.shopCartList.get(i).number);
				allprice += Integer.parseInt(Apps.shopCartList.get(i).price)*num;
			}
			textView3.setText("合计： ￥" + allprice);
		}

	}

	/**
	 * 从购物车中删除商品
	 */
	public static void cartDel(String shopid, String productid, String number) {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_cartDel;
		JSONObject json = new JSONObject();
		try {
			// Sends the user, shop, product and the number to remove. Success only recomputes
			// totals; this method does not change Apps.shopCartList, so getPrice totals whatever
			// the list still holds.
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			json.put("number", number);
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
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 正常情况
						System.out.println("从购物车中删除商品：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								getPrice();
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
	 * 向购物车中增加商品
	 */
	public static void cartAdd(String shopid, String productid) {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_cartAdd;
		JSONObject json = new JSONObject();
		try {
			// The quantity sent is always 1, so each call asks for a single unit.
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			json.put("number", "1");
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
						// Failures are only logged, with the server's error body if it sent one.
						System.out.println("向购物车中增加商品err："
								+ errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 正常情况
						System.out.println("向购物车中增加商品：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());

							if (!jsonObject.has("err")) {
								// getPrice reruns over Apps.shopCartList as it stands; this method
								// does not add the product to it.
								getPrice();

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
	 * 从购物车中删除商品
	 */
	private void cartDelChock(String shopid, String productid, String number,
			final int position) {
		// Keep the item itself, since earlier deletions shift the indices
		final Product product = Apps.shopCartList.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = UrlString.url_cartDel;
		JSONObject json = new JSONObject();
		try {
			// Same request body as cartDel: user, shop, product and the item's current number.
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			json.put("number", number);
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
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// 正常情况
						System.out.println("从购物车中删除商品：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								// 正常情况
								Apps.shopCartList.remove(product);

								// The product was just removed by object rather than by index;
								// refreshing the view and total afterwards keeps both in step with
								// the shortened list.
								adapter.notifyDataSetChanged();
								getPrice();

							} else {
								// On an err response the item stays in the list and stays checked.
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

}
