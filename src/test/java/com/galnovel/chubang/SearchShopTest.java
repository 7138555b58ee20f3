/*
 * Checks the search flow and a shop's page against the in-process server that ShopTestSupport
 * starts. The search test sends a blank query, then a real one, and checks three things: the word
 * saved to the "SEARCH" preferences, the SearchList results, and the extras passed to
 * ProductDetails. It then opens Search twice more: once to tap the saved history word (box1) and
 * once to tap the first hot word (box2). The shop test picks categories from the first list and
 * checks that the second list reloads. Both tests read rows by building each adapter view afresh.
 */
package com.galnovel.chubang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovel.view.SingleSelectCheckBoxs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search (Search, SearchList) and a shop's page (Shop). */
public class SearchShopTest extends ShopTestSupport {

	/** The text a list shows in each row's view of that id. */
	static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty
		// result instead of throwing. getView with a null convertView builds a new row, so the
		// text comes from the adapter's data rather than from a recycled on-screen view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	/** Taps a word of a SingleSelectCheckBoxs row (hot words or history). */
	static void tapWord(SingleSelectCheckBoxs box, int i) {
		// Children of single_select_root are counted in the same order that boxWords reads them,
		// so tapWord(box, 0) taps the first word boxWords returns.
		click(((ViewGroup) box.findViewById(R.id.single_select_root)).getChildAt(i).findViewById(R.id.single_select_chk));
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue. A second call gives the
	 * following start, or null when nothing more was started.
	 */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void searchKeepsHistoryListsResultsAndOpensOne() throws Exception {
		Search search = start(Search.class);
		click(search.imageView4);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// A blank query must start nothing, which holds only if the queue is empty at this point.
		assertNull(next(search));

		search.text.setText("苹果");
		click(search.imageView4);
		assertTrue(search.isFinishing());
		// The history is read right after the tap. Equality with a one-element JSONArray shows the
		// word was stored exactly once.
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("SEARCH", 0).getString("json_save", "");
		assertEquals(new JSONArray().put("苹果").toString(), new JSONObject(saved).getJSONArray("data").toString());
		SearchList results = (SearchList) startNext(search);
		assertEquals("苹果", results.right_btn.getText().toString());
		waitFor(() -> results.listView.getAdapter() != null);
		List<String> names = rows(results.listView, R.id.productName);
		// Sorted because the result order is not what is being tested.
		assertEquals(List.of("红富士苹果", "苹果汁"), names.stream().sorted().toList());
		// rows keeps the adapter's order, so indexOf turns a product name into the position
		// performItemClick needs.
		shadowOf(results.listView).performItemClick(names.indexOf("苹果汁"));
		Intent product = next(results);
		assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("shopid"));
		assertEquals("12", product.getStringExtra("productid"));

		// The next search shows that word in its history (box1) beside the hot words (box2); a tap searches it.
		Search again = start(Search.class);
		// The history survives into a new Search instance because it lives in SharedPreferences,
		// not in the activity.
		assertEquals(List.of("苹果"), boxWords(again.box1));
		tapWord(again.box1, 0);
		assertEquals("苹果", next(again).getStringExtra("text"));
		Search hot = start(Search.class);
		assertEquals("香蕉", boxWords(hot.box2).get(0));
		tapWord(hot.box2, 0);
		Intent word = next(hot);
		assertEquals(SearchList.class.getName(), word.getComponent().getClassName());
		assertEquals("香蕉", word.getStringExtra("text"));
	}

	static List<String> boxWords(SingleSelectCheckBoxs box) {
		ViewGroup root = box.findViewById(R.id.single_select_root);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++) {
			words.add(((TextView) root.getChildAt(i).findViewById(R.id.single_select_chk)).getText().toString());
		}
		return words;
	}

	@Test
	public void shopListsCategoriesAndTheirProducts() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shop.class).putExtra("id", "1");
		Shop shop = start(Shop.class, intent);
		// The category list is read after this wait, on the assumption it is filled by the time
		// the product list has an adapter.
		waitFor(() -> shop.second.getAdapter() != null);
		assertEquals(List.of("水果", "蔬菜"), rows(shop.first, R.id.name));
		assertEquals(List.of("红富士苹果", "香蕉", "西瓜"), rows(shop.second, R.id.productName));

		// Position 1 is 蔬菜. The server answers on another thread, so waitFor runs the looper until
		// the product rows change.
		shadowOf(shop.first).performItemClick(1);
		waitFor(() -> rows(shop.second, R.id.productName).equals(List.of("白菜", "西红柿", "土豆")));
		shadowOf(shop.second).performItemClick(1);
		Intent product = next(shop);
		assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
		assertEquals("1", product.getStringExtra("shopid"));
		assertEquals("5", product.getStringExtra("productid"));
	}
}
