/*
 * Checks QianDaoJiLu, the points-record screen. It shows the balance passed in its scrol extra,
 * lists the user's records, allows one sign-in for points per server day, and links to
 * ZhanQuJiFen. Without a login it sends the user to the login screen at once.
 */
package com.quarinex.ui;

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

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinex.Bean.jifenBean;
import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.ZhanQuJiFen;

public class PointsRecordTest extends ShopTestBase {

	private static QianDaoJiLu open() {
		// The balance shown comes from this extra, not from the server, so 530 has to match the
		// test user's real points.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianDaoJiLu.class).putExtra("scrol", "530");
		return Robolectric.buildActivity(QianDaoJiLu.class, intent).setup().get();
	}

	@Test
	public void showsRecordsAndSignsInOnceADay() throws Exception {
		// A fixed server clock puts both sign-in clicks on the same day, so the second one must be
		// refused.
		server.setClock(Clock.fixed(Instant.parse("2024-03-05T04:00:00Z"), ZoneOffset.UTC));
		JSONObject user = signIn("13800000001", "123456");
		QianDaoJiLu activity = open();
		assertEquals("530", ((TextView) activity.findViewById(R.id.scrol)).getText().toString());
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the middle of three records, an exchange that took 80 points.
		jifenBean exchange = (jifenBean) list.getAdapter().getItem(1);
		assertEquals("兑换懒人手机支架", exchange.getTitle());
		assertEquals("-80", exchange.getJifen());
		activity.findViewById(R.id.nav_right_layout).performClick();
		waitUntil(() -> "签到成功,积分+10".equals(ShadowToast.getTextOfLatestToast()));
		// Signing in adds 10, so 530 becomes 540, and the refused second sign-in leaves it at 540.
		assertEquals(540, userPoints(user));
		activity.findViewById(R.id.nav_right_layout).performClick();
		waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(540, userPoints(user));
	}

	@Test
	public void earnPointsLinkOpensTheUsersPage() throws Exception {
		signIn("13800000001", "123456");
		QianDaoJiLu activity = open();
		activity.findViewById(R.id.zhuanqujifen).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhanQuJiFen.class.getName(), next.getComponent().getClassName());
		ZhanQuJiFen earn = Robolectric.buildActivity(ZhanQuJiFen.class, next).setup().get();
		// The earn-points page is fetched from the URL the WebView loaded; showing 530 means the
		// page is built for the signed-in user.
		String page = fetchPage(shadowOf((WebView) earn.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(page, page.contains("我的积分:530"));
	}

	@Test
	public void signedOutAsksToLogIn() {
		QianDaoJiLu activity = open();
		// Opening while signed out starts LoginActivity during setup, with no click needed.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
