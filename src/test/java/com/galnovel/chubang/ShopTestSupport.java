package com.galnovel.chubang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnovel.application.Apps;
import com.galnovel.bean.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * What every test shares: the shop server replacement started once in-process (before UrlString
 * reads its address), the app's static state reset before each test, the device's position, and a
 * wait that runs the main looper until the server's answers have been handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTestSupport.DeviceGeocoder.class)
public abstract class ShopTestSupport {
	/** Where the device stands in tests: the shops' area in the seed data. */
	static final double LNG = 116.397, LAT = 39.909;
	static final String ADDRESS = "北京市东城区东长安街1号";
	static final String PASSWORD = "123456";
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	static String base;

	static {
		try {
			ShopServer server = ShopServer.start(0);
			base = server.getBaseUrl();
			System.setProperty("shop.server", base);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The device's geocoder: the one address it knows, for any position. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("北京市");
			address.setLocality("北京市");
			address.setAddressLine(0, ADDRESS);
			address.setLatitude(lat);
			address.setLongitude(lng);
			return Collections.singletonList(address);
		}
	}

	@Before
	public void resetApp() {
		Apps.user = null;
		Apps.SHOPID = "-1";
		Apps.shopCartList.clear();
		Apps.collectList.clear();
		Apps.lng = LNG;
		Apps.lat = LAT;
		ShadowToast.reset();
	}

	/** Places the device, as its GPS would. */
	static void placeDevice(double lng, double lat) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lng);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity that the given one started last, started as the system would start it. */
	static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the middle of the view, as the screen hands it to the window. */
	static void touch(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String freshPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** One call to the server, as a client other than the app (to set up data for a test). */
	static JSONObject call(String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The "data" list the server answers for the user (cart, favourites, addresses, orders). */
	static JSONArray serverData(String path, User user) {
		try {
			return call(path, new JSONObject().put("userid", user.id)).getJSONArray("data");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a fresh user on the server and makes it the app's logged-in user. */
	static User loginFreshUser() {
		try {
			String phone = freshPhone();
			String captcha = call("get_captcha", new JSONObject().put("phone", phone)).getString("captcha");
			JSONObject answer = call("register", new JSONObject().put("phone", phone)
					.put("password", PASSWORD).put("captcha", captcha));
			Apps.user = User.createFromJson(answer.getJSONObject("user"));
			return Apps.user;
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}
}
