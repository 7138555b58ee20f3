/*
 * Tests the app's start and home screens. MainActivity's tabs gate the Mine tab behind login, and
 * two back presses exit. Saved credentials log the user in at start and load the cart and
 * favourites. The home page and AllShop show shops with distances worked out from Apps.lng and
 * Apps.lat. The address picker sends its result back to Main and to WriteOrder. home places the
 * device at the test point first. chooseAddress moves the device to shop 4's place (LNG4, LAT4)
 * before starting the picker, so every picked address lands there.
 */
package com.galnovel.chubang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovel.application.Apps;
import com.galnovel.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: the app's start, the home page, all shops and choosing another address. */
public class StartHomeTest extends ShopTestSupport {
	/** Shop 4's place: seen from there the shops' order and distances differ from the test point's. */
	static final double LNG4 = 116.447, LAT4 = 39.909;

	@Test
	public void tabsSwitchMineAsksForLoginAndBackTwiceExits() {
		MainActivity main = start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		TextView text1 = (TextView) main.findViewById(R.id.text1), text2 = (TextView) main.findViewById(R.id.text2),
				text3 = (TextView) main.findViewById(R.id.text3);
		// Colours are compared as resolved ints: maincolor marks the selected tab and maincolor2
		// the others.
		int on = main.getResources().getColor(R.color.maincolor), off = main.getResources().getColor(R.color.maincolor2);

		click(main.findViewById(R.id.tab2));
		assertEquals("t2", tabs.getCurrentTabTag());
		assertIcons(main, R.drawable.home_nor, R.drawable.message_sel, R.drawable.found_nor);
		assertEquals(Arrays.asList(off, on, off), Arrays.asList(text1.getCurrentTextColor(),
				text2.getCurrentTextColor(), text3.getCurrentTextColor()));

		click(main.findViewById(R.id.tab3)); // logged out: the login screen, the tab stays
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("t2", tabs.getCurrentTabTag());

		// loginFreshUser only sets Apps.user, with no login screen. The next tap on tab3 is then
		// accepted.
		loginFreshUser();
		click(main.findViewById(R.id.tab3));
		assertEquals("t3", tabs.getCurrentTabTag());
		assertIcons(main, R.drawable.home_nor, R.drawable.message_nor, R.drawable.found_sel);
		assertEquals(Arrays.asList(off, off, on), Arrays.asList(text1.getCurrentTextColor(),
				text2.getCurrentTextColor(), text3.getCurrentTextColor()));

		// The first back press only shows the toast. The second, sent straight after, finishes the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedCredentialsLogInAtStartWithCartAndFavourites() throws Exception {
		User user = loginFreshUser();
		// Apps.user is cleared so that MainActivity has to log in by itself from the preferences
		// written below. The cart line and favourite are added directly on the server under the
		// new user's id.
		Apps.user = null;
		call("cartAdd", new JSONObject().put("userid", user.id).put("shopid", "2").put("productid", "7").put("number", "3"));
		call("favoriteAdd", new JSONObject().put("userid", user.id).put("shopid", "1").put("productid", "1"));
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("user", Activity.MODE_PRIVATE);
		saved.edit().putString("username", user.phone).putString("userpass", PASSWORD).commit();

		start(MainActivity.class);
		// The login, cart and favourites arrive separately, so the wait covers all three.
		waitFor(() -> Apps.hasLogin() && Apps.shopCartList.size() == 1 && Apps.collectList.size() == 1);
		assertEquals(user.id, Apps.user.id);
		// SHOPID was reset to "-1" before the test, so "2" can only have come from the loaded cart
		// line's shop.
		assertEquals("2", Apps.SHOPID);
		assertEquals("3", Apps.shopCartList.get(0).number);
		assertEquals("1", Apps.collectList.get(0).id);
	}

	@Test
	public void homeShowsAddressAdsAndNearbyShopsAndOpensThem() throws Exception {
		Main home = home();
		assertEquals(ADDRESS, home.address.getText().toString());
		// The rows run nearest first. Under 1 km the distance is shown in metres (222m, 853m);
		// from 1 km up it is shown in km with at most three decimals (2.224km).
		assertEquals("全部4家", home.shopNumber.getText().toString());
		assertEquals(Arrays.asList("鲜果园(水果蔬菜) 222m", "便民超市(饮料零食) 853m", "粮油店(米面粮油) 2.224km",
				"面包坊(现烤面包) 4.265km"), rows(home, R.id.suggest_shop));
		// Three ads show dots 0 to 2 and hide dots 3 to 5.
		assertDots(home, 3);

		// Row 1 is 便民超市, whose extra is shop id "2".
		tapRow(home, R.id.suggest_shop, 1);
		Intent shop = shadowOf(home).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("id"));

		// Whichever ad page is tapped (the carousel turns on a real-time timer), its own ad opens.
		click(((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(0));
		// The ad is matched by its url, not by its position, because the carousel may have moved
		// before the tap.
		WebViewActivity page = (WebViewActivity) startNext(home);
		String url = page.getIntent().getStringExtra("url");
		JSONArray ads = call("getAds", new JSONObject()).getJSONArray("data");
		JSONObject ad = null;
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getString("url").equals(url)) {
				ad = ads.getJSONObject(i);
			}
		}
		// The url is the failure message, so a miss shows which url had no ad.
		assertNotNull(url, ad);
		assertEquals(url, shadowOf(page.webview).getLastLoadedUrl());
		// The title shows the ad's content field.
		assertEquals(ad.getString("content"), page.title.getText().toString());
	}

	@Test
	public void allShopsListsNearestFirstAndOpensOne() {
		// AllShop works from Apps.lng and Apps.lat, so setting them to shop 4's place puts 面包坊 at
		// 0m and in first place.
		Apps.lng = LNG4;
		Apps.lat = LAT4;
		AllShop all = start(AllShop.class);
		waitFor(() -> all.listView.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("面包坊(现烤面包) 0m", "便民超市(饮料零食) 3.412km", "鲜果园(水果蔬菜) 4.27km",
				"粮油店(米面粮油) 4.809km"), rows(all, R.id.listView));
		tapRow(all, R.id.listView, 0);
		Intent shop = shadowOf(all).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals("4", shop.getStringExtra("id"));
	}

	/** Also issue 8 item 11: the new place's ads and shops replace the old ones (they were appended). */
	@Test
	public void chosenAddressReloadsHomeForTheNewPlace() {
		Main home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// The first adapter is kept so the wait below can require a new adapter object. If the ads
		// were appended to the old adapter instead of replaced, the wait would time out.
		Object firstAds = pager.getAdapter();
		click(home.choseadress);
		// Main asks the picker with request code 10. The typed text becomes the address shown on
		// the home page.
		chooseAddress(home, 10, "面包坊门口");

		assertEquals("面包坊门口", home.address.getText().toString());
		waitFor(() -> pager.getAdapter() != firstAds && rows(home, R.id.suggest_shop).contains("面包坊(现烤面包) 0m"));
		assertEquals(Arrays.asList("面包坊(现烤面包) 0m", "便民超市(饮料零食) 3.412km", "鲜果园(水果蔬菜) 4.27km",
				"粮油店(米面粮油) 4.809km"), rows(home, R.id.suggest_shop));
		// Still four shops and three dots, so the old place's ads and shops were not added on top
		// of the new ones.
		assertEquals("全部4家", home.shopNumber.getText().toString());
		assertDots(home, 3);
	}

	@Test
	public void chosenAddressFillsTheOrderForm() {
		loginFreshUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteOrder.class).putExtra("shopid", "1")
				.putExtra("isEdit", false).putExtra("isOne", false);
		WriteOrder order = start(WriteOrder.class, intent);
		// This waits for WriteOrder's loading dialog to close before the form is used. It relies
		// on a dialog having been shown while the activity was created.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(order.tomap);
		// Nothing is typed, so the picker keeps the geocoded address. DeviceGeocoder returns
		// ADDRESS for any position, which is why ADDRESS is expected even at shop 4's place.
		chooseAddress(order, 1000, null);

		assertEquals(ADDRESS, order.ed_adress.getText().toString());
		// The picker's result moves Apps.lng and Apps.lat to where the device was placed.
		assertEquals(LNG4, Apps.lng, 1e-9);
		assertEquals(LAT4, Apps.lat, 1e-9);
	}

	/** Main as its tab starts it, with the device at the test point, once its ads and shops are shown. */
	private static Main home() {
		// The device is placed before Main starts, so Main's location lookup finds the test point.
		placeDevice(LNG, LAT);
		Main home = start(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class));
		// dot_0 becomes visible once the ads are in, and a non-empty shop list means the shops are
		// in.
		waitFor(() -> home.findViewById(R.id.dot_0).getVisibility() == View.VISIBLE
				&& ((ListView) home.findViewById(R.id.suggest_shop)).getAdapter().getCount() > 0);
		return home;
	}

	/**
	 * Drives the address picker that the caller started for the request code, with the device moved
	 * to shop 4's place: once it has located the device, types the address (if any), confirms, and
	 * hands its result back to the caller.
	 */
	private static void chooseAddress(Activity caller, int requestCode, String typed) {
		// peek leaves the intent queued, so startNext can still start it. The request code comes
		// from here as well.
		IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		placeDevice(LNG4, LAT4);
		ClubDetailMyPubAddressActivity picker = (ClubDetailMyPubAddressActivity) startNext(caller);
		// The picker's dialog closes once it has located the device.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		if (typed != null) {
			picker.content.setText(typed);
		}
		click(picker.right);
		assertTrue(picker.isFinishing());
		// The picker's own result code and data are passed to the caller's result handler,
		// together with the intent the caller sent.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void assertIcons(Activity main, int... icons) {
		int[] views = { R.id.image1, R.id.image2, R.id.image3 };
		for (int i = 0; i < 3; i++) {
			// The tab icons are set as backgrounds, so the check reads the resource id of the
			// background drawable.
			assertEquals(icons[i], shadowOf(((ImageView) main.findViewById(views[i])).getBackground()).getCreatedFromResId());
		}
	}

	private static void assertDots(Activity home, int shown) {
		int[] dots = { R.id.dot_0, R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5 };
		for (int i = 0; i < dots.length; i++) {
			// Dot i must be visible exactly when i < shown. The "dot_i" message names the dot that
			// failed.
			assertEquals("dot_" + i, i < shown, home.findViewById(dots[i]).getVisibility() == View.VISIBLE);
		}
	}

	/** Each shop row as the list shows it: "name(description) distance". */
	private static List<String> rows(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// textView1 holds "name(description)" and textView2 the distance, joined by a space.
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textView2)).getText());
		}
		return rows;
	}

	private static void tapRow(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// The row view is built afresh, and its position is passed as both the position and the
		// id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}
}
