/*
 * Base class for the app's Robolectric tests. Every test gets a fresh ShopServer, which is started
 * before the test and stopped after it, and this JVM's requests go to that server, so the app's
 * screens and the helpers here share one fake backend. The helpers fall into three groups: direct
 * HTTP calls for setting up and checking server state, polling of the main looper until
 * asynchronous UI work lands, and synthetic input on views (touches, swipes, text, JavaScript
 * bridge calls). signIn is the usual first step, because it writes the server's credentials where
 * the app reads its login state.
 */
package com.quarinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinex.App.Constant;
import com.quarinex.Utils.AndroidUtils;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
		server.proxyThisJvm();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Sleeps a fixed time for background threads, then drains the main looper once. It is used
	 * where a test must show that nothing further happens, which polling cannot prove.
	 */
	protected static void settle() throws InterruptedException {
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Polls for up to 15 seconds with 20 ms between tries. It returns at the first true result and
	 * otherwise fails the test with "timed out".
	 */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check lets network callbacks posted to the main thread update the
			// views before the condition reads them.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Sends a GET when form is null and a form-encoded POST otherwise, then parses the whole reply
	 * as one JSON object.
	 */
	protected static JSONObject call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			// Every U+FEFF is removed, not only a leading one. A body that is not a JSON object
			// makes the constructor throw.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\uFEFF", ""));
		}
	}

	protected static String fetchPage(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Needs a user object as returned by signIn and reads results.userfen from the server's reply.
	 */
	protected static int userPoints(JSONObject user) throws Exception {
		return call("http://www.shop.example/app/jifen.php", "userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken"))
				.getJSONObject("results").getInt("userfen");
	}

	/**
	 * Each call consumes the next queued intent. When nothing was started the intent is null, so
	 * the name comparison fails the test.
	 */
	protected static Intent startedScreen(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	protected static void sendTouch(View v, int action, float y) {
		// Down time and event time are both 0 and x is fixed at 20, so only the action and the y
		// position vary.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 20, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled after dispatch because obtain hands out pooled events.
		e.recycle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void callBridge(WebView view, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				// getMethods returns only public methods, but the declaring class itself may not
				// be public, so access is forced.
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		fail("no @JavascriptInterface " + name + "." + method);
	}

	protected static String itemTitle(AdapterView<?> list, int position) {
		// Returns an empty string when there is no adapter or the position is past the end, so
		// polling conditions can call it before data arrives.
		if (list.getAdapter() == null || list.getCount() <= position) {
			return "";
		}
		// Inflates a new row with no convertView instead of reading an on-screen child, so it also
		// works for rows that are not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Sends down, a move to the midpoint, a move to the end, then up, all at the same x. For 200
	 * to 500 the two moves land at 350 and 500.
	 */
	protected static void swipe(View v, float from, float to) {
		sendTouch(v, MotionEvent.ACTION_DOWN, from);
		sendTouch(v, MotionEvent.ACTION_MOVE, (from + to) / 2);
		sendTouch(v, MotionEvent.ACTION_MOVE, to);
		sendTouch(v, MotionEvent.ACTION_UP, to);
	}

	protected static void pullDownFromTop(AbsListView list, View layout) throws InterruptedException {
		// A large negative scroll brings the list to its top. The pull starts only after the first
		// child sits at 0.
		list.scrollListBy(-10000);
		waitUntil(() -> list.getChildAt(0).getTop() == 0);
		swipe(layout, 200, 500);
	}

	/**
	 * One entry per adapter position, with an empty string wherever itemTitle finds nothing.
	 */
	protected static List<String> titles(AdapterView<?> list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(itemTitle(list, i));
		}
		return titles;
	}

	/**
	 * Reads results.list[i].title from a server reply, so it can be compared with what a screen
	 * shows.
	 */
	protected static List<String> titles(JSONObject reply) throws Exception {
		List<String> titles = new ArrayList<>();
		JSONArray list = reply.getJSONObject("results").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			titles.add(list.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	/**
	 * Logs in on the server and stores id, token, name and picture with loginStatus true, so
	 * screens built afterwards act signed in. Returns the server's results block.
	 */
	protected static JSONObject signIn(String tel, String password) throws Exception {
		JSONObject user = call("http://www.shop.example/app/denglu.php", "tel=" + tel + "&password=" + password).getJSONObject("results");
		Context context = RuntimeEnvironment.getApplication();
		AndroidUtils.saveStringByKey(context, Constant.userid, user.getString("userid"));
		AndroidUtils.saveStringByKey(context, Constant.usertoken, user.getString("usertoken"));
		AndroidUtils.saveStringByKey(context, Constant.username, user.getString("username"));
		AndroidUtils.saveStringByKey(context, Constant.userpic, user.getString("userpic"));
		AndroidUtils.saveBooleanByKey(context, Constant.loginStatus, true);
		return user;
	}
}
