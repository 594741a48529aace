/*
 * Tests the Xlianliangtemai list and the ShopDetail_xianliangtemai detail screen. The list tests
 * cover paging and refresh driven by raw touch events and opening a detail by id. The detail tests
 * cover passing a chosen attribute through the myObj bridge so it shows in the cart, the sign-in
 * gate, the stock check and the share dialog.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.ShopDetail_xianliangtemai;

public class LimitedSaleTest extends ShopTestBase {

	/**
	 * Builds the detail screen with the item id as its "id" extra.
	 */
	static ShopDetail_xianliangtemai detail(String id) {
		return Robolectric.buildActivity(ShopDetail_xianliangtemai.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void gridPagesRefreshesAndOpensDetail() throws Exception {
		Xlianliangtemai a = Robolectric.buildActivity(Xlianliangtemai.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.gridview);
		waitUntil(() -> grid.getCount() == 12);
		// getView builds a fresh row for position 0, and the wait holds until its image has
		// loaded.
		ImageView header = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview);
		waitUntil(() -> header.getDrawable() != null);
		assertEquals("碎花雪纺连衣裙", itemTitle(grid, 2));
		// A single DOWN on the grid is enough to add the last item, so the count goes from 12 to
		// 13. A DOWN on the pull view afterwards only raises the end toast.
		sendTouch(grid, MotionEvent.ACTION_DOWN, 10);
		waitUntil(() -> grid.getCount() == 13);
		ViewGroup pull = a.findViewById(R.id.main_pull_refresh_view);
		int toasts = ShadowToast.shownToastCount();
		sendTouch(pull, MotionEvent.ACTION_DOWN, 10);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// Dragging down to 400 and releasing refreshes the list back to its first page of twelve.
		sendTouch(pull, MotionEvent.ACTION_MOVE, 100);
		sendTouch(pull, MotionEvent.ACTION_MOVE, 400);
		sendTouch(pull, MotionEvent.ACTION_UP, 400);
		waitUntil(() -> grid.getCount() == 12);
		// Grid position 11 opens item id 10.
		grid.performItemClick(null, 11, 0);
		assertEquals("10", startedScreen(a, ShopDetail_xianliangtemai.class).getStringExtra("id"));
	}

	@Test
	public void chosenAttributeGoesIntoTheCart() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		ShopDetail_xianliangtemai a = detail("2");
		WebView page = a.findViewById(R.id.webview);
		assertEquals("http://www.shop.example/app/qianggou.php?action=shop&type=content&id=2", shadowOf(page).getLastLoadedUrl());
		// The attribute must reach the screen through the bridge before the buy click. The cart
		// then shows the title with the attribute in parentheses.
		callBridge(page, "myObj", "getAttrValue", "黑色 L");
		a.findViewById(R.id.miaosha).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("已加入购物车,请尽快结算", ((TextView) offer.findViewById(R.id.alert_dialog_msg)).getText().toString());
		String cart = fetchPage("http://www.shop.example/app/wxcart.php?userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken"));
		assertTrue(cart.contains("修身针织连衣裙 (黑色 L)"));
		offer.findViewById(R.id.alert_dialog_pos).performClick();
		startedScreen(a, GouWuChe.class);
	}

	@Test
	public void signedOutBuyingOpensLogin() throws Exception {
		ShopDetail_xianliangtemai a = detail("2");
		a.findViewById(R.id.miaosha).performClick();
		// Signed out, the login screen is started asynchronously. Once signed in, item 4 raises
		// the stock toast and starts nothing.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		startedScreen(a, LoginActivity.class);
		signIn("13800000001", "123456");
		ShopDetail_xianliangtemai soldOut = detail("4");
		soldOut.findViewById(R.id.miaosha).performClick();
		waitUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(soldOut).getNextStartedActivity());
	}

	@Test
	public void shareShowsWhatWouldBeShared() throws Exception {
		detail("2").findViewById(R.id.share).performClick();
		// Share shows an AlertDialog whose message contains the topic page link to be shared.
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("惠购", shown.getTitle().toString());
		assertTrue(shown.getMessage().toString().contains("http://www.shop.example/wx/zhuanti/index.php"));
	}
}
