/*
 * Lets the user pick an address and returns it to the calling activity. The field starts with
 * Apps.adress and the coordinates with Apps.lng and Apps.lat. The Baidu LocationClient is then
 * asked for one fix that includes an address. A fix overwrites both coordinates and, when it
 * carries an address, the field text. right returns the values with RESULT_OK.
 */
package com.galnovel.chubang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galnovel.application.Apps;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择地址：定位当前位置，地址可修改，确定后以 String extra lng、lat、address 返回
 */
public class ClubDetailMyPubAddressActivity extends FinalActivity {
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(click = "right", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.content)
	EditText content;
	private ProgressDialog myDialog = null;
	private LocationClient mLocationClient;
	/**
	 * Fallback values: if no fix arrives, right returns the app-wide coordinates.
	 */
	private double lng = Apps.lng, lat = Apps.lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_club_detail_mypub_address);
		if (Apps.adress != null) {
			content.setText(Apps.adress);
		}
		myDialog = ProgressDialog.show(this, "", "定位中...", true);
		myDialog.setCancelable(true);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location keeps the fallback values but still closes the dialog below.
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
					if (location.getAddrStr() != null) {
						content.setText(location.getAddrStr());
					}
				}
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		// Requests address text with the fix; without it the field keeps its earlier text.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// The client is started before the request so that requestLocation has a running client to
		// ask.
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates when the screen goes away.
		mLocationClient.stop();
		super.onDestroy();
	}

	public void left(View v) {
		finish();
	}

	// 确定
	public void right(View v) {
		Intent data = new Intent();
		// Coordinates go back as strings, e.g. lat 39.9 is sent as "39.9", so the caller has to
		// parse them.
		data.putExtra("lng", String.valueOf(lng));
		data.putExtra("lat", String.valueOf(lat));
		data.putExtra("address", content.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}
}
