/*
 * Robolectric test that the main activity starts with a two-column grid feed, which fills in from
 * the test server, and a visible banner pager.
 */
package com.quarinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.GridView;

import com.quarinex.ui.MainActivity;

public class MainActivityTest extends ShopTestBase {

	@Test
	public void startsFromManifestAndShowsHome() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView feed = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(2, feed.getNumColumns());
		// The feed loads asynchronously, so the test polls instead of asserting at once.
		waitUntil(() -> feed.getCount() > 2);
		assertTrue(activity.findViewById(R.id.home_banner_viewpager).isShown());
	}
}
