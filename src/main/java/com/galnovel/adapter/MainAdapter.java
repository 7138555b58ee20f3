/*
 * Shows ShopBean items as item_mainpage rows: the logo through the shared ImageLoader, the name
 * followed by its description in parentheses, a fixed sales text, and the distance in m or km. The
 * static GetDistance computes the great-circle distance between two latitude/longitude points and
 * returns it as an m or km string. getView does not call it; it formats the distance string
 * already stored on each bean.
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
import com.galnovel.bean.ShopBean;
import com.galnovel.chubang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MainAdapter extends BaseAdapter{

	/**
	 * Radius in kilometres, so s in GetDistance comes out in km.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	private List<ShopBean> mList;
	private Context mContext;
	private LayoutInflater mInflater = null;
	private ViewHolder holder = null;
	private FinalBitmap fb;
	
	public MainAdapter(Context context, List<ShopBean> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		fb = FinalBitmap.create(context);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mainpage, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.star1 = (ImageView) convertView.findViewById(R.id.imageView3);
			holder.star2 = (ImageView) convertView.findViewById(R.id.imageView4);
			holder.star3 = (ImageView) convertView.findViewById(R.id.imageView5);
			holder.star4 = (ImageView) convertView.findViewById(R.id.imageView6);
			holder.star5 = (ImageView) convertView.findViewById(R.id.imageView7);
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.sales = (TextView) convertView.findViewById(R.id.textView3);
			holder.distance = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mList.get(position).logo, holder.logo);
		holder.name.setText(mList.get(position).name+"("+mList.get(position).description+")");
		holder.sales.setText("暂无");
		// The stored distance is read as metres and parsed twice. Above 1000 it is shown in km as
		// a float, e.g. "2500" gives 2.5km, while exactly "1000" stays "1000m". A non-numeric
		// string throws NumberFormatException.
		if (Double.parseDouble(mList.get(position).distance) > 1000 ) {
			float a = (float) (Double.parseDouble(mList.get(position).distance)/1000);
			holder.distance.setText(a+"km");
		}else {
			holder.distance.setText(mList.get(position).distance+"m");
		}
		
		return convertView;
	}
	
	/**
	 * Degrees to radians, e.g. 180 gives π.
	 */
	private static double rad(double d){
	       return d * Math.PI / 180.0;
	     }

	/**
	 * 根据两点间经纬度坐标（double值），计算两点间距离，
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return 距离：不足1km时单位为m，否则为km
	 */
	
	public static String GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		String result = "";
		long distance;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle before it is scaled by the radius.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		System.out.println("距离==="+s);

		// Both divisions are long integer divisions, so this tests for whole kilometres. For s =
		// 0.4567: round(4567)/10000 = 0, and the metre branch gives round(456700)/1000 = 456,
		// "456m". For s = 2.71: round(27100)/10000 = 2, giving "2km" with the fraction dropped.
		// For s = 0.99996, round gives 10000, so the result is "1km".
		if (Math.round(s * 10000) / 10000 < 1) {
			distance = Math.round(s * 1000000) / 1000;

			result = distance + "m";
		} else {
			distance = Math.round(s * 10000) / 10000;

			result = distance + "km";
		}

		return result;// 返回距离
	}
	
	/**
	 * Child views of one row, kept as that row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView logo;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
		TextView name;
		TextView sales;
		TextView distance;
	}
	
}
