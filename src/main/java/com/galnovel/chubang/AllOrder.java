/*
 * Loads the signed-in user's orders, lists them, sorts them by status into MyOrder's three static
 * lists, and runs Alipay payments. getOrderList posts the user id, turns each data entry into an
 * Order, sets up AllOrderAdapter and then calls setData. pay is static so that other classes can
 * start a payment. It relies on the static activity and context set in onCreate, and the result
 * comes back through the static mHandler, which shows a toast.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.AllOrderAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Order;
import com.galnovel.utils.PayResult;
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

@SuppressLint("HandlerLeak")
public class AllOrder extends FinalActivity {
	/**
	 * Static so that the static mHandler and pay can reach the screen. They hold whichever
	 * AllOrder instance was created last.
	 */
	private static Context context;
	private static Activity activity;
	/**
	 * Filled only by getOrderList and shared between the adapter and setData.
	 */
	private List<Order> mList;

	@ViewInject(id = R.id.listView)
	ListView listView;
	private AllOrderAdapter adapter;
	// 支付宝支付业务
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj holds the raw string from PayTask.pay. PayResult exposes its status
				// code, and that code alone decides the toast.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allorder);
		activity = this;
		context = this;
		mList = new ArrayList<Order>();
		init();
		// mList must exist before getOrderList runs, because its callback adds to it.
		getOrderList();
	}

	private void init() {

	}

	// 查询我的订单
	private void getOrderList() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getOrderList;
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
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {
					// No message is shown on failure, and the list stays empty.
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
						System.out.println("查询我的订单：" + response.toString());

						try {
							JSONObject json = new JSONObject(
									response.toString());

							if (!json.has("err")) {
								JSONArray data = json.getJSONArray("data");
								// Each entry of data becomes one Order, kept in array order. An
								// empty array still gets an adapter, so the list shows as empty.
								if (data.length() > 0) {
									for (int j = 0; j < data.length(); j++) {
										Order order = Order
												.createFromJson(data
														.getJSONObject(j));
										mList.add(order);
									}
								}
								adapter = new AllOrderAdapter(context, mList);
								listView.setAdapter(adapter);
								
								// This must run after mList is filled, since it sorts that list's
								// orders into MyOrder's lists.
								setData();
								
							} else {
								Toast.makeText(context, json.getString("err"),
										2000).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	// 按状态把订单分到 MyOrder 的各个列表
	private void setData() {
		// Status 0 goes to list1, 1 and 2 go to list2, 3 and 4 go to list3, and any other status
		// is skipped. For example, statuses [0, 2, 4, 7] put one order in each list and drop the
		// last. Orders are appended, so MyOrder's lists keep what they already held.
		for (int i = 0; i < mList.size(); i++) {
			switch (mList.get(i).status) {
			case 0:
				MyOrder.list1.add(mList.get(i));
				break;
			case 1:
				MyOrder.list2.add(mList.get(i));
				break;
			case 2:
				MyOrder.list2.add(mList.get(i));
				break;
			case 3:
				MyOrder.list3.add(mList.get(i));
				break;
			case 4:
				MyOrder.list3.add(mList.get(i));
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Requires that an AllOrder has been created, since PayTask is built from the static activity.
	 */
	public static void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result goes back through mHandler, whose handleMessage shows the toast,
				// because this worker thread cannot touch the UI.
				mHandler.sendMessage(msg);
			}
		};

		// alipay.pay does not return until the payment ends, so the runnable runs on its own
		// thread instead of the caller's.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
