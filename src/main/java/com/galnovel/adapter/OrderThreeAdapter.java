/*
 * Binds each Order in the list to an item_order row showing its logo, name, product count, total
 * price and two status texts, plus a nested ListView of the order's products filled by
 * AllOrderProductAdapter. Row views are recycled through a ViewHolder stored in the view's tag, so
 * visibility and listeners are set again on every bind. The order's status picks which buttons
 * show. For status 0 the bottom button calls createPayment, whose JSON reply either passes payInfo
 * to AllOrder.pay or shows the server's err text in a toast. Tapping a product opens
 * ProductDetails, and tapping the order body stores the order in Apps.order and opens WaitToPay.
 */
package com.galnovel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 订单适配器
 *
 */
public class OrderThreeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Holder of the row being bound right now; getView overwrites it on each call, so it only
	 * reflects the last bound row.
	 */
	private ViewHolder holder = null;
	private Context mContext;
	/**
	 * Stores the caller's list reference, so getCount and getView read whatever the caller's list
	 * holds when they run.
	 */
	private List<Order> mList;
	private FinalBitmap fb;
	
	public OrderThreeAdapter(Context context, List<Order> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = mList;
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return mList.size();//数据集合的数目
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);  //获取数据集中与指定索引对应的数据项
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an order's id changes when orders before it are
		// inserted or removed.
		return position;  //获取指定行对应的ID
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// Views are inflated and looked up only when no recycled row is given; otherwise the
		// holder saved in the tag is reused.
		if(convertView==null){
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
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		fb.display(holder.imageView1, mList.get(position).logo);
		holder.textView1.setText(mList.get(position).name);
		// The count is the size of the order's product list; for example, 3 products give "共3件商品".
		// The list must not be null.
		holder.order_pro_number.setText("共"+mList.get(position).list.size()+"件商品");
		holder.order_pro_price.setText("￥"+mList.get(position).total_price);
		holder.state.setText(mList.get(position).text1);
		holder.unknow.setText(mList.get(position).text2);
		
		
		//订单状态 0-待付款
		// A recycled row first gets the layout's visibility back.
		holder.cancle.setVisibility(View.GONE);
		holder.unknow.setVisibility(View.VISIBLE);
		// Status 0 shows the cancel text, 1 and 2 hide the bottom button, and any other value
		// keeps the reset state with cancel hidden and the bottom button visible.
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
		
		// 订单底下按钮
		holder.unknow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is read when the click happens, not when the row was bound; only
				// status 0 starts a payment, and "1" is sent as the type.
				switch (mList.get(position).status) {
				case 0:
					createPayment(mList.get(position).id, "1");
					break;

				default:
					break;
				}
				
			}
		});
		
		
		
		//单个订单中的商品列表
		AllOrderProductAdapter adapter = new AllOrderProductAdapter(mContext, mList.get(position).list);
		// The height helper runs after setAdapter so that it sees this order's products rather
		// than the rows of the previous bind.
		holder.listView.setAdapter(adapter);
		Apps.setListViewHeightBasedOnChildren(holder.listView);
		
		// 订单中的商品
		holder.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				Intent intent = new Intent(mContext, ProductDetails.class);
				// The captured position picks the order, and itemPosition picks the product inside
				// that order's list.
				intent.putExtra("shopid", mList.get(position).list.get(itemPosition).shop_id);
				intent.putExtra("productid", mList.get(position).list.get(itemPosition).product_id);

				mContext.startActivity(intent);
			}
		});
		
		// 整个订单  进入等待清算界面
		holder.details1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order reaches WaitToPay through the static Apps.order instead of the intent,
				// so it must be set before startActivity.
				Apps.order = mList.get(position);
				Intent intent = new Intent(mContext, WaitToPay.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		TextView delete,state,cancle,unknow;
		ListView listView;
		LinearLayout details1;
		ImageView imageView1;
		TextView textView1,order_pro_number,order_pro_price;
	}
	
	/**
	 * Holds the payInfo from the most recent successful reply; each new reply overwrites it.
	 */
	private String orderInfo;

	// 这里没有传支付方法  只传了类型 和 订单id 
	private void createPayment(String orderid, String type) {
		// The body is {userid, orderid, type}, and Apps.user must be set before this runs, or
		// reading its id throws.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_createPayment;

		JSONObject json = new JSONObject();
		try {

			json.put("userid", Apps.user.id);
			json.put("orderid", orderid);
			json.put("type", type);

			System.out.println(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If building the entity throws, stringEntity stays null and is handed to post as is.
		StringEntity stringEntity = null;

		HttpPost httppost = new HttpPost(url);

		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Sends the JSON as application/json; the callbacks below run later, after createPayment
		// has already returned.
		client.post(mContext, url, stringEntity, "application/json", new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failures only reach the base handler; the user gets no message.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			    
			}

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// A reply without "err" must carry "payInfo"; if it is missing, getString
					// throws and the catch below only prints the trace.
					JSONObject jsonObject = new JSONObject(response.toString());

					if (!jsonObject.has("err")) {
						orderInfo = jsonObject.getString("payInfo");

						System.out.println("orderInfo===" + orderInfo);

						AllOrder.pay(orderInfo);

					} else {
						// The server's err string is shown as the toast text.
						Toast.makeText(mContext,
								jsonObject.getString("err"), 2000).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}
	
	
	
}
