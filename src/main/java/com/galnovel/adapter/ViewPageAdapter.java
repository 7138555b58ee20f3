/*
 * Feeds a looping ad carousel: a fixed list of ImageViews is reused across a practically endless
 * page range. Each virtual position is mapped to a real index by modulo. Tapping a page opens
 * WebViewActivity with the url and content of the Ads entry at that index.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovel.bean.Ads;
import com.galnovel.chubang.WebViewActivity;

import java.util.List;
import java.util.Random;

public class ViewPageAdapter extends PagerAdapter {

	private Context mContext;
	private Random rand = new Random();
	private LayoutInflater mInflater = null;
	private List<ImageView> mList;
	private List<Ads> aList;

	public ViewPageAdapter(Context context, List<ImageView> list,List<Ads> aList) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.aList = aList;
		mContext = context;
		
	}

	@Override
	public int getCount() {
		// 返回 Integer.MAX_VALUE，使得此ViewPager可以左右循环滑动
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity check is enough to match
		// them.
		return view == object;
	}

	/**
	 * Removes the same ImageView that instantiateItem added for this position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView(mList
				.get(position % mList.size()));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Position modulo list size picks the real view: with 3 images, page 7 shows index 1. An
		// empty image list would throw on division by zero.
		View view = mList.get(position % mList.size()); 
		// The listener receives the reduced index, so every virtual page that shows this image
		// opens the same ad.
		view.setOnClickListener(new ItemOnClickListener(position % mList.size()));
		((ViewGroup) container).addView(mList.get(position % mList.size()));
		return mList.get(position % mList.size());
	}

	//---------------------------------------页面点击方法----------------------------------------------------------
	public class ItemOnClickListener implements View.OnClickListener {
		private int position;
		public ItemOnClickListener(int position){
		this.position = position;
		}
    	@Override
		public void onClick(View v) {
    		Intent intent = new Intent(mContext, WebViewActivity.class);
			// The index is already below mList.size(), so aList must hold at least as many entries
			// as mList.
			intent.putExtra("url", aList.get(position % mList.size()).url);
			intent.putExtra("content", aList.get(position % mList.size()).content);
			mContext.startActivity(intent);
			
			
		}
		
	}
}
