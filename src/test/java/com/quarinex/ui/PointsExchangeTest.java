/*
 * Checks the points-item page Jifen_Detail: the page its WebView loads, sharing, and exchanging an
 * item for points. It also checks the refusals for signed-out users, too few points and a missing
 * address. open starts the page with the item id in the id extra. exchange presses the button,
 * confirms, and returns whichever dialog replaces the confirm dialog, so callers read the result
 * message from it.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.ShouHuoDiZhi;

public class PointsExchangeTest extends ShopTestBase {

	private static Jifen_Detail open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Jifen_Detail.class).putExtra("id", id);
		return Robolectric.buildActivity(Jifen_Detail.class, intent).setup().get();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Dialog exchange(Jifen_Detail activity) throws Exception {
		activity.findViewById(R.id.miaosha).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定兑换该商品?", text(confirm, R.id.alert_dialog_title));
		confirm.findViewById(R.id.alert_dialog_pos).performClick();
		// The result shows in a new dialog once the server answers. Waiting for the latest dialog
		// to differ from the confirm dialog keeps the confirm dialog's own text from being read as
		// the result.
		waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loadsItemPageAndShares() throws Exception {
		Jifen_Detail activity = open("1");
		// The shadow WebView only records the URL, so the page is fetched again here; it must name
		// the item and its 300-point cost.
		String page = fetchPage(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(page, page.contains("不锈钢保温杯") && page.contains("兑换所需积分:300"));
		activity.findViewById(R.id.share).performClick();
		// This dialog comes from the OnekeyShare stub, which shows the ShareParams title and text
		// after the app's share callback has run.
		AlertDialog shared = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("省钱购", shadowOf(shared).getTitle().toString());
		assertTrue(shadowOf(shared).getMessage().toString().contains("http://www.bargain-shop.example/wx/zhuanti/index.php"));
	}

	@Test
	public void exchangeTakesThePoints() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		Dialog result = exchange(open("1"));
		assertEquals("兑换成功!", text(result, R.id.alert_dialog_msg));
		// 530 points before, minus the 300 the item costs, leaves 230.
		assertEquals(230, userPoints(user));
	}

	@Test
	public void signedOutAsksToLogIn() throws Exception {
		Jifen_Detail activity = open("1");
		activity.findViewById(R.id.miaosha).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请先登录", text(ask, R.id.alert_dialog_title));
		ask.findViewById(R.id.alert_dialog_pos).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesWithoutEnoughPointsOrAddress() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		Jifen_Detail activity = open("11");
		assertEquals("积分不足", text(exchange(activity), R.id.alert_dialog_msg));
		// A refused exchange leaves the balance at 530.
		assertEquals(530, userPoints(user));
		// The same activity is reused after switching users, so the address check follows whoever
		// is signed in when the button is pressed.
		signIn("13900000002", "654321");
		Dialog noAddress = exchange(activity);
		assertEquals("您还未填写收货地址和联系方式", text(noAddress, R.id.alert_dialog_msg));
		noAddress.findViewById(R.id.alert_dialog_pos).performClick();
		assertEquals(ShouHuoDiZhi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
