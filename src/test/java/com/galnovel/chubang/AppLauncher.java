package com.galnovel.chubang;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test (no assertions; left out of the test run): Robolectric, the app's
 * host here, launches MainActivity and, as its home tab would, Main, with the device placed at the
 * shops' area and the shop server replacement running in-process, then prints the home screen.
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends ShopTestSupport {

	@Test
	public void start() {
		placeDevice(LNG, LAT);
		start(MainActivity.class);
		Main home = start(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class));
		ListView shops = (ListView) home.findViewById(R.id.suggest_shop);
		try {
			waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
		} catch (AssertionError e) {
			System.out.println("The home screen did not load: " + e.getMessage());
		}
		System.out.println("地址: " + home.address.getText());
		System.out.println(home.shopNumber.getText());
		for (int i = 0; i < shops.getAdapter().getCount(); i++) {
			View row = shops.getAdapter().getView(i, null, shops);
			System.out.println(((TextView) row.findViewById(R.id.textView1)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.textView2)).getText());
		}
	}
}
