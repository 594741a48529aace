/*
 * Tests the category screens. ClassifyActivity reads the category tree from class.php, shows top
 * categories in listview1, and shows the selected top category's sub-categories, each with its own
 * goods grid, in listview2. Tapping a goods-grid entry starts SearchActivity2 with the class id as
 * its keyword. That screen lists goods for the class by order and page. Expected content is always
 * fetched straight from the server with call and compared with what the views show. A second start
 * with the server stopped proves the tree is cached.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;

public class ClassifyTest extends ShopTestBase {
	/**
	 * Goods list endpoint, queried with classid, page and order parameters.
	 */
	private static final String LIST = "http://www.shop.example/app/list.php";

	/**
	 * Reads a laid-out child, so position is a child index among the rows currently on screen, not
	 * an adapter position.
	 */
	private static String rowText(AdapterView<?> list, int position, int textId) {
		return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
	}

	@Test
	public void treePicksTopCategoryAndOpensSubCategoryGoodsSortedAndPaged() throws Exception {
		JSONArray tree = call("http://www.mall.example/app/class.php", "").getJSONArray("results");
		ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		ListView tops = a.findViewById(R.id.listview1);
		ListView subs = a.findViewById(R.id.listview2);
		// Waits for one top row per tree entry and for the two sub-categories of the top category
		// selected at start.
		waitUntil(() -> tops.getChildCount() == tree.length() && subs.getChildCount() == 2);
		for (int i = 0; i < tree.length(); i++) {
			assertEquals(tree.getJSONObject(i).getString("c_name"), rowText(tops, i, R.id.name));
		}
		assertEquals("男士上装", rowText(subs, 0, R.id.textview));

		// The sub list keeps two rows after the switch, so the wait also checks row 1's text to
		// know the new sub-categories have arrived.
		tops.performItemClick(tops.getChildAt(2), 2, 2);
		waitUntil(() -> subs.getChildCount() == 2 && rowText(subs, 1, R.id.textview).equals("清洁洗护"));
		// The selected top row's name is drawn in #E4393C and the others in #333333.
		assertEquals(Color.parseColor("#E4393C"), ((TextView) tops.getChildAt(2).findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) tops.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
		GridView towels = subs.getChildAt(1).findViewById(R.id.gridview);
		towels.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity2.class.getName(), open.getComponent().getClassName());
		// The keyword extra carries the class id 175; the screen title read later comes from the
		// sub-category name.
		assertEquals("175", open.getStringExtra("keyword"));

		SearchActivity2 goods = Robolectric.buildActivity(SearchActivity2.class, open).setup().get();
		GridView grid = goods.findViewById(R.id.search_gridview);
		waitUntil(() -> grid.getCount() > 0);
		// The initial load uses order 0, page 1.
		assertEquals(titles(call(LIST, "classid=175&page=1&order=0")), titles(grid));
		assertEquals("毛巾", ((TextView) goods.findViewById(R.id.nav_main_title)).getText().toString());
		List<String> cheapest = titles(call(LIST, "classid=175&page=1&order=3"));
		// The jiage button re-sorts with order=3, so the grid must match the server's order=3
		// first page.
		goods.findViewById(R.id.jiage).performClick();
		waitUntil(() -> titles(grid).equals(cheapest));
		// Class 175 has a single page, so pulling up past the end shows a toast and leaves the
		// grid unchanged.
		swipe(goods.findViewById(R.id.refresh_view), 300, 100);
		waitUntil(() -> "没有更多商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(cheapest, titles(grid));
	}

	@Test
	public void treeIsCachedForLaterStarts() throws Exception {
		ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		ListView tops = a.findViewById(R.id.listview1);
		waitUntil(() -> tops.getCount() == 5);
		// With the server stopped, the five top rows and two sub rows of the second start can only
		// come from data cached by the first start.
		server.stop();
		ClassifyActivity again = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		assertEquals(5, ((ListView) again.findViewById(R.id.listview1)).getCount());
		assertEquals(2, ((ListView) again.findViewById(R.id.listview2)).getCount());
	}

	@Test
	public void subCategoryGoodsPageOnInTheChosenOrder() throws Exception {
		Intent men = new Intent().putExtra("keyword", "36").putExtra("keyword2", "男装");
		SearchActivity2 a = Robolectric.buildActivity(SearchActivity2.class, men).setup().get();
		GridView grid = a.findViewById(R.id.search_gridview);
		// The first page holds ten items.
		waitUntil(() -> grid.getCount() == 10);
		// The xiaoliang button switches to order=1. The expected list is pages 1 and 2 joined:
		// loading more must show both, and a pull-down from the top must reset to the first ten.
		a.findViewById(R.id.xiaoliang).performClick();
		List<String> all = titles(call(LIST, "classid=36&page=1&order=1"));
		all.addAll(titles(call(LIST, "classid=36&page=2&order=1")));
		waitUntil(() -> titles(grid).equals(all.subList(0, 10)));
		swipe(a.findViewById(R.id.refresh_view), 300, 100);
		waitUntil(() -> titles(grid).equals(all));
		pullDownFromTop(grid, a.findViewById(R.id.refresh_view));
		waitUntil(() -> titles(grid).equals(all.subList(0, 10)));
	}
}
