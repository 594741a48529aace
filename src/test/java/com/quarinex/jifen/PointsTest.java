/*
 * Tests for the points mall: Jifen's goods grid with its header shortcuts, sign-in and points
 * display, and the paged JiFenDuiHuan list. The header is the grid adapter's view at position 0,
 * so tests inflate it from the adapter instead of searching the window. Some tests set up state on
 * the server clock or the connectivity shadow before building the activity.
 */
package com.quarinex.jifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.ui.Jifen_Detail;
import com.quarinex.ui.LoginActivity;
import com.quarinex.ui.MyCenter;
import com.quarinex.ui.QianDaoJiLu;

public class PointsTest extends ShopTestBase {

	/**
	 * More than two adapter entries means the goods have arrived. Position 0 is then inflated as a
	 * new header view, and its clicks still start screens from the activity.
	 */
	private static View loadedHeader(Jifen activity) throws Exception {
		GridView grid = activity.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
		return grid.getAdapter().getView(0, null, grid);
	}

	/**
	 * Clicks the view and returns the class name of the next started screen; it throws if nothing
	 * was started.
	 */
	private static String clickOpens(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void retryAfterStartingOfflineLoadsTheGoods() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// The device is offline during setup, so the first load cannot run. After the network is
		// restored, tryagin must load the goods.
		shadowOf(manager).setActiveNetworkInfo(null);
		Jifen activity = Robolectric.buildActivity(Jifen.class).setup().get();
		shadowOf(manager).setActiveNetworkInfo(online);
		activity.findViewById(R.id.tryagin).performClick();
		loadedHeader(activity);
	}

	@Test
	public void goodsItemAndShortcutsOpenTheirScreens() throws Exception {
		Jifen activity = Robolectric.buildActivity(Jifen.class).setup().get();
		View header = loadedHeader(activity);
		GridView grid = activity.findViewById(R.id.gridview);
		// Grid position 3 opens Jifen_Detail with id 2.
		grid.performItemClick(null, 3, 3);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Jifen_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals(JiFenDuiHuan.class.getName(), clickOpens(activity, header.findViewById(R.id.fenlei)));
		assertEquals(ZhanQuJiFen.class.getName(), clickOpens(activity, header.findViewById(R.id.pingpairemai)));
		assertEquals(MyCenter.class.getName(), clickOpens(activity, header.findViewById(R.id.TopTwentyAct)));
		// The pull moves the grid down. Once it springs back, the grid holds 13 entries.
		swipe(activity.findViewById(R.id.main_pull_refresh_view), 200, 500);
		assertTrue(grid.getTranslationY() > 0);
		waitUntil(() -> grid.getTranslationY() == 0);
		assertEquals(13, grid.getCount());
	}

	@Test
	public void showsPointsSignsInOnceADayAndLinksToRecords() throws Exception {
		// The server clock is fixed, so the day's sign-in state is known.
		server.setClock(Clock.fixed(Instant.parse("2024-03-05T04:00:00Z"), ZoneOffset.UTC));
		JSONObject user = signIn("13800000001", "123456");
		Jifen activity = Robolectric.buildActivity(Jifen.class).setup().get();
		View header = loadedHeader(activity);
		TextView points = header.findViewById(R.id.logon);
		// The header shows the user's 530 points, and clicking it opens QianDaoJiLu with "530" in
		// the scrol extra.
		waitUntil(() -> points.getText().toString().equals("我的积分:530 >"));
		points.performClick();
		Intent records = shadowOf(activity).getNextStartedActivity();
		assertEquals(QianDaoJiLu.class.getName(), records.getComponent().getClassName());
		assertEquals("530", records.getStringExtra("scrol"));

		TextView sign = header.findViewById(R.id.issigned);
		// Signing in once moves the server's points from 530 to 540. The second click disables the
		// button and adds nothing.
		sign.performClick();
		waitUntil(() -> "签到成功,积分+10".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今日已签到", sign.getText().toString());
		assertEquals(540, userPoints(user));
		sign.performClick();
		waitUntil(() -> !sign.isEnabled());
		assertEquals("今日已签到", sign.getText().toString());
		assertEquals(540, userPoints(user));
	}

	@Test
	public void signedOutSignInIsRefusedAndPointsAskToLogIn() throws Exception {
		Jifen activity = Robolectric.buildActivity(Jifen.class).setup().get();
		View header = loadedHeader(activity);
		// While signed out, sign-in is refused with an immediate toast and the points label opens
		// login.
		header.findViewById(R.id.issigned).performClick();
		assertEquals("您还未登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), clickOpens(activity, header.findViewById(R.id.logon)));
	}

	@Test
	public void exchangeListPagesToTheEndAndOpensItem() throws Exception {
		JiFenDuiHuan activity = Robolectric.buildActivity(JiFenDuiHuan.class).setup().get();
		GridView grid = activity.findViewById(R.id.search_gridview);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		// Page one has 10 entries. A touch loads one more, and the next touch reports that
		// everything is loaded, leaving 11.
		sendTouch(grid, MotionEvent.ACTION_DOWN, 0);
		waitUntil(() -> grid.getCount() == 11);
		sendTouch(grid, MotionEvent.ACTION_DOWN, 0);
		waitUntil(() -> "已经加载全部".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, grid.getCount());
		// Position 10, the item from the second page, opens Jifen_Detail with id 11.
		grid.performItemClick(null, 10, 10);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Jifen_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("id"));
	}
}
