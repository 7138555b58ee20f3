/*
 * Holds app-wide static state: screen size, the logged-in user, address choices, the cart and
 * favourites lists, and the current shop id. onCreate stores the application context, measures the
 * screen, creates the province and city lists and sets up the image loader. The static network
 * methods post and show toasts through that stored context, so they rely on onCreate having run
 * first. autologin posts the phone and password; on success it sets user and starts getShopid and
 * favoriteGets, which read user.id and refill shopCartList and collectList when their replies
 * arrive.
 */
package com.galnovel.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galnovel.bean.Order;
import com.galnovel.bean.Privonce;
import com.galnovel.bean.Product;
import com.galnovel.bean.User;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apps extends Application{
	// 屏幕分辨率
	public static int iScreenWidth = 0;
	/**
	 * A zero in either field makes resetScreen measure again; afterwards the width always holds
	 * the shorter screen side.
	 */
	public static int iScreenHeight = 0;
	
	/**
	 * Stays null until a login reply without "err" arrives; hasLogin also requires a positive id.
	 */
	public static User user = null;
	public static Order order = null;
	
	public static List<Privonce> pList;//地址选择用 省列表
	public static List<Privonce> cList;//地址选择用 市列表
	
	public static String privonce, privonceId, city, cityId, adress;//地址信息
	public static double lng, lat;//地图坐标
	
	public static String token;//动态token
	// 物流 接口APPKEY值
	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	
	public static String SHOPID = "-1";//商家id
	
	//上一页面，搜索结果页、购物车页
	public static boolean where = true; //true 搜索页； false 购物车页
	public static boolean chat = false; //false 进入聊天界面不显示悬浮按钮，再次进入应用或其它界面跳转进入聊天时显示
		
	//收藏列表
	public static List<Product> collectList = new ArrayList<Product>();
	//购物车列表
	public static List<Product> shopCartList = new ArrayList<Product>();
	
	/**
	 * Set in onCreate and used by the static request methods for posting and for toasts.
	 */
	private static Context context;
//----------------------------------
	private static WindowManager mManager = null;

	/**
	 * Caches the WindowManager from the first context passed in; later calls ignore their
	 * argument. Exceptions are swallowed, so the result can be null.
	 */
	public static WindowManager getWindowManager(Context context) {
		try {
			if (mManager == null) {
				mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
		} catch (Exception ex) {
		}
		return mManager;
	}
	
//----------------------------------
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		resetScreen(this);
		
		pList = new ArrayList<Privonce>();
		cList = new ArrayList<Privonce>();
		
		//imageload配置
		initImageLoader();
	}
	
	public static boolean hasLogin(){
		// The id is parsed as an int: "0" counts as logged out, and a non-numeric id throws
		// NumberFormatException.
		return (null != user) && (Integer.parseInt(user.id) > 0);
	}

	public static void autologin(String phone, String password){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_login;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(jsonObject.toString()));
			// This entity is the body that is sent, with content type application/json. If
			// encoding fails it stays null.
			stringEntity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("登录："+response.toString());
						try {
							JSONObject obj = new JSONObject(response.toString());
							// The server signals failure with an "err" key, whose text is shown as
							// a toast; otherwise the user is parsed from "user".
							if (!obj.has("err")) {
								user = User.createFromJson(obj.getJSONObject("user"));
								
								// Both follow-up requests are started only after user is set,
								// because they read user.id. They run at the same time, so their
								// replies may arrive in either order.
								getShopid();
								
								favoriteGets();
								
							} else {
								Toast.makeText(context, obj.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * Loads favourites into collectList, replacing what it held.
	 */
	public static void favoriteGets(){
		// Requires user to be set, since user.id goes into the request body.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_favoriteGet;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", user.id);
			System.out.println(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(jsonObject.toString()));
			stringEntity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							if (!obj.has("err")) {
								JSONArray array = obj.getJSONArray("data");
								// The list is cleared only on a reply without "err"; after a
								// failure or an error reply it keeps its old contents.
								collectList.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									Product product = Product.createFromJson(item);
									collectList.add(product);
								}
								
								
							} else {
								Toast.makeText(context, obj.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * Loads the cart into shopCartList, replacing it as in favoriteGets. SHOPID is taken from the
	 * first cart item, or set to "-1" when the cart is empty.
	 */
	public static void getShopid(){
		// Requires user to be set, like favoriteGets.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlString.url_cartGet;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", user.id);
			System.out.println(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new StringEntity(jsonObject.toString()));
			stringEntity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		client.post(context, url, stringEntity, "application/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							if (!obj.has("err")) {
								JSONArray array = obj.getJSONArray("data");
								// The cart is cleared before the empty check, so an empty "data"
								// array leaves shopCartList empty.
								shopCartList.clear();
								if (array.length()>0) {
									SHOPID = array.getJSONObject(0).getString("shop_id");

									for (int i = 0; i < array.length(); i++) {
										JSONObject item = array.getJSONObject(i);
										Product product = Product.createFromJson(item);

										shopCartList.add(product);
									}
								} else {
									SHOPID = "-1";
								}
								System.out.println("SHOPID===="+SHOPID);
								
							} else {
								Toast.makeText(context, obj.getString("err"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	public static void resetScreen(Context context) {
		// Measures only once; after both fields are nonzero, later calls do nothing.
		if (Apps.iScreenHeight == 0 || Apps.iScreenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			Display mDisplay = Apps
					.getWindowManager(context).getDefaultDisplay();
			mDisplay.getMetrics(dm);
			// Sizes are stored in portrait order: a 1920x1080 landscape reading gives width 1080
			// and height 1920.
			if (dm.widthPixels <= dm.heightPixels) {
				Apps.iScreenWidth = dm.widthPixels;
				Apps.iScreenHeight = dm.heightPixels;
			} else {
				Apps.iScreenHeight = dm.widthPixels;
				Apps.iScreenWidth = dm.heightPixels;
			}
		}
	}
	/**
	 * 检测网络引用
	 */
	public boolean CheckNetwork() {
		// Returns false when there is no active network or when any call throws.
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (cwjManager.getActiveNetworkInfo() != null)
				return cwjManager.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 防ocnClick连续多次
	 */
	private static long lastClick = 0;
	/**
	 * Returns true and records the time only when more than 1500 ms have passed since the last
	 * accepted click. Rejected clicks do not move the window: clicks at 0, 1000 and 1600 ms after
	 * a long idle give true, false, true.
	 */
	public static boolean fastClick() {
		boolean flag = false;
		if ((System.currentTimeMillis() - lastClick) <= 1500) {
			flag = false;
		} else {
			lastClick = System.currentTimeMillis();
			flag = true;
		}
		return flag;
	}
	
	/**
	* 按所有子项的高度设置 ListView 的高度
	**/
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with a null convertView and measured with unspecified specs
			// (0, 0), so it takes its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2 * 2 =
		// 304. With no rows the count term is -1.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
	}

	

	/**
	 * Sets memory and disk caching as the default for every display, a 50 MB disk cache with MD5
	 * file names, and LIFO order so the most recent requests load first. Loader threads run below
	 * normal priority. It runs in onCreate so the loader is set up before the adapters call
	 * displayImage.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
		.defaultDisplayImageOptions(defaultOptions)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()//写日志
		.build();
		ImageLoader.getInstance().init(config); // Do it on Application start
	}
	
	
}
