/*
 * Shows a pending-payment order taken from the shared Apps.order. init reads that order and binds
 * its product list to a list view sized to fit all rows, then setData fills the receiver and price
 * fields from the same order, so init must run first. onDestroy clears Apps.order unless the page
 * is only being recreated for a configuration change.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.AllOrderProductAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Order;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待付款状态页面
 * 
 */
public class WaitToPay extends FinalActivity {
	/**
	 * Replaced by the order's own list in init, so the count in setData is order.list's size.
	 */
	private List<Product> mList;
	private AllOrderProductAdapter adapter;
	// 返回
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	private Order order;
	// 所有商品
	@ViewInject(id = R.id.listView)
	ListView listView;
	// 收货人姓名
	@ViewInject(id = R.id.textView2)
	TextView name;
	// 收货人电话
	@ViewInject(id = R.id.textView3)
	TextView phone;
	// 收货人地址
	@ViewInject(id = R.id.textView4)
	TextView address;
	// 商品数量
	@ViewInject(id = R.id.number)
	TextView number;
	/**
	 * Shows the order's text2 field.
	 */
	@ViewInject(id = R.id.unknow)
	TextView unknow;
	// 商品
	@ViewInject(id = R.id.pro_price)
	TextView pro_price;
	// 订单总价
	@ViewInject(id = R.id.price)
	TextView price;
	// 配送费用
	@ViewInject(id = R.id.addprice)
	TextView addprice;
	// 实付：
	@ViewInject(id = R.id.all_price)
	TextView all_price;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waittopay);
		context = this;
		// This empty list is overwritten when init assigns order.list.
		mList = new ArrayList<Product>();
		init();
		setData();
	}

	// 配置数据
	private void setData() {
		name.setText(order.receiver_name);
		phone.setText(order.receiver_phone);
		address.setText(order.receiver_address);
		// Counts list rows, not summed quantities.
		number.setText("共" + mList.size() + "件商品");
		// Order total, item price and paid amount all show total_price; the delivery charge is
		// displayed on its own and not added here.
		price.setText("￥" + order.total_price);
		pro_price.setText("￥" + order.total_price);
		addprice.setText("￥" + order.deliver_charge);
		all_price.setText("￥" + order.total_price);
		unknow.setText(order.text2);
	}
	// 返回
	public void left(View v) {
		finish();
	}
	private void init() {
		// Apps.order has to be set before this page starts. A null value fails here or in
		// setData().
		order = Apps.order;
		mList = order.list;
		adapter = new AllOrderProductAdapter(context, mList);
		listView.setAdapter(adapter);
		// Called after setAdapter so there are rows to measure when sizing the list inside its
		// scrolling page.
		Apps.setListViewHeightBasedOnChildren(listView);
	}

	// 获取订单详情
	private void getOrderInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getOrderInfo;
		JSONObject json = new JSONObject();
		try {
			json.put("orderid", ""); 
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
						System.out.println("查询订单内容：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response.toString());
							// A response without "msg" throws JSONException, which is caught and
							// only printed.
							Toast.makeText(context,	jsonObject.getString("msg"), 2000).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	protected void onDestroy() {
		// Clears the shared order so a later page cannot pick up this one, but keeps it while the
		// page is being recreated after a configuration change, because the new instance reads it
		// again in init.
		super.onDestroy();
		// Clears the shared order so that a later page cannot pick up this one. A page made again
		// after a configuration change still needs it.
		if (!isChangingConfigurations()) {
			Apps.order = null;
		}
	}
}
