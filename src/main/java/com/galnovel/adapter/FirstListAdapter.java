/*
 * Binds a list of ShopClassifyMain entries to item_first rows that show only each entry's name,
 * reusing a recycled row's TextView through a ViewHolder kept as the row's tag.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovel.bean.ShopClassifyMain;
import com.galnovel.chubang.R;

import java.util.List;

/**
 * Lists a shop's categories in item_first rows, one name each.
 */
public class FirstListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	private List<ShopClassifyMain> mList;

	/**
	 * Holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
	 */
	public FirstListAdapter(Context context, List<ShopClassifyMain> mList) {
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
		// The id is just the position, so it shifts when entries before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate and cache the TextView only when no recycled row is offered; otherwise reuse the
		// cached one from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_first, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).name);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
