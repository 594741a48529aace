/*
 * Checks the search entry screen SearchActStep1 and the results screen SearchActivity against the
 * shop server. The entry screen shows saved history and hot keywords, and every search it starts
 * is an intent to SearchActivity with a keyword extra. The results screen sorts by tab, appends
 * the next page on a pull-up swipe and reloads the first page on a pull-down. Expected results
 * come from calling the search endpoint directly with the same keyboard, page and order
 * parameters.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;

public class SearchTest extends ShopTestBase {
	private static final String SEARCH = "http://www.shop.example/app/search.php";

	/**
	 * Waits for the hot keywords so that later checks do not run before they arrive.
	 */
	private static SearchActStep1 entry() throws Exception {
		SearchActStep1 a = Robolectric.buildActivity(SearchActStep1.class).setup().get();
		GridView hot = a.findViewById(R.id.gridview_KeyWords);
		waitUntil(() -> hot.getCount() > 0);
		return a;
	}

	/**
	 * History rows are plain strings in the adapter, read in display order.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks only the search
	 * started since the previous call.
	 */
	private static String searched(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("keyword");
	}

	@Test
	public void searchWorksWhenHotKeywordsFail() throws Exception {
		// Pointing http.proxyPort at port 1 makes proxied requests fail to connect, so the hot
		// keywords fail; a typed search must still start.
		System.setProperty("http.proxyPort", "1");
		SearchActStep1 a = Robolectric.buildActivity(SearchActStep1.class).setup().get();
		settle();
		((TextView) a.findViewById(R.id.editText)).setText("T恤");
		a.findViewById(R.id.quxiao).performClick();
		assertEquals("T恤", searched(a));
	}

	@Test
	public void searchEntryShowsHistoryAndHotKeywordsAndSavesSearches() throws Exception {
		SearchActStep1 a = entry();
		GridView hot = a.findViewById(R.id.gridview_KeyWords);
		ListView history = a.findViewById(R.id.sousuo_jie_mian_lv);
		assertEquals(List.of("马夹"), rows(history));
		assertEquals(6, hot.getCount());
		// Tapping the second hot keyword searches for it but does not add it to history, which
		// later lists only the two typed searches.
		hot.performItemClick(null, 1, 1);
		assertEquals("连衣裙", searched(a));

		TextView keyword = a.findViewById(R.id.editText);
		a.findViewById(R.id.quxiao).performClick();
		assertEquals("搜索的关键词不能为空", ShadowToast.getTextOfLatestToast());
		// An empty keyword shows a toast and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		keyword.setText("T恤");
		a.findViewById(R.id.quxiao).performClick();
		assertEquals("T恤", searched(a));
		keyword.setText("毛巾");
		a.findViewById(R.id.quxiao).performClick();
		assertEquals("毛巾", searched(a));

		a = entry();
		history = a.findViewById(R.id.sousuo_jie_mian_lv);
		// History lists the newest search first and carries over to a newly built entry screen.
		assertEquals(List.of("毛巾", "T恤"), rows(history));
		history.performItemClick(null, 1, 1);
		assertEquals("T恤", searched(a));
		// Clearing leaves only the entry shown at the start, both in this list and on a fresh
		// entry screen, so the clear is stored.
		a.findViewById(R.id.clear).performClick();
		assertEquals(List.of("马夹"), rows(history));
		assertEquals(List.of("马夹"), rows(entry().findViewById(R.id.sousuo_jie_mian_lv)));
	}

	@Test
	public void resultsSortByEachTabAndLoadTheNextPage() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "马夹")).setup().get();
		GridView grid = a.findViewById(R.id.search_gridview);
		waitUntil(() -> grid.getCount() == 10);
		assertEquals(titles(call(SEARCH, "keyboard=马夹&page=1&order=0")), titles(grid));
		assertEquals("马夹", ((TextView) a.findViewById(R.id.nav_main_title)).getText().toString());
		int[] tabs = { R.id.xiaoliang, R.id.renqi, R.id.jiage, R.id.zuixin, R.id.moren };
		for (int i = 0; i < tabs.length; i++) {
			// Tab i maps to order (i + 1) % 5: xiaoliang 1, renqi 2, jiage 3, zuixin 4, and moren
			// wraps to 0. The expected titles are fetched before the click.
			List<String> want = titles(call(SEARCH, "keyboard=马夹&page=1&order=" + (i + 1) % 5));
			a.findViewById(tabs[i]).performClick();
			waitUntil(() -> titles(grid).equals(want));
		}
		// Back on price order 3, the grid first shows page 1's 10 titles, and the first pull-up
		// swipe must append page 2 in the same order.
		a.findViewById(R.id.jiage).performClick();
		List<String> all = titles(call(SEARCH, "keyboard=马夹&page=1&order=3"));
		all.addAll(titles(call(SEARCH, "keyboard=马夹&page=2&order=3")));
		waitUntil(() -> titles(grid).equals(all.subList(0, 10)));
		swipe(a.findViewById(R.id.refresh_view), 300, 100);
		waitUntil(() -> titles(grid).equals(all));
		// A second pull-up finds no further page, so it shows the no-more toast and leaves the
		// list unchanged.
		swipe(a.findViewById(R.id.refresh_view), 300, 100);
		waitUntil(() -> "没有更多商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, titles(grid));
		// The expected list is fetched without an order, so the pull-down reload must give page 1
		// in the server's default order, not the chosen price order.
		List<String> firstPage = titles(call(SEARCH, "keyboard=马夹&page=1"));
		pullDownFromTop(grid, a.findViewById(R.id.refresh_view));
		waitUntil(() -> titles(grid).equals(firstPage));
	}

	@Test
	public void keywordWithoutMatchSaysSo() throws Exception {
		// A keyword with no matches gives the no-more toast and an empty grid.
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "冰箱")).setup().get();
		waitUntil(() -> "没有更多商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) a.findViewById(R.id.search_gridview)).getCount());
	}
}
