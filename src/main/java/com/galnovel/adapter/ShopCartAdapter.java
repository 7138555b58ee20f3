/*
 * Binds each cart Product to an item_shopcart row showing the struck-through old price, quantity,
 * name, price, unit and first image. The selection marker is visible only while the static
 * ShopCart.isEdit is true, and its drawable follows the product's ischocked flag. The add and
 * reduce buttons call ShopCart.cartAdd or cartDel and change the quantity string in
 * Apps.shopCartList at the same position, then call notifyDataSetChanged so the list rebinds.
 * Quantities are kept as decimal strings and parsed on every click.
 */
package com.galnovel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;
import com.galnovel.chubang.R;
import com.galnovel.chubang.ShopCart;
import com.galnovel.utils.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 购物车适配器
 *
 */
public class ShopCartAdapter extends BaseAdapter {

	/**
	 * Declared list of checked flags; getView reads each product's own ischocked instead.
	 */
	private List<Boolean> ischock;
	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	private Context mContext;
	private List<Product> mList;
	private FinalBitmap fb;
	/**
	 * Stored from the constructor, while getView decides marker visibility from ShopCart.isEdit.
	 */
	private Boolean isEdit;

	public ShopCartAdapter(Context context, List<Product> mList, Boolean isEdit) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mList = mList;
		this.isEdit = isEdit;
		fb = FinalBitmap.create(context);

	}

	private ShoppingCartListener shoppingCartListener;

	public void setShoppingCartListener(
			ShoppingCartListener shoppingCartListener) {
		this.shoppingCartListener = shoppingCartListener;
	}

	/**
	 * Single-callback interface registered through setShoppingCartListener.
	 */
	public interface ShoppingCartListener {
		public void onCheckedChanged();
	}

	@Override
	public int getCount() {
		return mList.size();// 数据集合的数目
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position); // 获取数据集中与指定索引对应的数据项
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it shifts when an earlier item is removed.
		return position; // 获取指定行对应的ID
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// Inflation and view lookup happen only for new rows; recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shopcart, null);
			holder = new ViewHolder();
			holder.oldprice = (TextView) convertView
					.findViewById(R.id.oldprice);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.textView3 = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.imageView2);

			holder.add = (ImageView) convertView.findViewById(R.id.add);
			holder.reduce = (ImageView) convertView.findViewById(R.id.reduce);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.oldprice.setText("￥" + mList.get(position).price_old);
		holder.number.setText(mList.get(position).number);
		// Copies the product's selected flag into the holder for this bind.
		holder.item = mList.get(position).ischocked;

		holder.oldprice.setPaintFlags(holder.oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// The marker's visibility is recomputed on every bind, so toggling ShopCart.isEdit takes
		// effect after the list rebinds.
		if (ShopCart.isEdit) {
			holder.imageView1.setVisibility(View.VISIBLE);
		} else {
			holder.imageView1.setVisibility(View.GONE);
		}
		
		if (mList.get(position).ischocked) {
			holder.imageView1.setImageResource(R.drawable.press);
		} else {
			holder.imageView1.setImageResource(R.drawable.yuan);
		}

		// Only the first element of the converted array is shown, so the array must hold at least
		// one entry.
		String[] strArray = StringUtils.convertStrToArray(mList.get(position).images);
		ImageLoader.getInstance().displayImage(strArray[0], holder.imageView2);

		holder.textView1.setText(mList.get(position).name);
		holder.textView3.setText("￥" + mList.get(position).price);
		holder.textView2.setText(mList.get(position).unit);

		holder.add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("增加 111111-------------------");

				// The server-side add is requested before the local count is changed.
				ShopCart.cartAdd(mList.get(position).shop_id, mList.get(position).product_id);

				// The count is a decimal string: "2" is parsed, incremented and stored back as
				// "3". A non-numeric value throws NumberFormatException.
				Apps.shopCartList.get(position).number = "" + (Integer.parseInt(Apps.shopCartList.get(position).number) + 1);

				notifyDataSetChanged();
			}

		});

		holder.reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("减少1111111-------------------");
				// If the count is above 1, it is decremented; if it is exactly 1, the entry is
				// removed; at 0 or below, nothing happens.
				if (Integer.parseInt(Apps.shopCartList.get(position).number) > 1) {

					ShopCart.cartDel(mList.get(position).shop_id, mList.get(position).product_id, "1");

					// For example, "3" becomes "2" after cartDel asks the server to remove one
					// unit.
					Apps.shopCartList.get(position).number = ""
							+ (Integer.parseInt(Apps.shopCartList.get(position).number) - 1);

					notifyDataSetChanged();
				} else if (Integer.parseInt(Apps.shopCartList.get(position).number) == 1) {

					// 数量为1时再减少则从购物车移除
					ShopCart.cartDel(mList.get(position).shop_id, mList.get(position).product_id, "1");
					
					// Removing an entry shifts later entries down one position; their rows pick up
					// the new positions only after the rebind triggered below.
					Apps.shopCartList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView oldprice, textView1, textView2, number, textView3;
		ImageView imageView1, imageView2, add, reduce;
		Boolean item;
	}

}
