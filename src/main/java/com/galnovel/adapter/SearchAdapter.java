/*
 * Binds search results to item_second rows with each product's name, price and first image. Row
 * views are looked up once per inflated row and reused from a ViewHolder tag. The images string is
 * split by StringUtils.convertStrToArray, and only its entry 0 goes to the shared ImageLoader.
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
 * Lists search results in item_second rows: the first image, the name and the price.
 */
public class SearchAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	private List<Product> mList;

	/**
	 * Holds the caller's list, so new results show after notifyDataSetChanged.
	 */
	public SearchAdapter(Context context, List<Product> mList) {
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
		// The position serves as the id, so ids change when results before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row pays for findViewById; a recycled row gets its cached views
		// from the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_second, null);
			holder = new ViewHolder();
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.productName.setText(mList.get(position).name);
		// The price is shown with a yuan sign prefix, e.g. 30 becomes "￥30".
		holder.price.setText("￥" + mList.get(position).price);
		// 多张图片时只显示第一张
		String[] images = StringUtils.convertStrToArray(mList.get(position).images);
		ImageLoader.getInstance().displayImage(images[0], holder.imageView2);
		return convertView;
	}

	class ViewHolder {
		TextView productName, price;
		ImageView imageView2;
	}
}
