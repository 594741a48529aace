/*
 * Tests shopDetail2, the flash-sale item detail screen. It checks that the screen shows title,
 * price, start time, free-post flag, pictures and a description for a known id. It also checks
 * that the screen shows a started state for an item already on sale and a toast for an unknown id.
 * The file also checks that WebViewActivity falls back to the shop home for a missing or relative
 * url, and that IntegralMall starts without finishing.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.TodayMiaoSha;
import com.quarinex.jifen.shopDetail2;

public class GoodsDetailTest extends ShopTestBase {

	private shopDetail2 detail(String id) {
		// The server clock is frozen before the activity starts so the start-time label is stable
		// across runs: one item shows a formatted time, the other the started text.
		server.setClock(Clock.fixed(Instant.parse("2024-05-06T11:00:00Z"), ZoneOffset.UTC));
		return Robolectric.buildActivity(shopDetail2.class, new Intent().putExtra("id", id)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void flashItemDetailShowsItsFieldsPicturesAndText() throws Exception {
		shopDetail2 a = detail("19");
		// The title is empty until the detail request returns, so a non-empty title marks the load
		// as finished.
		waitUntil(() -> text(a, R.id.title).length() > 0);
		assertEquals("女士羽绒马夹 短款", text(a, R.id.title));
		assertEquals("39.9", text(a, R.id.price));
		assertEquals("2024-05-07 20:00", text(a, R.id.startime));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ispost).getVisibility());
		// The picture pager is the first child of the img container. One picture gives one page,
		// and the wait covers the adapter creating its ImageView.
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.img)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
		waitUntil(() -> pager.getChildCount() == 1 && pager.getChildAt(0) instanceof ImageView);
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The description is handed to the WebView through loadDataWithBaseURL rather than a URL,
		// and it contains the formatted flash price.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("秒杀价:¥39.9"));
		a.findViewById(R.id.btn).performClick();
		assertEquals(TodayMiaoSha.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startedItemWithoutFreePostAndUnknownItem() throws Exception {
		shopDetail2 a = detail("2");
		waitUntil(() -> text(a, R.id.title).length() > 0);
		assertEquals("已经开始", text(a, R.id.startime));
		assertEquals(View.GONE, a.findViewById(R.id.ispost).getVisibility());
		// Unknown id 999 yields the failure toast and leaves the title empty.
		shopDetail2 unknown = detail("999");
		waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.title));
	}

	@Test
	public void webViewLoadsTheShopHomeWithoutAUsableUrl() {
		// Both an intent without a url and one carrying a relative url must end on the same
		// absolute shop home URL, so a relative url is never loaded as given.
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("url", "shangpin.php?sid=3") }) {
			WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			assertEquals("http://www.shop.example/", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void integralMallOpens() {
		assertFalse(Robolectric.buildActivity(IntegralMall.class).setup().get().isFinishing());
	}
}
