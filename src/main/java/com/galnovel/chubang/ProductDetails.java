/*
 * Shows one product's detail screen and lets the user favorite it, add it to the cart or buy it at
 * once. onCreate reads the shopid and productid extras in init, opens a progress dialog, then
 * sends two JSON POSTs at once: getProductInfo fills the header from the returned Product, and
 * getProductComments fills the comment list and closes the dialog. The favorite and cart actions
 * read and write static state kept in Apps (user, shopCartList, collectList, SHOPID) and open
 * LoginActivity when no one is logged in. Buy-now empties the cart, posts the typed quantity and,
 * on success, adds this product to the cart and opens WriteOrder.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.ProductCommentAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Comments;
import com.galnovel.bean.Product;
import com.galnovel.utils.StringUtils;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends FinalActivity {
	private Context context;
	@ViewInject(id = R.id.productImg)
	ImageView productImg;
	@ViewInject(id = R.id.textView9)
	TextView textView9;
	@ViewInject(id = R.id.number_shopcart)
	TextView number_shopcart;
	@ViewInject(id = R.id.productName)
	TextView productName;
	@ViewInject(id = R.id.oldprice)
	TextView oldprice;
	@ViewInject(id = R.id.price)
	TextView price;
	@ViewInject(id = R.id.listView)
	ListView listView;
	/**
	 * Each click value is the name of a handler method below that takes a View, so renaming
	 * collect, toBuy, toShopCart, left or right also means changing the matching annotation.
	 */
	@ViewInject(id = R.id.collect, click = "collect")
	ImageView collect;
	@ViewInject(id = R.id.toBuy, click = "toBuy")
	TextView toBuy;
	@ViewInject(id = R.id.toShopCart, click = "toShopCart")
	TextView toShopCart;
	@ViewInject(id = R.id.left, click = "left")
	LinearLayout left;
	@ViewInject(id = R.id.right, click = "right")
	RelativeLayout right;

	private ProductCommentAdapter adapter;
	private FinalBitmap fb;
	private ProgressDialog myDialog = null;

	private List<Comments> mList;
	/**
	 * Null until getProductInfo succeeds; setData and the buy-now success path both read it.
	 */
	private Product product;
	/**
	 * Both come from the launching Intent in init and are sent in every request body this screen
	 * makes.
	 */
	private String productid, shopid;
	/**
	 * Created once in onCreate and reused by every buy-now dialog, so it keeps the last quantity
	 * typed.
	 */
	private EditText ed;
	/**
	 * isCollect says whether the product counts as a favorite: init sets it from Apps.collectList,
	 * and it changes only when a favorite add or delete call succeeds; collect() uses it to choose
	 * between those two calls.
	 */
	private boolean isCollect, fisrttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetails);
		mList = new ArrayList<Comments>();
		context = ProductDetails.this;
		fb = FinalBitmap.create(context);
		ed = new EditText(this);
		// ORs in the strike-through flag so the old price is drawn crossed out, keeping the view's
		// other paint flags.
		oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Must run before the requests below, because it sets shopid and productid, which their
		// JSON bodies read.
		init();
		// Only getProductComments' callbacks close this dialog; making it cancelable lets the user
		// close it if that call never returns.
		myDialog = ProgressDialog.show(context, "", "加载中...", true);
		myDialog.setCancelable(true);
		// The adapter keeps a reference to mList, which the comments callback later fills in place
		// before calling notifyDataSetChanged.
		adapter = new ProductCommentAdapter(context, mList);
		listView.setAdapter(adapter);
		getProductInfo();
		getProductComments();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is read again each time the screen comes back to the front, because other
		// screens may have changed Apps.shopCartList.
		number_shopcart.setText(Apps.shopCartList.size() + "");
	}

	/**
	 * 左上角返回事件
	 */
	public void left(View v) {
		finish();
	}

	/**
	 * 购物车图标事件
	 */
	public void right(View v) {
		Intent intent = new Intent(context, ShopCartSimple.class);
		startActivity(intent);
	}

	/**
	 * 收藏事件
	 */
	public void collect(View v) {
		if (Apps.hasLogin()) {
			// The request sent follows the current isCollect; a repeat tap before the reply
			// arrives sends the same request again.
			if (isCollect) {
				// 取消收藏
				clearCollect();
			} else {
				// 加入收藏
				favoriteAdd();
			}
		} else {
			// 登陆界面
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 立即购买事件
	 */
	public void toBuy(View v) {
		// The same EditText, ed, is reused each time this dialog is shown, so a quantity typed
		// earlier is still there when it opens again; it is taken out of the last dialog first.
		if (ed.getParent() != null) {
			((ViewGroup) ed.getParent()).removeView(ed);
		}
		new AlertDialog.Builder(this)
				.setTitle("请输入数量")
				.setView(ed)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Login is checked when the quantity is confirmed, not when the
								// dialog opens.
								if (Apps.hasLogin()) {
									// A SHOPID of "-1" means no shop is bound to the cart; a
									// different bound shop blocks buying only while the cart still
									// holds items.
									if (!Apps.SHOPID.equals("-1")
											&& !Apps.SHOPID.equals(shopid)
											&& Apps.shopCartList.size() != 0) {
										Toast.makeText(context,
												"请先支付或者删除购物车中商品",
												2000).show();
									} else {
										// The local cart is emptied before the post, so after a
										// success this product is added back as its only line.
										Apps.shopCartList.clear();
										// The typed text is sent as it stands; an empty or
										// non-numeric quantity is not checked here.
										cartAdd(ed.getText().toString());
									}
								} else {
									// 登陆界面
									Intent intent = new Intent(context,
											LoginActivity.class);
									startActivity(intent);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 加入购物车事件
	 */
	public void toShopCart(View v) {
		if (Apps.hasLogin()) {
			// As in toBuy, another bound shop blocks adding only while the cart holds its items.
			if (!Apps.SHOPID.equals("-1") && !Apps.SHOPID.equals(shopid)
					&& Apps.shopCartList.size() != 0) {
				Toast.makeText(context, "请先支付或者删除购物车中商品",
						2000).show();
			} else {
				cartAdd();
			}
		} else {
			// 登陆界面
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 去购物车点击事件
	 */
	public void tocar(View v) {
		Intent intent = new Intent();
		intent.putExtra("shopid", shopid);
		intent.setClass(context, ShopCartSimple.class);
	}

	private void init() {
		// Shows the local cart count right away, before any request returns.
		number_shopcart.setText(Apps.shopCartList.size() + "");
		Intent intent = getIntent();
		// A missing extra gives null, and org.json's put with a null value leaves that key out of
		// the request bodies.
		shopid = intent.getStringExtra("shopid");
		productid = intent.getStringExtra("productid");
		// Builds a comma-joined string of every favorite product id, with commas at both ends.
		String collectId = ",";
		for (int i = 0; i < Apps.collectList.size(); i++) {
			collectId = collectId + Apps.collectList.get(i).product_id + ",";
		}
		// Membership is a test for ",id," in the joined ids, e.g. ids 12 and 30 give ",12,30,".
		if (collectId.contains("," + productid + ",")) {
			// The filled icon marks a favorite; the outline icon set in clearCollect marks the
			// other state.
			collect.setImageResource(R.drawable.icon_press_sc);
			isCollect = true;
		} else {
			isCollect = false;
		}
		System.out.println("==" + collectId);
	}

	private void cartAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartAdd;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
			// Adding to the cart from this button always sends a quantity of one.
			json.put("number", "1");
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			// This entity is the body that client.post sends with the application/json content
			// type; if it can't be built it stays null.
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
						System.out.println("向购物车中增加商品err："
								+ errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("向购物车中增加商品：" + response.toString());
						try {
							final JSONObject jsonObject = new JSONObject(
									response.toString());
							// Success is judged only by the absence of an "err" key in the reply,
							// not by the HTTP status.
							if (!jsonObject.has("err")) {
								if (Apps.shopCartList.size() > 0) {
									// Ids are joined with commas at both ends, e.g. ",5,19,", so
									// testing for ",9," cannot match 19.
									String cartIds = ",";
									for (int i = 0; i < Apps.shopCartList
											.size(); i++) {
										cartIds = cartIds
												+ Apps.shopCartList.get(i).product_id
												+ ",";
									}
									System.out.println("cartIds===" + cartIds + "===="
											+ "pid==" + productid);
									// The badge grows by one only when the product is not already
									// among the local cart lines; this method itself never adds to
									// shopCartList.
									if (!cartIds.contains("," + productid + ",")) {
										Apps.getShopid();
										number_shopcart
												.setText((Apps.shopCartList
														.size() + 1) + "");
									}
								} else {
									Apps.getShopid();
									number_shopcart.setText((Apps.shopCartList
											.size() + 1) + "");
								}

								Toast.makeText(context, "加入购物车成功~", 2000)
										.show();
								// Binds the cart to this product's shop, which the shop checks in
								// toBuy and toShopCart then read.
								Apps.SHOPID = shopid;
							} else {
								Toast.makeText(context, "添加失败~", 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void cartAdd(final String number) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartAdd;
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
						System.out.println("向购物车中增加商品err："
								+ errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("向购物车中增加商品：" + response.toString());
						try {
							final JSONObject jsonObject = new JSONObject(
									response.toString());
							if (!jsonObject.has("err")) {
								if (Apps.shopCartList.size() > 0) {
									String cartIds = "";
									for (int i = 0; i < Apps.shopCartList
											.size(); i++) {
										cartIds = cartIds
												+ Apps.shopCartList.get(i).product_id
												+ ",";
									}
									if (cartIds.contains(productid)) {
										Apps.getShopid();
										number_shopcart
												.setText((Apps.shopCartList
														.size() + 1) + "");
									}
								}
								// Binds the cart to this shop before WriteOrder opens.
								Apps.SHOPID = shopid;
								// The product bought now, checked, is the order's one line.
								product.number = number;
								product.ischocked = true;
								Apps.shopCartList.add(product);
								// WriteOrder receives the shop id and the isOne flag along with
								// the cart, which now holds this one product.
								Intent intent = new Intent();
								intent.putExtra("shopid", shopid);
								intent.putExtra("isOne", true);
								intent.setClass(context, WriteOrder.class);
								startActivity(intent);
							} else {
								// On an "err" reply the cart stays empty, because toBuy cleared it
								// before the request.
								Toast.makeText(context, "添加失败~", 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void setData() {

		// The images field is split into an array by StringUtils, and only its first entry is
		// loaded into productImg.
		String[] url = StringUtils.convertStrToArray(product.images);
		fb.display(productImg, url[0]);
		productName.setText(product.name);
		// The price is shown as sent by the server, after a yen sign and a space.
		price.setText("￥ " + product.price);
	}

	private void favoriteAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_favoriteAdd;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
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
						// Network or HTTP failures only go to the superclass; the user sees no
						// message and isCollect stays as it was.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("加入收藏：" + response.toString());
						try {
							final JSONObject jsonObject = new JSONObject(
									response.toString());
							if (!jsonObject.has("err")) {
								// The state flips only after the server accepts, so the next tap
								// sends a delete request.
								isCollect = true;
								// Reloads the shared favorites list, so init on later detail
								// screens sees this product as a favorite.
								Apps.favoriteGets();
								collect.setImageResource(R.drawable.icon_press_sc);
								Toast.makeText(context, "收藏成功", 2000).show();
							} else {
								// The server's own "err" text is shown to the user as it stands.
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

	private void clearCollect() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_favoriteDel;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);
			json.put("shopid", shopid);
			json.put("productid", productid);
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
						System.out.println("加入收藏：" + response.toString());
						try {
							final JSONObject jsonObject = new JSONObject(
									response.toString());
							if (!jsonObject.has("err")) {
								// Reloads the shared favorites list so the removal is seen by
								// later detail screens.
								Apps.favoriteGets();
								collect.setImageResource(R.drawable.icon_sc);
								Toast.makeText(context, "取消收藏", 2000).show();
								// Set after the icon changes, so the next tap sends an add request
								// again.
								isCollect = false;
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

	private void getProductInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getProductInfo;
		JSONObject json = new JSONObject();
		try {
			json.put("shopid", shopid);
			json.put("productid", productid);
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
						// On failure, product stays null and the header fields keep their layout
						// defaults.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取商品详细信息以及评论统计："
								+ response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());

							if (!jsonObject.has("err")) {
								// The Product is built from the "data" object; getJSONObject
								// throws if that key is missing, and the catch below then skips
								// setData.
								product = Product.createFromJson(jsonObject
										.getJSONObject("data"));
								setData();
							} else {
								Toast.makeText(context,
										jsonObject.getString("err"), 2000)
										.show();
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
				});
	}

	private void getProductComments() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getProductComments;
		JSONObject json = new JSONObject();
		try {
			json.put("shopid", shopid);
			json.put("productid", productid);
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
						// The dialog is closed on both failure and success, so it does not stay on
						// screen when the comment list can't load.
						if (myDialog != null)
							myDialog.dismiss();
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (myDialog != null)
							myDialog.dismiss();
						System.out.println("获取查询评论列表：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// Each comment is appended to mList, which starts empty and is
								// loaded only once from onCreate, so entries are not duplicated.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Comments comment = Comments
											.createFromJson(object);
									mList.add(comment);
								}
								adapter.notifyDataSetChanged();
								// The count label shows the number of comments received, e.g.
								// three entries give "3人评论".
								textView9.setText(mList.size() + "人评论");
								// The list's height is recomputed from its rows by the Apps helper
								// after the new data is in place.
								Apps.setListViewHeightBasedOnChildren(listView);
							} else {
								Toast.makeText(context,
										jsonObject.getString("err"), 2000)
										.show();
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
				});
	}
}
