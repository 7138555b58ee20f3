/*
 * Fills item_second rows from a list of ShopProduct, showing the name, current price, unit and
 * amount, and the old price with a strike-through. Only the first comma-separated entry in images
 * is loaded, using the shared ImageLoader instance. Rows are recycled through a ViewHolder kept in
 * the view's tag, and no click handling is attached.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovel.bean.ShopProduct;
import com.galnovel.chubang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ScondListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Replaced on each getView call; it is only valid for the row currently being bound.
	 */
	private ViewHolder holder = null;
	private Context mContext;
	private List<ShopProduct> mList;
	private FinalBitmap fb;

	public ScondListAdapter(Context context, List<ShopProduct> mList) {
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
		// The id equals the position, so it is not tied to a particular product.
		return position;  //获取指定行对应的ID
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// New rows are inflated and their views cached in the tag; recycled rows reuse that
		// holder.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_second, null);
			holder = new ViewHolder();
			
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);	
			holder.textView5 = (TextView) convertView.findViewById(R.id.textView5);	
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Prefixes the old price with ￥ before it is struck through.
		holder.oldprice.setText("￥"+mList.get(position).price_old);
		// Adds strike-through to the flags the paint already has.
		holder.oldprice.setPaintFlags(holder.oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		holder.productName.setText(mList.get(position).name);
		holder.price.setText("￥"+mList.get(position).price);
		
		// 多张图片时只显示第一张
		if(mList.get(position).images.contains(",")){
        	String[] images = mList.get(position).images.split(",");
        	ImageLoader.getInstance().displayImage(images[0], holder.imageView2);
        }else{
        	// A value without a comma is used whole as the image URL.
        	ImageLoader.getInstance().displayImage(mList.get(position).images, holder.imageView2);

        }
		
		holder.textView2.setText(mList.get(position).unit);		
		holder.textView5.setText(mList.get(position).amount);

		
		return convertView;
	}

	class ViewHolder {
		TextView kucun,oldprice,textView1,textView2,price,productName,textView5;
		ImageView imageView2;
	}

}
