/*
 * Shows a list of Order objects as item_order rows, each with a nested ListView of that order's
 * products backed by AllOrderProductAdapter. getView fills the row's text, sets visibility from
 * the order's status and attaches three click paths. Tapping unknow on a status-0 order calls
 * createPayment. Tapping a product row opens ProductDetails with that product's shop and product
 * ids. Tapping details1 puts the order in the static Apps.order and starts WaitToPay.
 * createPayment posts user id, order id and type as JSON, then passes the reply's "payInfo" to
 * AllOrder.pay or shows its "err" text as a toast.
 */
package com.galnovel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.application.Apps;
import com.galnovel.bean.Order;
import com.galnovel.chubang.AllOrder;
import com.galnovel.chubang.ProductDetails;
import com.galnovel.chubang.R;
import com.galnovel.chubang.WaitToPay;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderAdapter extends BaseAdapter{
	
	private List<Order> mList;
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; nothing reads it
	 * between calls.
	 */
	private ViewHolder holder = null;
	private FinalBitmap fb;
	/**
	 * Holds the payInfo of the most recent successful createPayment reply; each later success
	 * overwrites it.
	 */
	private String orderInfo;
	
	public AllOrderAdapter(Context context, List<Order> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// The caller's list is kept by reference, not copied, so edits to it show after the
		// adapter is told the data changed.
		mList = list;
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the list position, not the order's own id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and searched for child views; a recycled row reuses the
		// holder in its tag, so every value below must be set again or the previous order's data
		// stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.cancle = (TextView) convertView.findViewById(R.id.cancle);
			holder.unknow = (TextView) convertView.findViewById(R.id.unknow);
			holder.listView = (ListView) convertView.findViewById(R.id.listView);
			holder.details1 = (LinearLayout) convertView.findViewById(R.id.details1);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.order_pro_number = (TextView) convertView.findViewById(R.id.order_pro_number);
			holder.order_pro_price = (TextView) convertView.findViewById(R.id.order_pro_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fb.display(holder.imageView1, mList.get(position).logo);
		holder.textView1.setText(mList.get(position).name);
		// Counts the order's product entries, e.g. a list of 3 gives 共3件商品; a null list throws
		// here.
		holder.order_pro_number.setText("共"+mList.get(position).list.size()+"件商品");
		holder.order_pro_price.setText("￥"+mList.get(position).total_price);
		holder.state.setText(mList.get(position).text1);
		holder.unknow.setText(mList.get(position).text2);
		// Status 0 shows the cancle view, and statuses 1 and 2 hide unknow. Any other value keeps
		// the layout's visibility, which a recycled row first gets back.
		holder.cancle.setVisibility(View.GONE);
		holder.unknow.setVisibility(View.VISIBLE);
		switch (mList.get(position).status) {
		case 0:
			holder.cancle.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.unknow.setVisibility(View.GONE);
			break;
		case 2:
			holder.unknow.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A new listener replaces the old one on each bind. It captures position and reads the
		// status again at click time, so only an order whose status is still 0 then calls
		// createPayment, always with type "1".
		holder.unknow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (mList.get(position).status) {
				case 0:
					createPayment(mList.get(position).id, "1");
					break;
				default:
					break;
				}
				
			}
		});
		// A fresh product adapter is built on every bind; the nested list's height is set only
		// after the adapter is attached, so it is based on this order's products.
		AllOrderProductAdapter adapter = new AllOrderProductAdapter(mContext, mList.get(position).list);
		holder.listView.setAdapter(adapter);
		Apps.setListViewHeightBasedOnChildren(holder.listView);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int itemPosition,
					long id) {
				Intent intent = new Intent(mContext, ProductDetails.class);
				// position picks the order in mList, and itemPosition picks the product inside
				// that order's own list.
				intent.putExtra("shopid", mList.get(position).list.get(itemPosition).shop_id);
				intent.putExtra("productid", mList.get(position).list.get(itemPosition).product_id);
				mContext.startActivity(intent);
			}
		});
		holder.details1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent carries no extras; WaitToPay gets the order only through the static
				// Apps.order, which is set just before the activity starts.
				Apps.order = mList.get(position);
				Intent intent = new Intent(mContext, WaitToPay.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView cancle;
		TextView delete;
		TextView state;
		TextView unknow;
		ListView listView;
		LinearLayout details1;
		ImageView imageView1;
		TextView textView1;
		TextView order_pro_number;
		TextView order_pro_price;
	}
	
	/**
	 * Builds the JSON body from Apps.user.id, orderid and type, so Apps.user must be set before a
	 * click reaches here. A JSONException while building is only printed, and the request is still
	 * sent.
	 */
	private void createPayment(String orderid,String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_createPayment;
		JSONObject  json = new JSONObject();
		try {
			json.put("userid", Apps.user.id);	//用户ID
			json.put("orderid", orderid);			//订单ID
			json.put("type", type);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			// If the encoding fails, stringEntity stays null and is still passed to client.post.
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//post
		client.post(mContext, url, stringEntity, "application/json", new JsonHttpResponseHandler(){

			// Failures only reach the library's default handling; the user sees nothing.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@SuppressLint("ShowToast") @Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					
					// Any reply holding an "err" key is treated as a refusal and its text is
					// toasted. Otherwise "payInfo" must be present, or getString throws a
					// JSONException that is only printed.
					if (!jsonObject.has("err")) {
						orderInfo = jsonObject.getString("payInfo");
						System.out.println("orderInfo==="+orderInfo);
						// Only the payInfo string is handed over; AllOrder.pay is static and
						// receives no row or order reference.
						AllOrder.pay(orderInfo);
					}else {
						Toast.makeText(mContext, jsonObject.getString("err"), 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
