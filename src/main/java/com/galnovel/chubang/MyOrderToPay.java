/*
 * Shows the orders waiting for payment in MyOrder.list1 and runs Alipay payments for them. pay
 * runs the blocking PayTask on a new thread and posts the raw result, with the row position, to a
 * main-looper handler. The handler parses the result with PayResult, shows a toast, and on success
 * removes that row from list1 and refreshes the static adapter.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galnovel.adapter.OrderOneAdapter;
import com.galnovel.utils.PayResult;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的订单：待付款（MyOrder.list1）。OrderOneAdapter 取得 payInfo 后调用 pay。
 */
public class MyOrderToPay extends FinalActivity {
	@ViewInject(id = R.id.listView)
	ListView listView;
	// 静态，供静态的 pay 和 mHandler 使用，onCreate 时为最新的页面
	private static Activity activity;
	/**
	 * Static so the handler can refresh the list after removing a paid order.
	 */
	private static OrderOneAdapter adapter;
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only pay results are handled; any other message is ignored.
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，订单离开待付款列表
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				// arg1 is the position passed to pay, so the row removed is the one at that index
				// in list1.
				MyOrder.list1.remove(msg.arg1);
				adapter.notifyDataSetChanged();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// Any other status keeps the order in list1 and only shows a toast.
				Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myordertopay);
		activity = this;
		// Replaces the static references, so later pay results update this newest page.
		adapter = new OrderOneAdapter(this, MyOrder.list1);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on resume because list1 is filled by AllOrder.
		adapter.notifyDataSetChanged();
	}

	/**
	 * PayTask.pay 会阻塞，放在子线程中执行，结果经 mHandler 回到主线程；position 为 list1 中的行。
	 */
	public static void pay(final String orderInfo, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and uses the static activity, so onCreate must have run
				// before pay is called.
				String result = new PayTask(activity).pay(orderInfo);
				// what carries SDK_PAY_FLAG, arg1 the row position, arg2 is unused at 0, and obj
				// holds the raw result string.
				Message msg = mHandler.obtainMessage(SDK_PAY_FLAG, position, 0, result);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
