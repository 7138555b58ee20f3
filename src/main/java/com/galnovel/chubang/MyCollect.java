/*
 * Shows the collected products held in Apps.collectList, each with its first image, name and
 * price. The inner CollectAdapter reads that shared list directly and rebinds every row on each
 * call. onResume refreshes the list so it matches the current contents. Tapping a row opens
 * ProductDetails with the product's shop_id and product_id.
 */
package com.galnovel.chubang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的收藏：Apps.collectList
 */
public class MyCollect extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(id = R.id.listView)
	ListView listView;
	private Context context;
	/**
	 * Has no list of its own; every method reads Apps.collectList, so positions always refer to
	 * that shared list.
	 */
	private CollectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollect);
		context = this;
		adapter = new CollectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ProductDetails.class);
				// ProductDetails needs both ids, passed as the extras shopid and productid.
				intent.putExtra("shopid", Apps.collectList.get(position).shop_id);
				intent.putExtra("productid", Apps.collectList.get(position).product_id);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return to this screen, so changes made to collectList while another
		// screen was on top show up here.
		adapter.notifyDataSetChanged();
	}

	public void left(View v) {
		finish();
	}

	/**
	 * Has no ViewHolder, so each bind calls findViewById again on the row.
	 */
	private class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Apps.collectList.size();
		}

		@Override
		public Object getItem(int position) {
			return Apps.collectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; a recycled row is refilled below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
			}
			// images is comma separated and split(",")[0] takes the first entry, e.g.
			// "a.jpg,b.jpg" gives "a.jpg", and a string with no comma is used whole.
			Product product = Apps.collectList.get(position);
			// 多张图片时只显示第一张
			ImageLoader.getInstance().displayImage(product.images.split(",")[0],
					(ImageView) convertView.findViewById(R.id.imageView1));
			((TextView) convertView.findViewById(R.id.textView1)).setText(product.name);
			((TextView) convertView.findViewById(R.id.textView2)).setText("￥" + product.price);
			return convertView;
		}
	}
}
