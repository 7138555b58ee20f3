/*
 * Hosts three tabs, each backed by its own activity (Main, ShopCart, Mine), and switches them from
 * a custom bottom bar of three clickable layouts rather than the TabHost's own indicators.
 * onCreate builds the tabs, init wires the bar, and then a username saved in the "user"
 * preferences triggers Apps.autologin. The third tab opens only when Apps.hasLogin() is true;
 * otherwise LoginActivity is started instead. The back key is routed into a two-press exit driven
 * by a static flag that a timer clears.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovel.application.Apps;
import com.galnovel.utils.ExitUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements View.OnClickListener {
	private LinearLayout tab1, tab2, tab3;
	private ImageView image1, image2, image3;
	private TextView text1, text2, text3;
	private TabHost tabHost;
	/**
	 * Static, so it is shared by every instance; it stays true for the two seconds after a first
	 * back press and marks that the next press should exit.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题

		// Registering here lets ExitUtil.exit() close this activity together with the others it
		// holds, as exitBy2Click and Mine.exit rely on.
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		Intent intent1 = new Intent().setClass(this, Main.class);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("t1").setIndicator("t1")
				.setContent(intent1);
		tabHost.addTab(spec1);

		Intent intent2 = new Intent().setClass(this, ShopCart.class);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("t2").setIndicator("t2")
				.setContent(intent2);
		tabHost.addTab(spec2);

		Intent intent3 = new Intent().setClass(this, Mine.class);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("t3").setIndicator("t3")
				.setContent(intent3);
		tabHost.addTab(spec3);

		// The bar's icons and colours are changed only in onClick, so the look of the bar before
		// the first tap comes from the layout itself.
		tabHost.setCurrentTab(0);
		init();
		
		// 获取Preference
	       SharedPreferences pref1 = getSharedPreferences("user",
					MainActivity.MODE_PRIVATE);
		String username=pref1.getString("username", "");
		String userpass=pref1.getString("userpass", "");
		// An empty username means nothing is saved (Mine.exit writes "" to both keys on logout),
		// so autologin is skipped.
		if (!username.equals("")) {
		Apps.autologin(username, userpass);
		}
	}

	public void init() {

		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);

		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		
		

	}

	@Override
	public void onClick(View v) {
		// Each case selects its tab by tag, sets its own icon to the _sel drawable and its text to
		// maincolor, and resets the other two to _nor and maincolor2.
		switch (v.getId()) {
		case R.id.tab1:
			tabHost.setCurrentTabByTag("t1");
			image1.setBackgroundResource(R.drawable.home_sel);
			image2.setBackgroundResource(R.drawable.message_nor);
			image3.setBackgroundResource(R.drawable.found_nor);

			text1.setTextColor(getResources().getColor(R.color.maincolor));
			text2.setTextColor(getResources().getColor(R.color.maincolor2));
			text3.setTextColor(getResources().getColor(R.color.maincolor2));
			break;
		case R.id.tab2:
			tabHost.setCurrentTabByTag("t2");
			image1.setBackgroundResource(R.drawable.home_nor);
			image2.setBackgroundResource(R.drawable.message_sel);
			image3.setBackgroundResource(R.drawable.found_nor);

			text1.setTextColor(getResources().getColor(R.color.maincolor2));
			text2.setTextColor(getResources().getColor(R.color.maincolor));
			text3.setTextColor(getResources().getColor(R.color.maincolor2));

			break;

		case R.id.tab3:
			// The third tab is gated on login; when not logged in, the bar keeps its current
			// highlight and only LoginActivity is opened.
			if (Apps.hasLogin()) {
				tabHost.setCurrentTabByTag("t3");
				image1.setBackgroundResource(R.drawable.home_nor);
				image2.setBackgroundResource(R.drawable.message_nor);
				image3.setBackgroundResource(R.drawable.found_sel);
				text1.setTextColor(getResources().getColor(R.color.maincolor2));
				text2.setTextColor(getResources().getColor(R.color.maincolor2));
				text3.setTextColor(getResources().getColor(R.color.maincolor));
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		}
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is consumed on both down and up, so the default finish never runs; acting only on
		// ACTION_DOWN makes one physical press count once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitBy2Click(); // 调用双击退出函数
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 双击退出函数
	 */
	@SuppressLint("ShowToast")
	private void exitBy2Click() {
		Timer tExit = null;
		// Example: a press at 0 s sets the flag and shows the hint, a second press at 1.5 s
		// reaches the else branch and exits, while a press at 2.5 s finds the flag already reset
		// and starts the cycle again.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", 2000).show();
			tExit = new Timer();
			// The timer thread resets the flag after 2000 ms; a new Timer is created for every
			// first press.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Closes every activity registered with ExitUtil, including this one.
			ExitUtil.getInstance().exit();

		}
	}

	

}
