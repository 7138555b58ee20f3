/*
 * Shows MyOrder.list2 through an OrderTwoAdapter, refreshing on every resume so rows AllOrder
 * added meanwhile appear.
 */
package com.galnovel.chubang;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.galnovel.adapter.OrderTwoAdapter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的订单：待收货（MyOrder.list2）
 */
public class MyOrderToGet extends FinalActivity {
	@ViewInject(id = R.id.listView)
	ListView listView;
	private OrderTwoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myordertoget);
		adapter = new OrderTwoAdapter(this, MyOrder.list2);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is filled from outside this screen, so it is redrawn each time the tab becomes
		// visible.
		adapter.notifyDataSetChanged();
	}
}
