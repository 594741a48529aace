package com.quarinex;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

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
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\uFEFF", ""));
		}
	}

	protected static JSONObject signIn(String tel, String password) throws Exception {
		JSONObject user = call("http://www.shop.example/app/denglu.php", "tel=" + tel + "&password=" + password).getJSONObject("results");
		android.content.Context context = RuntimeEnvironment.getApplication();
		AndroidUtils.saveStringByKey(context, Constant.userid, user.getString("userid"));
		AndroidUtils.saveStringByKey(context, Constant.usertoken, user.getString("usertoken"));
		AndroidUtils.saveStringByKey(context, Constant.username, user.getString("username"));
		AndroidUtils.saveBooleanByKey(context, Constant.loginStatus, true);
		return user;
	}
}
