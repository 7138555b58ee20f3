/*
 * Binds a list of Product beans to item_order_product rows showing each product's name, price,
 * bought count and first image. getView reuses a recycled row's looked-up views through a
 * ViewHolder stored as the row's tag. It splits the product's images string with
 * StringUtils.convertStrToArray and hands entry 0 to the shared ImageLoader.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovel.bean.Product;
import com.galnovel.chubang.R;
import com.galnovel.utils.StringUtils;

import java.util.List;

/**
 * Lists an order's products in item_order_product rows: the first image, the name, the price and
 * the number bought. Used by the order lists, WaitToPay and WriteOrder.
 */
public class AllOrderProductAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder holder = null;
	private List<Product> mList;

	/**
	 * Keeps the caller's list reference, so items the caller adds or removes show up once
	 * notifyDataSetChanged is called.
	 */
	public AllOrderProductAdapter(Context context, List<Product> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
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
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so one is inflated and its four views
		// are cached in a new holder tag; a recycled row skips findViewById by reading that tag
		// back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_product, null);
			holder = new ViewHolder();
			holder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.productName.setText(mList.get(position).name);
		// Price and count get fixed prefixes, e.g. price 12.5 and number 3 show as "￥12.5" and
		// "x3".
		holder.price.setText("￥" + mList.get(position).price);
		holder.number.setText("x" + mList.get(position).number);
		// 多张图片时只显示第一张
		String[] images = StringUtils.convertStrToArray(mList.get(position).images);
		ImageLoader.getInstance().displayImage(images[0], holder.productImg);
		return convertView;
	}

	class ViewHolder {
		ImageView productImg;
		TextView productName, price, number;
	}
}
