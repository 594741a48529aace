/*
 * Tests for the flash-sale screens against the test server with its clock fixed at midday, so the
 * running session is predictable. TodayMiaoSha lists the goods for each session tab and YuGao
 * pages through upcoming goods. ShopDetail runs the purchase path: a signed-in user passes a
 * captcha dialog and the item lands in the cart, while refusals, stale logins and unverified
 * phones each take their own branch. One test drives TodayAdapter directly to check how reused
 * rows are rebound.
 */
package com.quarinex.jifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.App.Constant;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.jifen.adapter.TodayAdapter;
import com.quarinex.jifen.model.TodayModel;
import com.quarinex.ui.GouWuChe;
import com.quarinex.ui.LoginActivity;

public class FlashSaleTest extends ShopTestBase {

	@Before
	public void middayMonday() {
		ZoneId zone = ZoneId.systemDefault();
		// JUnit runs the base class's @Before first, so the server exists here. The clock is set
		// before any screen is built.
		server.setClock(Clock.fixed(LocalDateTime.of(2016, 1, 4, 12, 30).atZone(zone).toInstant(), zone));
	}

	/**
	 * Opens ShopDetail for one item id, passed as the "id" extra.
	 */
	static ShopDetail detail(String id) {
		return Robolectric.buildActivity(ShopDetail.class, new Intent().putExtra("id", id)).setup().get();
	}

	static int cartLines(JSONObject user) throws Exception {
		// A GET to gg.php, since the form is null; nums is the count the server reports for the
		// user's cart.
		return call("http://www.shop.example/app/gg.php?userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken"), null).getInt("nums");
	}

	static void toast(String text) throws InterruptedException {
		// Compares only the latest toast, so an earlier toast with the same text satisfies it at
		// once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void todayChecksTheRunningSessionAndListsOthers() throws Exception {
		TodayMiaoSha a = Robolectric.buildActivity(TodayMiaoSha.class).setup().get();
		// Taken right after setup, while the first load is still running, so the waits can check
		// that it has closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		AdapterView<?> list = a.findViewById(R.id.listview);
		// The load must end with the shierdian tab selected and two rows, which shows the session
		// matching the fixed clock was chosen.
		waitUntil(() -> !loading.isShowing() && ((RadioButton) a.findViewById(R.id.shierdian)).isChecked() && list.getCount() == 2);
		assertEquals("纯棉毛巾 2条装", itemTitle(list, 0));
		// Switching tabs reloads the list, so the wait checks both the loading dialog and the new
		// first row.
		a.findViewById(R.id.liangdian).performClick();
		waitUntil(() -> !loading.isShowing() && itemTitle(list, 0).equals("密封保鲜盒 3件套"));
		// Row 1 of this tab opens ShopDetail with id 6.
		list.performItemClick(null, 1, 0);
		assertEquals("6", startedScreen(a, ShopDetail.class).getStringExtra("id"));
		a.findViewById(R.id.nav_right_layout).performClick();
		startedScreen(a, YuGao.class);
	}

	@Test
	public void recycledRowDropsTheSoldOutMark() {
		TodayModel soldOut = new TodayModel();
		soldOut.setYqgpic("http://www.shop.example/app/pic/yiqiangguang.png");
		TodayModel inStock = new TodayModel();
		inStock.setNum(5);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		TodayAdapter adapter = new TodayAdapter(parent.getContext(), Arrays.asList(soldOut, inStock));
		// A row built from scratch for the sold-out model shows the yqgimage mark.
		View row = adapter.getView(0, null, parent);
		assertNotNull(((ImageView) row.findViewById(R.id.yqgimage)).getDrawable());
		// Reusing that row for the in-stock model must clear the mark rather than keep the old
		// image.
		adapter.getView(1, row, parent);
		assertNull(((ImageView) row.findViewById(R.id.yqgimage)).getDrawable());
	}

	@Test
	public void tomorrowPagesRefreshesAndOpensDetail() throws Exception {
		YuGao a = Robolectric.buildActivity(YuGao.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.search_gridview);
		// The first page holds 10 items. A touch on the grid loads the next page, which adds one
		// item, and a second touch brings the no-more toast with the count still 11.
		waitUntil(() -> grid.getCount() == 10);
		assertEquals("陶瓷饭碗 4只装", itemTitle(grid, 0));
		sendTouch(grid, MotionEvent.ACTION_DOWN, 10);
		waitUntil(() -> grid.getCount() == 11);
		sendTouch(grid, MotionEvent.ACTION_DOWN, 10);
		toast("没有更多了");
		assertEquals(11, grid.getCount());
		ViewGroup refresh = a.findViewById(R.id.refresh_view);
		// Pulling the refresh layout down reloads from the first page, and the layout's second
		// child shows the result text.
		swipe(refresh, 10, 400);
		waitUntil(() -> ((TextView) refresh.getChildAt(1)).getText().toString().equals("刷新成功"));
		assertEquals("陶瓷饭碗 4只装", itemTitle(grid, 0));
		// Position 10 opens ShopDetail with id 21.
		grid.performItemClick(null, 10, 0);
		assertEquals("21", startedScreen(a, ShopDetail.class).getStringExtra("id"));
	}

	@Test
	public void captchaThenCartAfterServerCheck() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		ShopDetail a = detail("3");
		// The detail page's WebView loads the content URL built from the id.
		assertEquals("http://www.shop.example/app/apps.php?action=shop&type=content&id=3", shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		a.findViewById(R.id.miaosha).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog captcha = ShadowDialog.getLatestDialog();
		EditText answer = captcha.findViewById(R.id.et);
		// Both refusals are asserted without waiting, so the screen decides them itself against
		// the captcha text it already has. Only an exact match closes the dialog.
		captcha.findViewById(R.id.queding).performClick();
		assertEquals("输入的验证码不能为空", ShadowToast.getTextOfLatestToast());
		answer.setText("x" + server.captcha());
		captcha.findViewById(R.id.queding).performClick();
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		answer.setText(server.captcha());
		captcha.findViewById(R.id.queding).performClick();
		waitUntil(() -> !captcha.isShowing());
		// The success dialog takes over from the captcha dialog, and its positive button opens the
		// cart.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您已秒杀成功,请速去购物车结算", ((TextView) offer.findViewById(R.id.alert_dialog_msg)).getText().toString());
		// After the purchase the server reports two cart lines for this user.
		assertEquals(2, cartLines(user));
		offer.findViewById(R.id.alert_dialog_pos).performClick();
		startedScreen(a, GouWuChe.class);
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		signIn("13800000001", "123456");
		// Each pair is an item id and the refusal toast the server's answer for that item must
		// produce; none of them may start a screen.
		String[][] cases = { { "2", "您来晚了,已经被抢光了" }, { "7", "秒杀还未开始,请耐心等待" }, { "1", "您已经秒过该商品了" } };
		for (String[] c : cases) {
			ShopDetail a = detail(c[0]);
			a.findViewById(R.id.miaosha).performClick();
			toast(c[1]);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void signedOutOrStaleLoginOpensLogin() throws Exception {
		// With no stored login the button opens LoginActivity.
		ShopDetail a = detail("3");
		a.findViewById(R.id.miaosha).performClick();
		startedScreen(a, LoginActivity.class);
		// A user id paired with a token the server rejects gets the verification-error toast and
		// is also sent to login.
		AndroidUtils.saveStringByKey(a, Constant.userid, "1");
		AndroidUtils.saveStringByKey(a, Constant.usertoken, "stale");
		a.findViewById(R.id.miaosha).performClick();
		toast("验证错误,请检查是否正常登陆");
		startedScreen(a, LoginActivity.class);
	}

	@Test
	public void unverifiedPhoneIsVerifiedBySms() throws Exception {
		signIn("13900000002", "654321");
		ShopDetail a = detail("3");
		a.findViewById(R.id.miaosha).performClick();
		// For this user a dialog holding the yz button appears. Polling on that id tells it apart
		// from the captcha dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yz) != null);
		Dialog sms = ShadowDialog.getLatestDialog();
		sms.findViewById(R.id.getCode).performClick();
		assertEquals("待验证的手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) sms.findViewById(R.id.phone)).setText("13900000002");
		sms.findViewById(R.id.getCode).performClick();
		toast("验证码已发送");
		// Once a code has been sent, getCode is disabled.
		assertFalse(sms.findViewById(R.id.getCode).isEnabled());
		sms.findViewById(R.id.yz).performClick();
		assertEquals("您输入的验证码不能为空", ShadowToast.getTextOfLatestToast());
		EditText code = sms.findViewById(R.id.yanzhengma);
		// Chooses a code that is certain to differ from the one issued.
		code.setText(server.smsCode("13900000002").equals("0000") ? "1111" : "0000");
		sms.findViewById(R.id.yz).performClick();
		toast("验证码错误");
		assertTrue(sms.isShowing());
		code.setText(server.smsCode("13900000002"));
		sms.findViewById(R.id.yz).performClick();
		toast("手机验证成功");
		assertFalse(sms.isShowing());
		// hasAddress is set true and then reads false after the next attempt reaches the captcha
		// dialog, so that attempt overwrote the stored flag.
		AndroidUtils.saveBooleanByKey(a, Constant.hasAddress, true);
		a.findViewById(R.id.miaosha).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.queding) != null);
		assertFalse(AndroidUtils.getBooleanByKey(a, Constant.hasAddress));
	}

	@Test
	public void shareShowsWhatWouldBeShared() throws Exception {
		ShopDetail a = detail("3");
		a.findViewById(R.id.share).performClick();
		// Sharing shows an alert with the share title and a message containing the link.
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("优品汇", shown.getTitle().toString());
		assertTrue(shown.getMessage().toString().contains("http://www.shop.example/wx/zhuanti/index.php"));
	}
}
