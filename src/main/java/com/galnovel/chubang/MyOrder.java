/*
 * Hosts four tab activities: AllOrder, MyOrderToPay, MyOrderToGet and MyOrderToComment. It owns
 * the static lists the last three show. onCreate empties the lists, adds one tab per class and
 * binds four text views as the visible tab bar. onClick maps a tapped text view to the tab at the
 * same index and moves the highlight to it.
 */
package com.galnovel.chubang;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnovel.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：全部、待付款、待收货、待评价四个页签。AllOrder.setData 按状态填充 list1~list3。
 */
public class MyOrder extends TabActivity implements View.OnClickListener {
	/**
	 * Static so AllOrder and the three tab activities share the same list instances.
	 */
	public static List<Order> list1 = new ArrayList<Order>();// 待付款
	public static List<Order> list2 = new ArrayList<Order>();// 待收货
	public static List<Order> list3 = new ArrayList<Order>();// 待评价
	private TabHost tabHost;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		// AllOrder 只追加，每次进入先清空
		list1.clear();
		list2.clear();
		list3.clear();

		// Each tab's content is an Intent for one activity class, in the order of the classes
		// array.
		tabHost = getTabHost();
		Class<?>[] classes = { AllOrder.class, MyOrderToPay.class,
				MyOrderToGet.class, MyOrderToComment.class };
		for (int i = 0; i < classes.length; i++) {
			// The tag and indicator "t0" to "t3" exist only to satisfy TabHost; the tab bar the
			// user sees is made of the text views below.
			tabHost.addTab(tabHost.newTabSpec("t" + i).setIndicator("t" + i)
					.setContent(new Intent().setClass(this, classes[i])));
		}
		tabHost.setCurrentTab(0);

		// Listed in the same order as classes, so text view i switches to tab i.
		tabs = new TextView[] { (TextView) findViewById(R.id.textView1),
				(TextView) findViewById(R.id.textView2),
				(TextView) findViewById(R.id.textView3),
				(TextView) findViewById(R.id.textView4) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The left button closes the screen instead of switching tabs.
		if (v.getId() == R.id.left) {
			finish();
			return;
		}
		// The tapped text view gets the highlight colour and all the others get the plain colour,
		// so exactly one stays highlighted.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				tabHost.setCurrentTab(i);
				tabs[i].setTextColor(0xFFE4393C);
			} else {
				tabs[i].setTextColor(0xFF333333);
			}
		}
	}
}
