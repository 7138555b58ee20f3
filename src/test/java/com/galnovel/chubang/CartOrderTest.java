package com.galnovel.chubang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovel.application.Apps;
import com.galnovel.bean.Order;
import com.galnovel.bean.User;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab, the cart page, the order form and my orders, against the shop server. */
public class CartOrderTest extends ShopTestSupport {

	/** Puts number of a shop-1 product into the user's cart on the server. */
	static void serverCartAdd(User u, String productid, int number) throws Exception {
		call("cartAdd", new JSONObject().put("userid", u.id).put("shopid", "1")
				.put("productid", productid).put("number", "" + number));
	}

	/** The user's cart on the server: product id to number. */
	static Map<String, Integer> serverCart(User u) {
		Map<String, Integer> cart = new LinkedHashMap<String, Integer>();
		JSONArray data = serverData("cartGet", u);
		for (int i = 0; i < data.length(); i++) {
			JSONObject line = data.optJSONObject(i);
			cart.put(line.optString("product_id"), line.optInt("number"));
		}
		return cart;
	}

	static int serverCartNumber(User u, String productid) {
		Integer n = serverCart(u).get(productid);
		return n == null ? 0 : n;
	}

	/** The row the list shows at position. */
	static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int position, int id) {
		click(row(list, position).findViewById(id));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A view of the cart page's bottom bar (the rows hold views with the same ids). */
	static TextView bar(ShopCartSimple cart, int id) {
		return (TextView) ((View) cart.delete.getParent()).findViewById(id);
	}

	static Intent intent(Class<?> type) {
		return new Intent().setClass(RuntimeEnvironment.getApplication(), type);
	}

	/** Job 9: the cart tab's lines and total, plus and minus, edit mode's delete, checkout, reopening. */
	@Test
	public void cartTab() throws Exception {
		User u = loginFreshUser();
		serverCartAdd(u, "1", 2); // 12 each
		serverCartAdd(u, "2", 1); // 6 each
		serverCartAdd(u, "3", 1); // 20 each
		ShopCart cart = start(ShopCart.class, intent(ShopCart.class));
		waitFor(() -> Apps.shopCartList.size() == 3);
		assertEquals("合计： ￥50.0", ShopCart.textView3.getText().toString());
		assertEquals("红富士苹果", text(row(cart.listView, 0), R.id.textView1));

		// Each answer from the server recomputes the total.
		tap(cart.listView, 0, R.id.add);
		waitFor(() -> "合计： ￥62.0".equals(ShopCart.textView3.getText().toString()));
		assertEquals(3, serverCartNumber(u, "1"));
		tap(cart.listView, 0, R.id.reduce);
		waitFor(() -> "合计： ￥50.0".equals(ShopCart.textView3.getText().toString()));
		assertEquals(2, serverCartNumber(u, "1"));
		// At 1, minus takes the line away, here and on the server.
		tap(cart.listView, 1, R.id.reduce);
		assertEquals(2, Apps.shopCartList.size());
		waitFor(() -> "合计： ￥44.0".equals(ShopCart.textView3.getText().toString()));
		assertEquals(0, serverCartNumber(u, "2"));
		// Left in edit mode, the cart opens again out of it, its total over the whole cart.
		click(cart.right);
		cart = start(ShopCart.class, intent(ShopCart.class));
		waitFor(() -> "合计： ￥44.0".equals(ShopCart.textView3.getText().toString()));

		click(cart.toWriteOrder);
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(WriteOrder.class.getName(), order.getComponent().getClassName());
		assertEquals(false, order.getBooleanExtra("isEdit", true));

		click(cart.right);
		assertTrue(ShopCart.isEdit);
		assertEquals(View.VISIBLE, cart.delete.getVisibility());
		click(cart.imageView2);
		assertTrue(Apps.shopCartList.get(0).ischocked && Apps.shopCartList.get(1).ischocked);
		click(cart.delete);
		waitFor(() -> Apps.shopCartList.isEmpty());
		assertTrue(serverCart(u).isEmpty());
		click(cart.right);

		ShadowToast.reset();
		click(cart.toWriteOrder);
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	/**
	 * Job 10: the cart page from a product's cart icon. Minus stops at 1 (no request); in edit mode
	 * a row tap picks that row's product and delete removes it here and on the server.
	 */
	@Test
	public void cartPage() throws Exception {
		User u = loginFreshUser();
		serverCartAdd(u, "1", 2);
		serverCartAdd(u, "2", 1);
		ShopCartSimple cart = start(ShopCartSimple.class, intent(ShopCartSimple.class));
		waitFor(() -> Apps.shopCartList.size() == 2);
		assertEquals("合计： ￥30.0", bar(cart, R.id.textView3).getText().toString());
		assertEquals("去结算(2)", bar(cart, R.id.toWriteOrder).getText().toString());

		tap(cart.listView, 1, R.id.reduce);
		assertEquals("1", Apps.shopCartList.get(1).number);
		assertEquals("1", text(row(cart.listView, 1), R.id.number));
		tap(cart.listView, 1, R.id.add);
		// Had the minus at 1 been sent, the line would have gone and come back as 1.
		waitFor(() -> "合计： ￥36.0".equals(bar(cart, R.id.textView3).getText().toString()));
		assertEquals(2, serverCartNumber(u, "2"));
		tap(cart.listView, 1, R.id.reduce);
		waitFor(() -> "合计： ￥30.0".equals(bar(cart, R.id.textView3).getText().toString()));
		assertEquals(1, serverCartNumber(u, "2"));

		click(bar(cart, R.id.toWriteOrder));
		assertEquals(WriteOrder.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		click(cart.right);
		assertEquals(View.VISIBLE, cart.delete.getVisibility());
		click(row(cart.listView, 0));
		assertTrue(Apps.shopCartList.get(0).ischocked);
		click(cart.delete);
		assertEquals(1, Apps.shopCartList.size());
		assertEquals("2", Apps.shopCartList.get(0).product_id);
		waitFor(() -> !serverCart(u).containsKey("1"));
		assertEquals(1, serverCartNumber(u, "2"));
	}

	/** The order form opened by the cart tab's checkout, its address loaded. */
	WriteOrder orderForm(User u) throws Exception {
		serverCartAdd(u, "1", 2);
		serverCartAdd(u, "3", 1);
		Apps.SHOPID = "1";
		ShopCart cart = start(ShopCart.class, intent(ShopCart.class));
		waitFor(() -> Apps.shopCartList.size() == 2);
		click(cart.toWriteOrder);
		WriteOrder form = (WriteOrder) startNext(cart);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("共2件商品", text(form, R.id.pro_number));
		assertEquals("￥44.0", text(form, R.id.really_price));
		return form;
	}

	static void submitted(User u) {
		waitForToast("下单成功~");
		assertTrue(Apps.shopCartList.isEmpty());
		assertTrue(serverCart(u).isEmpty());
	}

	/** Job 11: a saved address is used as it is: typed edits ignored, no second address added. */
	@Test
	public void orderFormUsesSavedAddress() throws Exception {
		User u = loginFreshUser();
		call("addressAdd", new JSONObject().put("userid", u.id).put("name", "张三").put("phone", "13900000001")
				.put("location", "北京市东城区").put("address", "1号楼").put("longitude", "" + LNG).put("latitude", "" + LAT));
		WriteOrder form = orderForm(u);
		assertEquals("张三", form.ed_name.getText().toString());
		form.ed_name.setText("李四");
		click(form.toSuccessOrder);
		submitted(u);
		assertEquals(1, serverData("addressGet", u).length());
		JSONArray orders = serverData("getOrderList", u);
		assertEquals(1, orders.length());
		assertEquals("张三", orders.getJSONObject(0).getString("receiver_name"));
		assertEquals("44", orders.getJSONObject(0).getString("total_price"));
	}

	/** With no saved address each empty field is refused, and the typed one is saved and used. */
	@Test
	public void orderFormSavesTypedAddress() throws Exception {
		User u = loginFreshUser();
		WriteOrder form = orderForm(u);
		String[][] steps = { { "请输入姓名", "王五" }, { "请输入电话", "13900000002" }, { "请输入地址", "北京市西城区" },
				{ "请输入详细地址", "2号楼" } };
		android.widget.EditText[] fields = { form.ed_name, form.ed_phone, form.ed_adress, form.ed_adress_more };
		for (int i = 0; i < steps.length; i++) {
			ShadowToast.reset();
			click(form.toSuccessOrder);
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
			fields[i].setText(steps[i][1]);
		}
		click(form.toSuccessOrder);
		submitted(u);
		JSONArray addresses = serverData("addressGet", u);
		assertEquals(1, addresses.length());
		assertEquals("王五", addresses.getJSONObject(0).getString("name"));
		assertEquals("2号楼", addresses.getJSONObject(0).getString("address"));
		JSONObject order = serverData("getOrderList", u).getJSONObject(0);
		assertEquals("王五", order.getString("receiver_name"));
		assertEquals("北京市西城区2号楼", order.getString("receiver_address"));
	}

	/**
	 * Job 19: My orders (from Mine) with its tabs; all orders split by status (list1 the unpaid);
	 * an order's page; paying an unpaid order from the all-orders and to-pay tabs (the stand-in
	 * answers unpaid).
	 */
	@Test
	public void orders() throws Exception {
		User u = loginFreshUser();
		String addressid = call("addressAdd", new JSONObject().put("userid", u.id).put("name", "张三")
				.put("phone", "13900000001").put("location", "北京市东城区").put("address", "1号楼")
				.put("longitude", "" + LNG).put("latitude", "" + LAT)).getJSONArray("data").getJSONObject(0).getString("id");
		call("submitOrder", new JSONObject().put("userid", u.id).put("shopid", "1").put("addressid", addressid)
				.put("data", new JSONArray().put(new JSONObject().put("productid", "1").put("number", "2"))
						.put(new JSONObject().put("productid", "2").put("number", "1"))));
		MyOrder.list1.add(new com.galnovel.bean.Order()); // left from an earlier visit
		MyOrder orders = start(MyOrder.class, intent(MyOrder.class));
		assertTrue(MyOrder.list1.isEmpty());
		TextView toPay = (TextView) orders.findViewById(R.id.textView2);
		click(toPay);
		assertEquals(1, orders.getTabHost().getCurrentTab());
		assertEquals(0xFFE4393C, toPay.getCurrentTextColor());

		AllOrder all = start(AllOrder.class, intent(AllOrder.class));
		waitFor(() -> all.listView.getAdapter() != null);
		assertEquals(1, all.listView.getAdapter().getCount());
		assertEquals(1, MyOrder.list1.size());
		assertTrue(MyOrder.list2.isEmpty() && MyOrder.list3.isEmpty());
		View row = row(all.listView, 0);
		assertEquals("鲜果园", text(row, R.id.textView1));
		assertEquals("共2件商品", text(row, R.id.order_pro_number));
		assertEquals("￥30", text(row, R.id.order_pro_price));
		assertEquals("未付款", text(row, R.id.state));

		click(row.findViewById(R.id.details1));
		ActivityController<WaitToPay> shown = Robolectric.buildActivity(WaitToPay.class,
				shadowOf(all).getNextStartedActivity()).setup();
		// Turned, the page is made again from the same order.
		WaitToPay page = shown.recreate().get();
		assertEquals("张三", page.name.getText().toString());
		assertEquals("北京市东城区1号楼", page.address.getText().toString());
		assertEquals("共2件商品", page.number.getText().toString());
		assertEquals("￥30", page.all_price.getText().toString());
		assertEquals(2, page.listView.getAdapter().getCount());

		click(row.findViewById(R.id.unknow));
		waitForToast("支付失败");

		ShadowToast.reset();
		MyOrderToPay unpaid = start(MyOrderToPay.class, intent(MyOrderToPay.class));
		click(row(unpaid.listView, 0).findViewById(R.id.unknow));
		waitForToast("支付失败");
		assertEquals(1, MyOrder.list1.size());
	}

	/**
	 * The seeded user's past orders: AllOrder puts the one on its way (status 1) in list2 and the
	 * one to comment (status 3) in list3, and the 待收货 and 待评价 tabs show them. A row recycled
	 * from one status for another shows the other's buttons.
	 */
	@Test
	public void pastOrdersShowInToGetAndToCommentTabs() throws Exception {
		Apps.user = User.createFromJson(call("login", new JSONObject().put("phone", "13800000000")
				.put("password", PASSWORD)).getJSONObject("user"));
		start(MyOrder.class, intent(MyOrder.class));
		AllOrder all = start(AllOrder.class, intent(AllOrder.class));
		waitFor(() -> all.listView.getAdapter() != null);
		assertEquals(2, all.listView.getAdapter().getCount());
		assertTrue(MyOrder.list1.isEmpty());
		assertEquals(1, MyOrder.list2.size());
		assertEquals(1, MyOrder.list2.get(0).status);
		assertEquals(1, MyOrder.list3.size());
		assertEquals(3, MyOrder.list3.get(0).status);
		// The paid order's row (no button) recycled for the one to comment shows 评价 again.
		int paid = ((Order) all.listView.getAdapter().getItem(0)).status == 1 ? 0 : 1;
		View recycled = all.listView.getAdapter().getView(1 - paid, row(all.listView, paid), all.listView);
		assertEquals("评价", text(recycled, R.id.unknow));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.unknow).getVisibility());

		View row = row(start(MyOrderToGet.class, intent(MyOrderToGet.class)).listView, 0);
		assertEquals("便民超市", text(row, R.id.textView1));
		assertEquals("共2件商品", text(row, R.id.order_pro_number));
		assertEquals("￥19", text(row, R.id.order_pro_price));
		assertEquals("已付款", text(row, R.id.state));
		row = row(start(MyOrderToComment.class, intent(MyOrderToComment.class)).listView, 0);
		assertEquals("鲜果园", text(row, R.id.textView1));
		assertEquals("共1件商品", text(row, R.id.order_pro_number));
		assertEquals("￥36", text(row, R.id.order_pro_price));
		assertEquals("待评价", text(row, R.id.state));
	}
}
