/*
 * Tests for the order screens. DingDanGuanLi is a WebView page whose script calls back into the
 * app through the dizhiObj bridge and whose link clicks are routed by its WebViewClient. MyOrder
 * and OrderController are native lists filled from the server, and OrderController filters by
 * tabs. Bridge calls are made by reflection, and the order id is scraped from the same page the
 * WebView loads.
 */
package com.quarinex.jifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.ui.GouWuChe;

public class OrdersTest extends ShopTestBase {

	/**
	 * Status text of a newly inflated row, read the same way itemTitle reads the title.
	 */
	static String state(AdapterView<?> list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.orderstatus)).getText().toString();
	}

	@Test
	public void unpaidOrderOpensItsCartPage() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		String credentials = "userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken");
		DingDanGuanLi a = Robolectric.buildActivity(DingDanGuanLi.class).setup().get();
		WebView page = a.findViewById(R.id.webview);
		String url = "https://www.shop.example/app/dingdan.php?" + credentials;
		// The page URL carries the credentials as query parameters over https.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The first fukuan('<digits>') call in the page gives the id of an unpaid order.
		Matcher unpaid = Pattern.compile("fukuan\\('(\\d+)'\\)").matcher(fetchPage(url));
		assertTrue(unpaid.find());
		// An empty id starts nothing. A real id opens GouWuChe, whose WebView loads wxcart.php
		// with the credentials and did set to that id.
		callBridge(page, "dizhiObj", "getfukuanValue", "");
		assertNull(shadowOf(a).getNextStartedActivity());
		callBridge(page, "dizhiObj", "getfukuanValue", unpaid.group(1));
		GouWuChe cart = Robolectric.buildActivity(GouWuChe.class, startedScreen(a, GouWuChe.class)).setup().get();
		String cartUrl = "https://www.mall.example/app/wxcart.php?" + credentials + "&did=" + unpaid.group(1);
		assertEquals(cartUrl, shadowOf((WebView) cart.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void linksOffTheShopGoToTheSystem() throws Exception {
		signIn("13800000001", "123456");
		DingDanGuanLi a = Robolectric.buildActivity(DingDanGuanLi.class).setup().get();
		WebView page = a.findViewById(R.id.webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Both links return true. An off-site link goes to the system as ACTION_VIEW, while a shop
		// link is loaded in the same WebView and starts no screen.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.example.org/help"));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.org/help", view.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.shop.example/app/shangpin.php?sid=1"));
		assertEquals("http://www.shop.example/app/shangpin.php?sid=1", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void myOrderListsTheUsersOrders() throws Exception {
		MyOrder a = Robolectric.buildActivity(MyOrder.class).setup().get();
		// Before sign-in the screen shows the verification-error toast. A new instance built after
		// signIn lists the two orders.
		waitUntil(() -> "验证错误,请检查是否正常登陆".equals(ShadowToast.getTextOfLatestToast()));
		signIn("13800000001", "123456");
		a = Robolectric.buildActivity(MyOrder.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listview);
		waitUntil(() -> list.getCount() == 2);
		assertEquals("百洁布 10片装", itemTitle(list, 0));
		assertEquals("待付款", state(list, 0));
		assertEquals("懒人手机支架", itemTitle(list, 1));
	}

	@Test
	public void orderControllerListsByStateTabs() throws Exception {
		signIn("13800000001", "123456");
		OrderController a = Robolectric.buildActivity(OrderController.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listview);
		waitUntil(() -> list.getCount() == 2);
		// The xiaoliang tab narrows the list to the one unpaid order.
		a.findViewById(R.id.xiaoliang).performClick();
		waitUntil(() -> list.getCount() == 1);
		assertEquals("待付款", state(list, 0));
		int shown = ShadowToast.shownToastCount();
		// A small drag asks for more items. The toast count shows exactly one no-more toast, even
		// after the release and a settle.
		sendTouch(list, MotionEvent.ACTION_DOWN, 10);
		sendTouch(list, MotionEvent.ACTION_MOVE, 12);
		waitUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		sendTouch(list, MotionEvent.ACTION_UP, 12);
		settle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(1, list.getCount());
		// renqi shows the other order. jiage gives an empty list, which is signalled only by a new
		// toast, so the wait is on the toast count.
		a.findViewById(R.id.renqi).performClick();
		waitUntil(() -> list.getCount() == 1 && itemTitle(list, 0).equals("懒人手机支架"));
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.jiage).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(0, list.getCount());
	}
}
