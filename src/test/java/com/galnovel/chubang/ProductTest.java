package com.galnovel.chubang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galnovel.application.Apps;
import com.galnovel.bean.Product;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page (ProductDetails): info, favourite, add to cart, buy now, and the rules under them. */
public class ProductTest extends ShopTestSupport {
	private static final String REFUSED = "请先支付或者删除购物车中商品";

	/** Opens a product's page as Shop and SearchList do, and waits until its info and comments are in. */
	static ProductDetails page(String shopid, String productid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class)
				.putExtra("shopid", shopid).putExtra("productid", productid);
		ProductDetails page = start(ProductDetails.class, intent);
		waitFor(() -> page.productName.getText().length() > 0 && page.textView9.getText().toString().endsWith("人评论"));
		return page;
	}

	static int icon(ProductDetails page) {
		return shadowOf(page.collect.getDrawable()).getCreatedFromResId();
	}

	static List<String> ids(List<Product> products) {
		List<String> ids = new ArrayList<String>();
		for (Product p : products) {
			ids.add(p.product_id);
		}
		Collections.sort(ids);
		return ids;
	}

	/** The user's favourites or cart lines on the server, as "id×number" or "id". */
	static List<String> server(String path) {
		try {
			JSONArray data = serverData(path, Apps.user);
			List<String> lines = new ArrayList<String>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject p = data.getJSONObject(i);
				lines.add(p.getString("product_id") + (p.has("number") ? "×" + p.getString("number") : ""));
			}
			Collections.sort(lines);
			return lines;
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app's list holds these ids; on a timeout, shows what it holds. */
	static void waitForIds(List<Product> list, String... expected) {
		List<String> want = new ArrayList<String>(List.of(expected));
		Collections.sort(want);
		try {
			waitFor(() -> ids(list).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, ids(list));
		}
	}

	/** Taps a view and waits for the toast that the server's answer brings; on a timeout, shows the last one. */
	static void tap(View view, String toast) {
		ShadowToast.reset();
		click(view);
		try {
			waitForToast(toast);
		} catch (AssertionError e) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Buy now: the quantity dialog, typed number, its positive button. */
	static void buyNow(ProductDetails page, String number) {
		click(page.toBuy);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void productPageShowsInfoTogglesFavouriteAndAddsToCart() {
		ProductDetails page = page("1", "1");
		assertEquals("红富士苹果", page.productName.getText().toString());
		assertEquals("￥ 12", page.price.getText().toString());
		assertEquals("2人评论", page.textView9.getText().toString());
		assertEquals(2, page.listView.getAdapter().getCount());

		click(page.collect);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		click(page.toShopCart);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		loginFreshUser();
		tap(page.collect, "收藏成功");
		assertEquals(R.drawable.icon_press_sc, icon(page));
		assertEquals(List.of("1"), server("favoriteGet"));
		tap(page.collect, "取消收藏");
		assertEquals(R.drawable.icon_sc, icon(page));
		assertEquals(List.of(), server("favoriteGet"));

		tap(page.toShopCart, "加入购物车成功~");
		assertEquals("1", page.number_shopcart.getText().toString());
		assertEquals(List.of("1×1"), server("cartGet"));
		waitForIds(Apps.shopCartList, "1");

		ProductDetails other = page("2", "6");
		tap(other.toShopCart, REFUSED);
		assertEquals(List.of("1×1"), server("cartGet"));
	}

	/** Buy now with a typed quantity; WriteOrder shows that line and its total, and submits it. */
	@Test
	public void buyNowOpensTheOrderWithTheTypedLine() throws Exception {
		loginFreshUser();
		call("addressAdd", new JSONObject().put("userid", Apps.user.id).put("name", "张三").put("phone", "13900000000")
				.put("location", ADDRESS).put("address", "1号楼").put("longitude", LNG).put("latitude", LAT));
		ProductDetails page = page("1", "1");
		buyNow(page, "3");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		WriteOrder order = (WriteOrder) startNext(page);
		waitFor(() -> order.ed_name.getText().length() > 0);
		assertEquals(1, order.listView.getAdapter().getCount());
		assertEquals("共1件商品", order.pro_numbe.getText().toString());
		assertEquals("￥36.0", order.pro_price.getText().toString());
		assertEquals("￥36.0", order.really_price.getText().toString());

		tap(order.toSuccessOrder, "下单成功~");
		JSONObject placed = call("getOrderList", new JSONObject().put("userid", Apps.user.id)).getJSONArray("data").getJSONObject(0);
		assertEquals("36", placed.getString("total_price"));
		JSONArray items = placed.getJSONArray("items");
		assertEquals(1, items.length());
		assertEquals("1", items.getJSONObject(0).getString("product_id"));
		assertEquals("3", items.getJSONObject(0).getString("number"));
	}

	/**
	 * Buy now again on one page, after a refused (empty quantity) and a cancelled attempt: the dialog
	 * opens with the quantity typed before, and the order holds that line.
	 */
	@Test
	public void buyNowCanBeTriedAgainOnOnePage() {
		loginFreshUser();
		ProductDetails page = page("2", "9");
		buyNow(page, "");
		waitForToast("添加失败~");

		click(page.toBuy);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("2");
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

		click(page.toBuy);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2", ((EditText) shadowOf(dialog).getView()).getText().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		WriteOrder order = (WriteOrder) startNext(page);
		assertEquals(1, order.listView.getAdapter().getCount());
		assertEquals("共1件商品", order.pro_numbe.getText().toString());
		assertEquals("￥30.0", order.pro_price.getText().toString());
	}

	/**
	 * Favourites and the cart as the app keeps them: whole ids (2 is not 12), each once, and a removed
	 * favourite gone from the list and from its page.
	 */
	@Test
	public void favouritesAndCartAreKeptByWholeIdsOnce() {
		loginFreshUser();
		ProductDetails juice = page("2", "12");
		tap(juice.collect, "收藏成功");
		waitForIds(Apps.collectList, "12");

		ProductDetails banana = page("1", "2");
		assertNotEquals(R.drawable.icon_press_sc, icon(banana));
		tap(banana.collect, "收藏成功");
		waitForIds(Apps.collectList, "12", "2");
		assertEquals(List.of("12", "2"), server("favoriteGet"));

		tap(juice.collect, "取消收藏");
		waitForIds(Apps.collectList, "2");
		assertNotEquals(R.drawable.icon_press_sc, icon(page("2", "12")));

		ProductDetails apple = page("1", "1");
		tap(apple.toShopCart, "加入购物车成功~");
		waitForIds(Apps.shopCartList, "1");
		tap(banana.toShopCart, "加入购物车成功~");
		assertEquals("2", banana.number_shopcart.getText().toString());
		waitForIds(Apps.shopCartList, "1", "2");
		tap(apple.toShopCart, "加入购物车成功~");
		tap(page("1", "3").toShopCart, "加入购物车成功~");
		waitForIds(Apps.shopCartList, "1", "2", "3");
		assertEquals(List.of("1×2", "2×1", "3×1"), server("cartGet"));

		// With 15 in the cart, 5 is not read as already there: the badge counts it.
		tap(page("1", "15").toShopCart, "加入购物车成功~");
		waitForIds(Apps.shopCartList, "1", "15", "2", "3");
		ProductDetails tomato = page("1", "5");
		tap(tomato.toShopCart, "加入购物车成功~");
		assertEquals("5", tomato.number_shopcart.getText().toString());
	}

	/** Once the cart's lines from one shop are deleted (the shop still bound), another shop's product can be added. */
	@Test
	public void anotherShopIsAllowedOnceTheCartIsEmptied() {
		loginFreshUser();
		ProductDetails apple = page("1", "1");
		tap(apple.toShopCart, "加入购物车成功~");
		waitForIds(Apps.shopCartList, "1");

		click(apple.right);
		ShopCartSimple cart = (ShopCartSimple) startNext(apple);
		click(cart.right);
		click(cart.imageView2);
		click(cart.delete);
		waitFor(() -> server("cartGet").isEmpty());
		assertEquals(0, Apps.shopCartList.size());
		assertEquals("1", Apps.SHOPID);

		tap(page("2", "6").toShopCart, "加入购物车成功~");
		assertEquals(List.of("6×1"), server("cartGet"));
	}

	/**
	 * A user who has just registered (Apps.user set, the cart never loaded) with Apps.SHOPID as the app
	 * starts it: add to cart and buy now work.
	 */
	@Test
	public void freshlyRegisteredUserCanAddAndBuy() throws Exception {
		Apps.SHOPID = initialShopId();
		loginFreshUser();
		ProductDetails page = page("1", "1");
		tap(page.toShopCart, "加入购物车成功~");
		buyNow(page, "2");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(WriteOrder.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("1×3"), server("cartGet"));
	}

	/** Apps.SHOPID as a fresh start of the app has it: Apps's class defined anew and its statics initialised. */
	private static String initialShopId() throws Exception {
		byte[] code;
		try (InputStream in = Apps.class.getResourceAsStream("Apps.class")) {
			code = in.readAllBytes();
		}
		class Fresh extends ClassLoader {
			Fresh() {
				super(Apps.class.getClassLoader());
			}

			Class<?> apps() {
				return defineClass(Apps.class.getName(), code, 0, code.length);
			}
		}
		Class<?> apps = new Fresh().apps();
		assertNotEquals(Apps.class, apps);
		return (String) apps.getField("SHOPID").get(null);
	}
}
