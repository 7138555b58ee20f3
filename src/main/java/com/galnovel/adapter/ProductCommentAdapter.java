/*
 * Binds a list of Comments to item_comment rows, filling three text views from judge_user,
 * judge_time and judge_comment. A recycled row's views are found once and then reused through a
 * ViewHolder tag.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovel.bean.Comments;
import com.galnovel.chubang.R;

import java.util.List;

/**
 * Lists a product's comments in item_comment rows: the user, the time and the comment.
 */
public class ProductCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	private List<Comments> mList;

	/**
	 * Holds the caller's list reference, so new comments appear once notifyDataSetChanged is
	 * called.
	 */
	public ProductCommentAdapter(Context context, List<Comments> mList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Looks the views up only when inflating a new row; recycled rows read them back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			// The layout's generic ids map in order: textView1 is the user, textView2 the time,
			// textView3 the comment text.
			holder.user = (TextView) convertView.findViewById(R.id.textView1);
			holder.time = (TextView) convertView.findViewById(R.id.textView2);
			holder.comment = (TextView) convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.user.setText(mList.get(position).judge_user);
		// The time string is shown exactly as the bean holds it, with no parsing or formatting.
		holder.time.setText(mList.get(position).judge_time);
		holder.comment.setText(mList.get(position).judge_comment);
		return convertView;
	}

	class ViewHolder {
		TextView user, time, comment;
	}
}
