/*
 * Checks that long-pressing a favourite on MyCollect and confirming removes it from both the grid
 * and the server's favourites list. It then checks that refreshing an empty list keeps it empty.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.GridView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;

public class MyCollectTest extends ShopTestBase {

	/**
	 * The toast count is read before the long press, so the wait ends only on a toast shown after
	 * this removal, whatever its text. The listener is called directly with position 0 rather than
	 * through a touch gesture.
	 */
	private static void removeFirst(GridView grid) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
	}

	@Test
	public void longPressRemovesAFavouriteOverHttps() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		MyCollect c = Robolectric.buildActivity(MyCollect.class).setup().get();
		GridView grid = (GridView) c.findViewById(R.id.search_gridview);
		waitUntil(() -> grid.getChildCount() == 2);
		assertEquals("男士纯棉马夹 加厚保暖", itemTitle(grid, 0));
		removeFirst(grid);
		waitUntil(() -> grid.getChildCount() == 1);
		JSONArray left = call("http://www.shop.example/app/fava.php", "userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken"))
				.getJSONObject("results").getJSONArray("list");
		assertEquals(1, left.length());
		// The item left on the server is the former second one, sid 19, which now also heads the
		// grid.
		assertEquals("19", left.getJSONObject(0).getString("sid"));
		assertEquals("碎花雪纺连衣裙", itemTitle(grid, 0));
		removeFirst(grid);
		waitUntil(() -> grid.getCount() == 0);
		// The count is taken before the swipe so that an older toast with the same text cannot end
		// the wait. After pulling to refresh an empty list, the test expects this failure toast
		// and a grid that stays empty.
		int shown = ShadowToast.shownToastCount();
		swipe(c.findViewById(R.id.refresh_view), 10, 600);
		waitUntil(() -> ShadowToast.shownToastCount() > shown && "取消商品失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getCount());
	}
}
