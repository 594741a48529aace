/*
 * Tests MainActivity, the home screen. start() builds it and waits for the first feed page. next()
 * takes the following started intent and checks that it targets the expected class and resolves in
 * the package manager. Together these check banners with their page dots, the flash and
 * limited-sale grids, feed paging and refresh, and the sign-in gating of long-press favourites,
 * cart badge and coupon entry. The file also checks the update prompt, every shortcut's target and
 * the offline retry. All helpers read the home field, so start() or a direct build must come
 * first.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.Jifen;
import com.quarinex.jifen.ShopDetail;
import com.quarinex.jifen.ShopDetail_xianliangtemai;
import com.quarinex.jifen.TodayMiaoSha;

public class HomeTest extends ShopTestBase {
	private static final String SHOP = "http://www.shop.example/app/";

	/**
	 * Set by start() or by the offline test; feed(), pull(), badge() and next() all read it.
	 */
	private MainActivity home;

	/**
	 * Twelve feed positions means the first page has arrived: two positions before the ten list
	 * items.
	 */
	private MainActivity start() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView feed = home.findViewById(R.id.gridview);
		waitUntil(() -> feed.getCount() == 12);
		return home;
	}

	/**
	 * getNextStartedActivity consumes the intent, so consecutive calls check the screens in the
	 * order they were started. The resolveActivity check fails for a screen missing from the
	 * manifest.
	 */
	private Intent next(Class<?> screen) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
		return intent;
	}

	private GridView feed() {
		return home.findViewById(R.id.gridview);
	}

	private View pull() {
		return home.findViewById(R.id.main_pull_refresh_view);
	}

	/**
	 * Scans every dialog shown so far and returns the first one still showing whose title starts
	 * with the text, or null. The prefix match lets a caller omit the version suffix.
	 */
	private static Dialog dialogSaying(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(R.id.alert_dialog_title);
			if (dialog.isShowing() && text != null && text.getText().toString().startsWith(title)) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * The badge is attached as a sibling of rel_gouwuche in the same parent. The first BadgeView
	 * among the siblings is returned, or null if there is none.
	 */
	private BadgeView badge() {
		ViewGroup parent = (ViewGroup) home.findViewById(R.id.rel_gouwuche).getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) parent.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void homeShowsBannersSalesAndFeedAndOpensEach() throws Exception {
		// Freezing the server clock fixes which flash-sale session is current, checked against the
		// session label below.
		server.setClock(Clock.fixed(LocalDateTime.of(2024, 6, 5, 12, 30).toInstant(ZoneOffset.UTC), ZoneOffset.UTC));
		start();
		assertEquals(View.GONE, home.findViewById(R.id.nodata).getVisibility());
		ViewPager banners = home.findViewById(R.id.home_banner_viewpager);
		LinearLayout dots = home.findViewById(R.id.home_banner_indicator_layout);
		waitUntil(() -> banners.getAdapter() != null && dots.getChildCount() == 3);
		// Pager positions map to banners modulo 3, so moving one page on picks the banner at index
		// current % 3. For example, position 4 selects banner 1, and only dot 1 should be red.
		banners.setCurrentItem(banners.getCurrentItem() + 1);
		int shown = banners.getCurrentItem() % 3;
		for (int i = 0; i < 3; i++) {
			int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals(i == shown ? R.drawable.red_dot : R.drawable.gray_dot, dot);
		}
		// Banner page views carry their banner index as their id.
		banners.findViewById(shown).performClick();
		Intent brand = next(PingPaiTeMai2.class);
		JSONObject banner = call(SHOP + "gg.php", null).getJSONArray("results").getJSONObject(shown);
		assertEquals(banner.getString("p_id"), brand.getStringExtra("pid"));
		assertEquals(banner.getString("p_name"), brand.getStringExtra("title"));

		TextView hour = home.findViewById(R.id.changci);
		GridView flash = home.findViewById(R.id.headgridview2);
		GridView limited = home.findViewById(R.id.headgridview1);
		waitUntil(() -> flash.getCount() == 2 && limited.getCount() > 0);
		assertEquals("今日秒杀:12点场", hour.getText().toString());
		// Flash position 1 opens item id 4, and limited-sale position 0 opens item id 1.
		flash.performItemClick(null, 1, 0);
		assertEquals("4", next(ShopDetail.class).getStringExtra("id"));
		limited.performItemClick(null, 0, 0);
		assertEquals("1", next(ShopDetail_xianliangtemai.class).getStringExtra("id"));

		JSONObject first = call(SHOP + "index.php", "action=1&page=1").getJSONObject("results").getJSONArray("list").getJSONObject(0);
		// Feed position 2 is the first list item of page 1, because two positions come before the
		// items.
		feed().performItemClick(null, 2, 0);
		Intent goods = next(WebViewActivity.class);
		assertEquals(first.getString("dizhi"), goods.getStringExtra("url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, goods).setup().get();
		assertEquals(first.getString("dizhi"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// With the default newest version, no update dialog is shown.
		assertNull(dialogSaying("发现新版本"));
	}

	@Test
	public void feedPagesOnScrollAndPullDownReloadsFirstPage() throws Exception {
		start();
		swipe(pull(), 300, 100);
		// 22 = 12 + 10, so the second page was appended; position 12 is its first item.
		waitUntil(() -> feed().getCount() == 22);
		JSONObject second = call(SHOP + "index.php", "action=1&page=2").getJSONObject("results").getJSONArray("list").getJSONObject(0);
		feed().performItemClick(null, 12, 0);
		assertEquals(second.getString("dizhi"), next(WebViewActivity.class).getStringExtra("url"));
		pullDownFromTop(feed(), pull());
		waitUntil(() -> feed().getCount() == 12);
	}

	@Test
	public void feedPagingPastTheEndSaysAllShown() throws Exception {
		start();
		// Each round scrolls to the last item and waits until it is visible, so the pull-up counts
		// as a load-more. The counts 22, 32, 42 and 43 mean pages of ten with a fifth page of one
		// item.
		for (int count : new int[] { 22, 32, 42, 43 }) {
			feed().setSelection(feed().getCount() - 1);
			waitUntil(() -> feed().getLastVisiblePosition() == feed().getCount() - 1);
			swipe(pull(), 300, 100);
			waitUntil(() -> feed().getCount() == count);
		}
		swipe(pull(), 300, 100);
		waitUntil(() -> "已经显示全部".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(43, feed().getCount());
	}

	@Test
	public void signedOutLongPressAskLoginAndNoBadgeOrCoupon() throws Exception {
		start();
		// The long-click listener is called directly with a null view and position 2, the first
		// feed item.
		feed().getOnItemLongClickListener().onItemLongClick(feed(), null, 2, 0);
		next(LoginActivity.class);
		// Signed out, the badge and coupon entry are gone, yet clicking the hidden coupon view or
		// the cart still starts LoginActivity.
		assertEquals(View.GONE, badge().getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lingquang).getVisibility());
		home.findViewById(R.id.lingquang).performClick();
		next(LoginActivity.class);
		home.findViewById(R.id.rel_gouwuche).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void signedInLongPressAddsFavouriteAndShowsCartAndCoupon() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		start();
		BadgeView badge = badge();
		// A non-zero width means the badge has been laid out. It must sit flush with the cart's
		// right edge and lie inside it vertically, showing this user's count of 1.
		waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getWidth() > 0);
		assertEquals("1", badge.getText().toString());
		View cart = home.findViewById(R.id.rel_gouwuche);
		assertEquals(cart.getRight(), badge.getRight());
		assertTrue(badge.getTop() > cart.getTop() && badge.getBottom() < cart.getBottom());
		View coupon = home.findViewById(R.id.lingquang);
		assertEquals(View.VISIBLE, coupon.getVisibility());
		coupon.performClick();
		next(LingQuan.class);
		home.findViewById(R.id.gouwuche).performClick();
		next(GouWuChe.class);

		// Position 2 is list item 0, so its sid must appear in the user's fava.php list after the
		// favourite is confirmed.
		String sid = call(SHOP + "index.php", "action=1&page=1").getJSONObject("results").getJSONArray("list").getJSONObject(0).getString("sid");
		feed().getOnItemLongClickListener().onItemLongClick(feed(), null, 2, 0);
		Dialog ask = dialogSaying("收藏商品");
		assertNotNull(ask);
		ask.findViewById(R.id.alert_dialog_pos).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		String auth = "userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken");
		assertTrue(call(SHOP + "fava.php", auth).toString().contains("\"sid\":\"" + sid + "\""));
	}

	@Test
	public void newerServerVersionAsksToUpdate() throws Exception {
		// With a newer server version, the dialog's positive button starts a VIEW intent on
		// xiazai.php carrying that version.
		server.setNewestVersion("1.1");
		start();
		waitUntil(() -> dialogSaying("发现新版本 1.1") != null);
		dialogSaying("发现新版本 1.1").findViewById(R.id.alert_dialog_pos).performClick();
		Intent update = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(SHOP + "xiazai.php?banben=1.1", update.getDataString());
	}

	@Test
	public void everyShortcutOpensItsScreen() throws Exception {
		start();
		// A LinkedHashMap keeps the clicks in insertion order. Each click's intent is consumed by
		// next() before the following click, so every shortcut is matched to its own screen.
		Map<Integer, Class<?>> screens = new LinkedHashMap<>();
		screens.put(R.id.left, SearchActStep1.class);
		screens.put(R.id.right, MyCenter.class);
		screens.put(R.id.fenlei, TodayMiaoSha.class);
		screens.put(R.id.personal, ClassifyActivity.class);
		screens.put(R.id.pingpairemai, PingPaiTeMai.class);
		screens.put(R.id.nineAndnine, Xlianliangtemai.class);
		screens.put(R.id.xiaoliang, ShiYongBaiHuo.class);
		screens.put(R.id.TopTwentyAct, Jifen.class);
		screens.put(R.id.man, ManAct.class);
		screens.put(R.id.nv, WomenAct.class);
		screens.put(R.id.rel_to, TodayMiaoSha.class);
		screens.put(R.id.rel_to2, Xlianliangtemai.class);
		for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
			home.findViewById(screen.getKey()).performClick();
			next(screen.getValue());
		}
	}

	@Test
	public void offlineHomeOffersTryAgain() throws Exception {
		// The active network is saved so it can be restored after the offline start. Without a
		// network, the home shows a toast, hides the pull view and shows nodata, and tryagin
		// reloads the feed once the network is restored.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.main_pull_refresh_view).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nodata).getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
		home.findViewById(R.id.tryagin).performClick();
		waitUntil(() -> feed().getCount() == 12);
		assertTrue(home.findViewById(R.id.main_pull_refresh_view).isShown());
		assertEquals(View.GONE, home.findViewById(R.id.nodata).getVisibility());
	}
}
