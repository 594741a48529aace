/*
 * Exercises the paged goods-list screens, which share a search_gridview inside a refresh_view.
 * Each screen loads page 1, adds the next page on a pull-up at the bottom, reloads page 1 on a
 * pull-down at the top, and re-sorts with order=3 when it has a jiage button. The helpers send
 * real touch sequences and read item keys (sid or p_id) from the adapter. The keys are compared
 * with keys fetched from the server for the same query and pages, so each test depends on the
 * server data having the page counts it asserts. Tapping an item opens WebViewActivity on the
 * item's dizhi URL, while brand lists start PingPaiTeMai2.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.Bean.HomeShopModel;
import com.quarinex.Bean.HomeShopModel2;

public class GoodsListsTest extends ShopTestBase {
	private static final String SHOP = "http://www.shop.example/app/";

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.search_gridview);
	}

	/**
	 * First idles the main looper for 600 ms so earlier scrolling or animation settles. It then
	 * sends DOWN at the first y, MOVE at each middle y and UP at the last, 50 ms apart, at the
	 * view's horizontal centre. For example, 300, 290, -300, -300 is a 600 px upward drag. A
	 * single value sends only DOWN.
	 */
	private static void drag(View v, float... ys) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, v.getWidth() / 2f, ys[i], 0);
			v.dispatchTouchEvent(e);
			// The event is recycled only after dispatch has returned, because obtain takes it from
			// a shared pool.
			e.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void scrollTo(GridView g, int position) {
		g.setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Items are HomeShopModel (keyed by sid) or HomeShopModel2 (keyed by p_id); any other type
	 * throws ClassCastException. A grid without an adapter yields an empty list.
	 */
	private static List<String> keys(GridView g) {
		List<String> keys = new ArrayList<>();
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
			Object o = g.getAdapter().getItem(i);
			keys.add(o instanceof HomeShopModel ? ((HomeShopModel) o).getSid() : ((HomeShopModel2) o).getP_id());
		}
		return keys;
	}

	/**
	 * Joins the keys of the requested pages in the order given, using sid when present and p_id
	 * otherwise, so the result compares directly with keys(). The query must not end with &, since
	 * &page=N is appended; for example, "classid=36" with pages 1 and 2 fetches classid=36&page=1
	 * and classid=36&page=2.
	 */
	private static List<String> serverKeys(String url, String query, int... pages) throws Exception {
		List<String> keys = new ArrayList<>();
		for (int page : pages) {
			JSONArray list = call(url, query + "&page=" + page).getJSONObject("results").getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				keys.add(o.has("sid") ? o.getString("sid") : o.getString("p_id"));
			}
		}
		return keys;
	}

	private static void shows(GridView g, List<String> want) throws Exception {
		waitUntil(() -> keys(g).equals(want));
	}

	/**
	 * Scrolls to the last item first so the upward drag is taken as a load-more instead of a
	 * scroll of the grid.
	 */
	private static void nextPage(Activity a) {
		scrollTo(grid(a), grid(a).getCount() - 1);
		drag(a.findViewById(R.id.refresh_view), 300, 290, -300, -300);
	}

	/**
	 * Scrolls to the top first so the downward drag is taken as a refresh of page 1.
	 */
	private static void pullDown(Activity a) {
		scrollTo(grid(a), 0);
		drag(a.findViewById(R.id.refresh_view), 10, 20, 600, 600);
	}

	/**
	 * Shared script for every list: page 1, then pages 1 and 2, then a refresh back to page 1, and
	 * finally a jiage sort if present. The grid is left on page 1 in whichever order was last
	 * applied.
	 */
	private static void pages(Activity a, String url, String query) throws Exception {
		GridView g = grid(a);
		shows(g, serverKeys(url, query, 1));
		nextPage(a);
		shows(g, serverKeys(url, query, 1, 2));
		pullDown(a);
		shows(g, serverKeys(url, query, 1));
		// Some list screens have no jiage button, so the sort step is skipped for them.
		if (a.findViewById(R.id.jiage) != null) {
			a.findViewById(R.id.jiage).performClick();
			shows(g, serverKeys(url, query + "&order=3", 1));
		}
	}

	/**
	 * Casts to HomeShopModel, so it only suits sid-keyed lists; brand lists are checked
	 * separately.
	 */
	private static void opensGoods(Activity a, int position) {
		HomeShopModel item = (HomeShopModel) grid(a).getAdapter().getItem(position);
		grid(a).performItemClick(null, position, position);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		WebView page = (WebView) open(WebViewActivity.class, next).findViewById(R.id.webview);
		assertEquals(item.getDizhi(), shadowOf(page).getLastLoadedUrl());
	}

	private static String enc(String s) {
		// Percent-encodes the UTF-8 bytes for the search.php keyboard parameter.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	public void menListPagesRefreshesSortsAndStopsAtTheEnd() throws Exception {
		ManAct a = open(ManAct.class, null);
		pages(a, SHOP + "list.php", "classid=36");
		GridView g = grid(a);
		// After pages() the list is sorted with order=3, so every later page request uses that
		// order.
		nextPage(a);
		shows(g, serverKeys(SHOP + "list.php", "classid=36&order=3", 1, 2));
		pullDown(a);
		shows(g, serverKeys(SHOP + "list.php", "classid=36&order=3", 1));
		nextPage(a);
		shows(g, serverKeys(SHOP + "list.php", "classid=36&order=3", 1, 2));
		int shown = ShadowToast.shownToastCount();
		nextPage(a);
		waitUntil(() -> ShadowToast.shownToastCount() > shown && "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		// Class 36 holds twelve items in all; the end toast fires and nothing more is added.
		assertEquals(12, g.getCount());
		int ended = ShadowToast.shownToastCount();
		// A further pull-up after the end shows no new toast, and the refresh header's third child
		// shows the success label.
		nextPage(a);
		settle();
		assertEquals(ended, ShadowToast.shownToastCount());
		assertEquals("加载成功", ((TextView) ((ViewGroup) a.findViewById(R.id.refresh_view)).getChildAt(2)).getText().toString());
		opensGoods(a, 1);
	}

	@Test
	public void failedNextPageIsAskedForAgain() throws Exception {
		ManAct a = open(ManAct.class, null);
		shows(grid(a), serverKeys(SHOP + "list.php", "classid=36", 1));
		// Setting http.proxyPort to 1 makes this next-page request fail. server.proxyThisJvm is
		// called before the retry, which must still fetch page 2, so a failed load does not move
		// the page forward.
		System.setProperty("http.proxyPort", "1");
		nextPage(a);
		settle();
		server.proxyThisJvm();
		nextPage(a);
		shows(grid(a), serverKeys(SHOP + "list.php", "classid=36", 1, 2));
	}

	@Test
	public void womenList() throws Exception {
		WomenAct a = open(WomenAct.class, null);
		pages(a, SHOP + "list.php", "classid=1");
		opensGoods(a, 3);
	}

	@Test
	public void dailyGoodsList() throws Exception {
		ShiYongBaiHuo a = open(ShiYongBaiHuo.class, null);
		pages(a, SHOP + "list.php", "classid=170");
		opensGoods(a, 2);
	}

	@Test
	public void twentyOrLessListStopsAtTheEnd() throws Exception {
		TopTwentyAct a = open(TopTwentyAct.class, null);
		pages(a, SHOP + "index.php", "action=7");
		GridView g = grid(a);
		nextPage(a);
		shows(g, serverKeys(SHOP + "index.php", "action=7", 1, 2));
		nextPage(a);
		waitUntil(() -> "已经加载全部".equals(ShadowToast.getTextOfLatestToast()));
		// This list ends with thirteen items, and one more pull-up only shows the end toast.
		assertEquals(13, g.getCount());
		opensGoods(a, 4);
	}

	@Test
	public void waistcoatSearchList() throws Exception {
		TopTwentyAct2 a = open(TopTwentyAct2.class, null);
		assertEquals("马夹", ((TextView) a.findViewById(R.id.nav_main_title)).getText().toString());
		pages(a, SHOP + "search.php", "keyboard=" + enc("马夹"));
		opensGoods(a, 0);
	}

	@Test
	public void salesRankingListPagesWithoutSkipping() throws Exception {
		XiaoLiang a = open(XiaoLiang.class, null);
		// Pages 1, 2 and 3 must appear in sequence with none skipped or repeated.
		pages(a, SHOP + "index.php", "action=1");
		nextPage(a);
		shows(grid(a), serverKeys(SHOP + "index.php", "action=1", 1, 2));
		nextPage(a);
		shows(grid(a), serverKeys(SHOP + "index.php", "action=1", 1, 2, 3));
		opensGoods(a, 5);
	}

	@Test
	public void brandsListOpensABrand() throws Exception {
		PingPaiTeMai a = open(PingPaiTeMai.class, null);
		pages(a, SHOP + "index.php", "action=2");
		// Brand items are HomeShopModel2. The click passes the item's p_id as pid and its p_title
		// as title.
		HomeShopModel2 brand = (HomeShopModel2) grid(a).getAdapter().getItem(2);
		grid(a).performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PingPaiTeMai2.class.getName(), next.getComponent().getClassName());
		assertEquals(brand.getP_id(), next.getStringExtra("pid"));
		assertEquals(brand.getP_title(), next.getStringExtra("title"));
	}

	@Test
	public void brandGoodsList() throws Exception {
		Intent intent = new Intent().putExtra("pid", "1").putExtra("title", "优品");
		PingPaiTeMai2 a = open(PingPaiTeMai2.class, intent);
		assertEquals("优品", ((TextView) a.findViewById(R.id.nav_main_title)).getText().toString());
		pages(a, SHOP + "pinpai.php", "id=1");
		opensGoods(a, 1);
	}

	@Test
	public void unknownBrandShowsNoData() throws Exception {
		// Unknown pid 999 shows the no-data layout, hides the refresh view and raises a toast.
		PingPaiTeMai2 a = open(PingPaiTeMai2.class, new Intent().putExtra("pid", "999").putExtra("title", "x"));
		waitUntil(() -> a.findViewById(R.id.nearby_no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.refresh_view).getVisibility());
		assertEquals("专题不存在", ShadowToast.getTextOfLatestToast());
	}
}
