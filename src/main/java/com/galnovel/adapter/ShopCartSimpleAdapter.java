/*
 * Binds each cart Product to a reused row view showing image, name, unit, price, struck-through
 * old price, quantity and a check indicator. Tapping a row flips the check state kept on its
 * ViewHolder and reports the position and new state through ShoppingCartListener. The add and
 * reduce buttons call ShopCartSimple's static cart methods, change the quantity in the shared
 * Apps.shopCartList at the same position, then re-bind all rows. The context passed in must be a
 * ShopCartSimple, because getView casts it to read the edit flag.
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
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;
import com.galnovel.chubang.R;
import com.galnovel.chubang.ShopCartSimple;
import com.galnovel.utils.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShopCartSimpleAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Holds the last holder that getView bound; the click handler reads its holder from the
	 * clicked view's tag instead.
	 */
	private ViewHolder holder = null;
	private List<Product> mList;
	private List<Boolean> ischock;
	private Boolean isEdit;
	private ShoppingCartListener shoppingCartListener;
	private FinalBitmap fb;
	
	/**
	 * The given list is kept by reference, not copied, so the row count and content follow later
	 * changes to it once notifyDataSetChanged is called.
	 */
	public ShopCartSimpleAdapter(Context context,List<Product> list,Boolean isEdit) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		this.isEdit = isEdit;
		fb = FinalBitmap.create(context);
	}
	
	/**
	 * Called after a row tap with the row position and its new check state.
	 */
	public interface ShoppingCartListener {
		void onCheckedChanged(int position, boolean isChecked);
	}

	public void setShoppingCartListener(ShoppingCartListener listener) {
		this.shoppingCartListener = listener;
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

	/**
	 * A single listener is shared by all rows. It finds its row through the ViewHolder stored as
	 * the view's tag, whose position is refreshed on every bind.
	 */
	View.OnClickListener itemCheckListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// Only the holder's flag changes here, not the Product's ischocked field. The next
			// bind shows the Product value again unless the listener updates it.
			holder.item = !holder.item;
			markItemSelection(holder.item, holder.imageView1);
			if (shoppingCartListener != null) {
				shoppingCartListener.onCheckedChanged(holder.position, holder.item);
			}
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child lookups are inflated and cached only when no recycled view is offered; a recycled
		// view brings its holder through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shopcart, null);
			holder = new ViewHolder();
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			holder.imageView1= (ImageView) convertView .findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView) convertView .findViewById(R.id.imageView2);
			holder.add = (ImageView) convertView.findViewById(R.id.add);
			holder.reduce = (ImageView) convertView.findViewById(R.id.reduce);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.oldprice.setText("￥"+mList.get(position).price_old);
		holder.number.setText(mList.get(position).number);
		// Holder state is reset from the Product on every bind, because a recycled view may still
		// carry another row's values.
		holder.item = mList.get(position).ischocked;
		holder.position = position;
		
		convertView.setOnClickListener(itemCheckListener);
		// OR-ing sets the strike-through flag without clearing the other paint flags already on
		// the view.
		holder.oldprice.setPaintFlags(holder.oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The edit flag is read from the hosting activity on each bind. Changing it there and
		// calling notifyDataSetChanged shows or hides the check indicators.
		if (((ShopCartSimple) mContext).getIsEdit()) {
			holder.imageView1.setVisibility(View.VISIBLE);
		}else {
			holder.imageView1.setVisibility(View.GONE);
		}
		if(mList.get(position).ischocked){
			holder.imageView1.setImageResource(R.drawable.press);
			}else{
				holder.imageView1.setImageResource(R.drawable.yuan);
		}
		
		// Only the first entry of the split images string is loaded into the thumbnail.
		String[] strArray = StringUtils.convertStrToArray(mList.get(position).images);
		ImageLoader.getInstance().displayImage(strArray[0], holder.imageView2);
		holder.textView1.setText(mList.get(position).name); 
		holder.textView3.setText("￥"+mList.get(position).price); 
		holder.textView2.setText(mList.get(position).unit);
		
		// A new listener is created on each bind so that it captures this row's position.
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("增加-------------------");
				ShopCartSimple.cartAdd(mList.get(position).shop_id, mList.get(position).product_id);
				// The quantity is kept as a decimal string: "3" is parsed, incremented and stored
				// back as "4".
				Apps.shopCartList.get(position).number = Integer.parseInt(Apps.shopCartList.get(position).number)+1+"";
				
				notifyDataSetChanged();
			}
		});
		
		holder.reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("减少-------------------");
				// The reduce button does nothing at a quantity of 1, so the count stays at 1 or
				// more; the server call asks to remove one unit.
				if (Integer.parseInt(Apps.shopCartList.get(position).number)>1) {
					ShopCartSimple.cartDel(mList.get(position).shop_id, mList.get(position).product_id,"1");
					Apps.shopCartList.get(position).number = Integer.parseInt(Apps.shopCartList.get(position).number)-1+"";
					
					notifyDataSetChanged();
				}
			}
		});
		
		
		return convertView;
	}

	/**
	 * Sets the checked or unchecked drawable, using the same choice as getView.
	 */
	private void markItemSelection(Boolean item, ImageView img) {
		if (item) {
			img.setImageResource(R.drawable.press);
		} else {
			img.setImageResource(R.drawable.yuan);
		}
	}
	
	/**
	 * Caches a row's child views plus its current check state and position, for use by
	 * itemCheckListener.
	 */
	class ViewHolder {
		TextView textView1,textView2,number,textView3,oldprice;
		ImageView imageView1,imageView2,add,reduce;
		Boolean item;
		int position;
	}
}
