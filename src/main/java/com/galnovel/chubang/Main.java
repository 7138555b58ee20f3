/*
 * A home screen that starts a location client and, on the first fix, stores coordinates and
 * address in Apps fields, broadcasts an action that its own receiver uses to show that address,
 * and then posts the coordinates to fetch ads and nearby shops. Ads fill a ViewPager with one dot
 * per ad, and shops fill a list whose rows open Shop. Picking an address through request code 10
 * replaces Apps.lat and Apps.lng and fetches both lists again. Between onResume and onPause, a
 * scheduled executor posts to a main-thread Handler every 5 seconds to move the pager forward one
 * page.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.MainAdapter;
import com.galnovel.adapter.ViewPageAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Ads;
import com.galnovel.bean.ShopBean;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends FinalActivity {

	@ViewInject(click = "right", id = R.id.right)
	LinearLayout right;
	@ViewInject(click = "choseaddress", id = R.id.textView2)
	TextView choseadress;
	private Context context;
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(id = R.id.textView4)
	TextView shopNumber;
	@ViewInject(click = "toAllShop", id = R.id.toAllShop)
	LinearLayout toAllShop;
	@ViewInject(id = R.id.textView1)
	TextView address;
	private LinearLayout ll;
	private View view;
	private ListView listView;
	private FinalBitmap fb;
	/**
	 * aList holds the ads from the latest reply; bList is handed to the pager adapter in the same
	 * order as imageViews, either as aList itself or as aList repeated six times.
	 */
	private List<Ads> aList, bList;
	/**
	 * Built only when there are 1 to 6 ads; for other counts it keeps its previous value.
	 */
	private ArrayList<View> dots;
	private View dot_0, dot_1, dot_2, dot_3, dot_4, dot_5;
	/**
	 * Incremented by each timer tick, and set to the chosen page by onPageSelected.
	 */
	private int currentItem;
	// 定时轮播图片，需要在主线程里更新 UI
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			currentItem++;
			viewPager.setCurrentItem(currentItem);
		};
	};
	private ScheduledExecutorService scheduledExecutor;
	public List<String> images = new ArrayList<String>();
	private List<ImageView> imageViews;
	private ViewPager viewPager;
	private ViewPageAdapter viewPageAdapter;
	private MainAdapter adapter;
	/**
	 * The page selected before the current one, so its dot can be reset.
	 */
	private int oldPosition = 0;
	private List<ShopBean> list_shop = new ArrayList<ShopBean>();
	private ProgressDialog myDialog = null;
	private List<String> mList;
	private String addressString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainpage);
		bList = new ArrayList<Ads>();
		aList = new ArrayList<Ads>();
		mList = new ArrayList<String>();
		context = this;
		fb = FinalBitmap.create(context);
		this.init();
		// Only the shop-list callbacks dismiss this dialog; the ads request leaves it alone.
		myDialog = ProgressDialog.show(context, "", "加载中...", true);
		myDialog.setCancelable(true);
		// Registered here and unregistered in onDestroy; it updates the address label when the
		// first location fix is broadcast.
		bls = new br();
		IntentFilter filter1 = new IntentFilter("bo.chi.zhou");
		registerReceiver(bls, filter1);
	}

	private int[] imageIDs;

	// 定位获取经纬度
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	// 定位和周边搜索服务
	private LocationClient mLocationClient;
	/**
	 * Stays false until the first non-null fix; once true, later periodic fixes are ignored.
	 */
	private boolean isFirstIn = false;
	public GeofenceClient mGeofenceClient;
	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		unregisterReceiver(bls);
		super.onDestroy();
	}
	private Double Latitude;
	private Double Longitude;
	// 获取广告
	private void getAds() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getAds;
		JSONObject json = new JSONObject();
		try {
			// Reads Apps.lng and Apps.lat at call time, whether they came from the first fix or
			// from the picked address.
			json.put("longitude", Apps.lng);
			json.put("latitude", Apps.lat);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;

		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取广告：" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// A new place replaces the earlier place's ads.
								aList.clear();
								// A fresh list, so the repeat loop in initData does not append to
								// the earlier place's entries.
								bList = new ArrayList<Ads>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Ads ads = Ads.createFromJson(object);
									aList.add(ads);
								}
								initData();
							} else {
								Toast.makeText(context,
										jsonObject.getString("err"), 2000)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private BroadcastReceiver bls;
	/**
	 * Any broadcast matching the filter refreshes the address label from Apps.adress.
	 */
	class br extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SetDate();
		}

	}
	private void SetDate() {
		address.setText(Apps.adress);
	}
	// 返回
	public void left(View v) {
		finish();
	}

	public void right(View v) {
		Intent right = new Intent(context, Search.class);
		startActivity(right);

	}

	public void choseaddress(View v) {
		Intent address = new Intent(Main.this, ClubDetailMyPubAddressActivity.class);
		// Request code 10 is the case that onActivityResult handles.
		startActivityForResult(address, 10);
	}

	public void toAllShop(View v) {
		Intent toAllShop = new Intent(context, AllShop.class);
		startActivity(toAllShop);
	}

	private void init() {
		mLocationClient = new LocationClient(getApplicationContext());
		// 动态获取经纬度
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 初始化围栏客户端
		mGeofenceClient = new GeofenceClient(getApplicationContext());

		// 震动
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// Asks for a fix every 1000 ms, but only the first one is used because of isFirstIn.
		int span=1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Asks for a fix right away instead of waiting for the first scan interval.
		mLocationClient.requestLocation();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		listView = (ListView) findViewById(R.id.suggest_shop);
		
		dot_0 = findViewById(R.id.dot_0);
		dot_1 = findViewById(R.id.dot_1);
		dot_2 = findViewById(R.id.dot_2);
		dot_3 = findViewById(R.id.dot_3);
		dot_4 = findViewById(R.id.dot_4);
		dot_5 = findViewById(R.id.dot_5);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,Shop.class);
				// The row position indexes list_shop, the same list the adapter shows.
				intent.putExtra("id", list_shop.get(position).id);
				startActivity(intent);
			}
			
		});
		adapter = new MainAdapter(context, list_shop);
		listView.setAdapter(adapter);
		Apps.setListViewHeightBasedOnChildren(listView);
	}

	private void initData() {
		// Shows the first n dots for n from 1 to 6 ads; with 0 or more than 6 ads, no dot changes
		// and dots is not rebuilt.
		switch (aList.size()) {
		case 1:
			dot_0.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			break;
		case 2:
			dot_0.setVisibility(View.VISIBLE);
			dot_1.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			dots.add(dot_1);
			break;
		case 3:
			dot_0.setVisibility(View.VISIBLE);
			dot_1.setVisibility(View.VISIBLE);
			dot_2.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			dots.add(dot_1);
			dots.add(dot_2);
			break;
		case 4:
			dot_0.setVisibility(View.VISIBLE);
			dot_1.setVisibility(View.VISIBLE);
			dot_2.setVisibility(View.VISIBLE);
			dot_3.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			dots.add(dot_1);
			dots.add(dot_2);
			dots.add(dot_3);
			break;
		case 5:
			dot_0.setVisibility(View.VISIBLE);
			dot_1.setVisibility(View.VISIBLE);
			dot_2.setVisibility(View.VISIBLE);
			dot_3.setVisibility(View.VISIBLE);
			dot_4.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			dots.add(dot_1);
			dots.add(dot_2);
			dots.add(dot_3);
			dots.add(dot_4);
			break;
		case 6:
			dot_0.setVisibility(View.VISIBLE);
			dot_1.setVisibility(View.VISIBLE);
			dot_2.setVisibility(View.VISIBLE);
			dot_3.setVisibility(View.VISIBLE);
			dot_4.setVisibility(View.VISIBLE);
			dot_5.setVisibility(View.VISIBLE);
			dots = new ArrayList<View>();
			dots.add(dot_0);
			dots.add(dot_1);
			dots.add(dot_2);
			dots.add(dot_3);
			dots.add(dot_4);
			dots.add(dot_5);
			break;
		default:
			break;
		}
		imageViews = new ArrayList<ImageView>();
		// With five or more ads, each ad gets one page and bList is aList itself. Otherwise the
		// ads repeat six times: 3 ads give 18 pages in the order a0, a1, a2, a0, and so on, with
		// bList built in the same order, so page i and bList entry i always match.
		if (aList.size() > 4) {
			bList = aList;
			for (int i = 0; i < aList.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				fb.display(imageView, aList.get(i).image);
				imageViews.add(imageView);
			}
		} else {
			for (int j = 0; j < 6; j++) {
				for (int i = 0; i < aList.size(); i++) {
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					fb.display(imageView, aList.get(i).image);
					imageViews.add(imageView);
					bList.add(aList.get(i));
				}
			}
		}
		viewPageAdapter = new ViewPageAdapter(context, imageViews, bList);
		viewPager.setAdapter(viewPageAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// currentItem keeps its earlier value, so reloaded ads open at the same page index.
		viewPager.setCurrentItem(currentItem);
	}

	/**
	 * 当 viewPager 滑动时，改变之间点点的背景图片
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			System.out.println("position===" + position);
			// The modulo maps a page to its dot: with 3 ads, page 4 gives 4 % 3 = 1, which is
			// dot_1 and ad a1.
			dots.get(position % dots.size())
					.setBackgroundResource(R.drawable.dot_focused);
			dots.get(oldPosition % dots.size()).setBackgroundResource(
					R.drawable.dot_normal);
			currentItem = position;
			oldPosition = position;
		}

	}

	// Started on every resume, since onPause shuts it down.
	@Override
	protected void onResume() {
		super.onResume();
		// A shut-down executor cannot be reused, so each resume creates a new one; the first tick
		// comes 5 seconds after resume.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops further ticks so the pager does not advance while the screen is paused.
		scheduledExecutor.shutdown();
	}

	private class MyPageTask implements Runnable {
		@Override
		public void run() {
			// Posts a message instead of touching the pager, because this runs on the executor's
			// thread.
			handler.sendEmptyMessage(0);
		}
	}

	// 周边商家列表
	private void getShopList() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_getShopList;
		JSONObject json = new JSONObject();
		try {
			json.put("longitude", Apps.lng);
			json.put("latitude", Apps.lat);
			System.out.println(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;

		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(json.toString()));
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("获取附近商家：" + response.toString());
						if (myDialog != null) {
							myDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							if (!jsonObject.has("err")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// Cleared in place because the adapter holds this same list
								// object; notifyDataSetChanged then redraws it.
								list_shop.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									ShopBean shop = ShopBean
											.createFromJson(object);
									list_shop.add(shop);
								}
								adapter.notifyDataSetChanged();
								// The count shown is the length of the reply's array, so a new
								// place replaces the old total.
								shopNumber.setText("全部" + jsonArray.length()
										+ "家");
							} else {
								Toast.makeText(context,
										jsonObject.getString("err"), 2000)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只处理第一次定位结果
			if (location != null) {
				if (!isFirstIn) {
					Apps.lat = location.getLatitude();
					Apps.lng = location.getLongitude();
					Apps.privonce = location.getProvince();
					Apps.city = location.getCity();
					Apps.adress = location.getAddrStr();
					isFirstIn=true;
					System.out.println("坐标==="+Apps.lat+"=="+Apps.lng);
					System.out.println("Apps.privonce====="
							+ location.getAddrStr());
					System.out.println("location.getAddrStr();====="
							+ Apps.city);
					// This action matches the filter registered in onCreate, so the address label
					// updates; br does not read the "over" extra.
					Main.this.sendBroadcast(new Intent("bo.chi.zhou")
							.putExtra("over", true));
					// Both requests start only after Apps.lat and Apps.lng hold this fix.
					getAds();
					getShopList();
				}
			}

		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode==========" + requestCode);
		System.out.println("resultCode==========" + resultCode);
		switch (requestCode) {
		case 10:
			// data is null when the picker closes without a result. If either coordinate extra is
			// missing or not numeric, parseDouble throws.
			if (data != null) {
				Apps.lng = Double.parseDouble(data.getStringExtra("lng"));
				Apps.lat = Double.parseDouble(data.getStringExtra("lat"));
				// Only the label changes; Apps.adress keeps the address from the location fix.
				addressString=data.getStringExtra("address");
				address.setText(addressString);
				getAds();
				getShopList();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
