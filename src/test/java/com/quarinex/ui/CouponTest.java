/*
 * Signs in, opens LingQuan, and checks its page for the heading and for a coupon the user has
 * already claimed. The right nav button must start YouHuiQuan, whose page lists only the coupons
 * the user holds.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.jifen.YouHuiQuan;

public class CouponTest extends ShopTestBase {

	/**
	 * The shadow WebView records URLs but renders nothing, so the page is fetched again from the
	 * URL the activity last loaded.
	 */
	private static String page(Activity activity) throws Exception {
		return fetchPage(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void couponCentreOpensMyCoupons() throws Exception {
		signIn("13800000001", "123456");
		LingQuan centre = Robolectric.buildActivity(LingQuan.class).setup().get();
		String centrePage = page(centre);
		assertTrue(centrePage, centrePage.contains("领券中心") && centrePage.contains("全场通用券 ¥5 满50元可用 剩余100张 已领取"));
		centre.findViewById(R.id.nav_right_layout).performClick();
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(YouHuiQuan.class.getName(), next.getComponent().getClassName());
		String mine = page(Robolectric.buildActivity(YouHuiQuan.class, next).setup().get());
		assertTrue(mine, mine.contains("我的优惠券") && mine.contains("全场通用券") && !mine.contains("服饰专用券"));
	}
}
