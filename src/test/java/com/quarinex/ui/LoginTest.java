/*
 * Drives the login and registration screens in Robolectric against the test shop server. It checks
 * the toasts shown and what is left in stored preferences. Refusals made on the device are
 * asserted right after the click, while results that need a server answer are passed to waitUntil
 * first.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.App.Constant;
import com.quarinex.Utils.AndroidUtils;

public class LoginTest extends ShopTestBase {

	/**
	 * Every call builds a new LoginActivity, so one test can try several logins without reusing
	 * earlier field contents.
	 */
	private static LoginActivity login(String tel, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.username, tel);
		type(a, R.id.password, password);
		a.findViewById(R.id.loginBtn).performClick();
		return a;
	}

	private static String saved(String key) {
		return AndroidUtils.getStringByKey(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void loginSavesTheUserAndReturns() throws Exception {
		LoginActivity a = login("13800000001", "123456");
		waitUntil(a::isFinishing);
		assertTrue(AndroidUtils.getBooleanByKey(a, Constant.loginStatus));
		assertEquals("小明", saved(Constant.username));
		assertTrue(saved(Constant.userpic).startsWith("http"));
		// Sending the stored user id and token to the points endpoint and getting 530 back shows
		// the server accepts the saved credentials, not just that they are present.
		JSONObject points = call("http://www.shop.example/app/jifen.php", "userid=" + saved(Constant.userid) + "&usertoken=" + saved(Constant.usertoken));
		assertEquals("530", points.getJSONObject("results").getString("userfen"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		login("", "123456");
		assertEquals("相关信息不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("相关信息不能为空", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the screen open and stores nothing, so userid reads back as an
		// empty string.
		LoginActivity a = login("13800000001", "000000");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(AndroidUtils.getBooleanByKey(a, Constant.loginStatus));
		assertEquals("", saved(Constant.userid));
	}

	@Test
	public void registersWithSmsCodeThenLogsIn() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_forget_pwd_text).performClick();
		// getNextStartedActivity removes the intent it returns, so reading the forgot-password
		// intent here leaves only the register intent for the next call.
		assertEquals(XiuGaiMiMa.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.register).performClick();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		type(r, R.id.phone, "13700000003");
		r.findViewById(R.id.getCode).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		r.findViewById(R.id.zhuce).performClick();
		assertEquals("相关信息不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.yanzhengma, "00000");
		type(r, R.id.password, "abc123");
		r.findViewById(R.id.zhuce).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		// server.smsCode gives the code actually sent to this number, so the test needs no fixed
		// code.
		type(r, R.id.yanzhengma, server.smsCode("13700000003"));
		r.findViewById(R.id.zhuce).performClick();
		waitUntil(r::isFinishing);
		LoginActivity b = login("13700000003", "abc123");
		waitUntil(b::isFinishing);
		// After registering and logging in, the saved username equals the phone number.
		assertEquals("13700000003", saved(Constant.username));
	}
}
