/*
 * Drives the GouWuChe cart screen through checkout against the test server. The flow is: sign in,
 * check that the WebView loaded the cart for that user, follow the checkout link found in the cart
 * HTML, then replay the page's inline dizhiObj script call on the bridge. Each payment result is
 * judged by the newest toast, first with PayTask's default result and then with a forced status.
 * The second test runs the same script for a user with no address and then with an address,
 * checking which screen is started each time and what the left nav button does.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.AddAddress;
import com.quarinex.jifen.DingDanGuanLi;

public class CartTest extends ShopTestBase {

	/**
	 * Finds the first window.dizhiObj.name("...") call in the HTML and wraps its argument text in
	 * brackets so it parses as a JSON array. It then calls the same method on the WebView's
	 * dizhiObj bridge with every argument as a string. The pattern needs the first argument to
	 * start with a double quote and stops lazily at the first ");". For example,
	 * window.dizhiObj.pay("12","3.50"); gives method pay and arguments "12" and "3.50". When
	 * nothing matches, the assertion message is the whole page.
	 */
	static void runPageScript(WebView view, String html) throws Exception {
		Matcher m = Pattern.compile("window\\.dizhiObj\\.(\\w+)\\((\".*?)\\);").matcher(html);
		assertTrue(html, m.find());
		JSONArray args = new JSONArray("[" + m.group(2) + "]");
		Object[] values = new Object[args.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = args.getString(i);
		}
		callBridge(view, "dizhiObj", m.group(1), values);
	}

	/**
	 * Builds the query fragment for authenticated requests from the JSON that signIn returns, for
	 * example userid=7&usertoken=abc, with no leading or trailing ampersand.
	 */
	static String credentials(JSONObject user) throws Exception {
		return "userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken");
	}

	/**
	 * Records the toast count before the script runs, so the wait ends only on a toast raised by
	 * this payment and an older toast with the same text cannot satisfy it.
	 */
	static void payAndExpect(WebView view, String html, String outcome) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		runPageScript(view, html);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(outcome, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkoutHandsTheOrderToAlipay() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		GouWuChe a = Robolectric.buildActivity(GouWuChe.class).setup().get();
		WebView page = a.findViewById(R.id.webview);
		String cartUrl = "https://www.mall.example/app/wxcart.php?" + credentials(user);
		assertEquals(cartUrl, shadowOf(page).getLastLoadedUrl());
		// The checkout link is read from the cart page itself, and the HTML escapes & as &amp;, so
		// it is unescaped before it is compared with the URL the WebView recorded.
		Matcher link = Pattern.compile("href=\"(wxcart\\.php\\?action=jiesuan[^\"]*)\"").matcher(fetchPage(cartUrl));
		assertTrue(link.find());
		String checkoutUrl = "https://www.mall.example/app/" + link.group(1).replace("&amp;", "&");
		// The client returns false, yet the next assertion expects the WebView's last loaded URL
		// to be the checkout URL, so the client is expected to load it itself.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, checkoutUrl));
		assertEquals(checkoutUrl, shadowOf(page).getLastLoadedUrl());
		String checkout = fetchPage(checkoutUrl);
		// The first payment runs with PayTask's default result and must report failure; setting
		// the status on the next line makes the same script report success.
		payAndExpect(page, checkout, "支付失败");
		PayTask.setTestResultStatus("9000");
		payAndExpect(page, checkout, "支付成功");
		// Two history entries exist before the back press, yet the left nav button is expected to
		// start DingDanGuanLi and finish instead of going back in the WebView.
		shadowOf(page).pushEntryToHistory(cartUrl);
		shadowOf(page).pushEntryToHistory(checkoutUrl);
		a.findViewById(R.id.nav_left_layout).performClick();
		startedScreen(a, DingDanGuanLi.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingAddressThenUnverifiedPhoneAreAskedFor() throws Exception {
		JSONObject user = signIn("13900000002", "654321");
		// Creates an order through qianggou.php before the cart opens, so checkout has an item
		// while this user still has no address on file.
		call("http://www.shop.example/app/qianggou.php", "action=orderbefore&id=3&beizhu=黑色&" + credentials(user));
		GouWuChe a = Robolectric.buildActivity(GouWuChe.class).setup().get();
		WebView page = a.findViewById(R.id.webview);
		String checkoutUrl = "http://www.mall.example/app/wxcart.php?action=jiesuan&" + credentials(user);
		runPageScript(page, fetchPage(checkoutUrl));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("未填写收货地址", ((TextView) ask.findViewById(R.id.alert_dialog_title)).getText().toString());
		ask.findViewById(R.id.alert_dialog_pos).performClick();
		// The address dialog's positive button starts AddAddress with a "bundle" extra whose
		// ishasAddress is "1".
		assertEquals("1", startedScreen(a, AddAddress.class).getBundleExtra("bundle").getString("ishasAddress"));
		// Once an address is saved on the server, the same checkout script passes the address
		// check and starts YanZhenShouJi instead.
		call("http://www.shop.example/app/apps.php", "action=adddizhi&name=小红&tel=13900000002&dizhi=上海市&" + credentials(user));
		runPageScript(page, fetchPage(checkoutUrl));
		startedScreen(a, YanZhenShouJi.class);
		a.findViewById(R.id.nav_left_layout).performClick();
		// From this state the left nav button starts nothing and only finishes the activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
