/*
 * Checks the change-password screen XiuGaiMiMa. A successful change signs the user out and
 * switches which password the login endpoint accepts. Each kind of bad input is refused with its
 * own toast, and the screen closes at once when nobody is signed in. The change helper fills the
 * old password and both new fields, then presses confirm.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.App.Constant;
import com.quarinex.Utils.AndroidUtils;

public class PasswordTest extends ShopTestBase {
	private static final String LOGIN = "http://www.shop.example/app/denglu.php";

	private static void change(XiuGaiMiMa x, String old, String new1, String new2) {
		type(x, R.id.oldpassword, old);
		type(x, R.id.newpassword, new1);
		type(x, R.id.newpassword2, new2);
		x.findViewById(R.id.comfirbtn).performClick();
	}

	@Test
	public void changesPasswordFromSettings() throws Exception {
		signIn("13800000001", "123456");
		SettingAct s = Robolectric.buildActivity(SettingAct.class).setup().get();
		s.findViewById(R.id.setting_xiugaimima).performClick();
		// Building XiuGaiMiMa from the intent that SettingAct started also proves the settings
		// entry targets this screen.
		XiuGaiMiMa x = Robolectric.buildActivity(XiuGaiMiMa.class, shadowOf(s).getNextStartedActivity()).setup().get();
		change(x, "123456", "abcdef", "abcdef");
		waitUntil(x::isFinishing);
		assertFalse(AndroidUtils.getBooleanByKey(x, Constant.loginStatus));
		assertEquals("", AndroidUtils.getStringByKey(x, Constant.userid));
		// Status 0 for the old password and 1 for the new one shows the server really stored the
		// change.
		assertEquals(0, call(LOGIN, "tel=13800000001&password=123456").getInt("status"));
		assertEquals(1, call(LOGIN, "tel=13800000001&password=abcdef").getInt("status"));
	}

	@Test
	public void refusesEmptyMismatchedAndWrongOldPassword() throws Exception {
		signIn("13800000001", "123456");
		XiuGaiMiMa x = Robolectric.buildActivity(XiuGaiMiMa.class).setup().get();
		change(x, "", "abcdef", "abcdef");
		// The empty-field and mismatch refusals are asserted straight after the click, so they
		// happen before any request; only the wrong old password needs a wait.
		assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
		change(x, "123456", "", "abcdef");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		change(x, "123456", "abcdef", "");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		change(x, "123456", "abcdef", "abcdeg");
		assertEquals("两次输入的新密码不一样", ShadowToast.getTextOfLatestToast());
		change(x, "111111", "abcdef", "abcdef");
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong old password keeps the screen open, the user signed in and the old password
		// still valid.
		assertFalse(x.isFinishing());
		assertTrue(AndroidUtils.getBooleanByKey(x, Constant.loginStatus));
		assertEquals(1, call(LOGIN, "tel=13800000001&password=123456").getInt("status"));
	}

	@Test
	public void signedOutGoesBack() {
		XiuGaiMiMa x = Robolectric.buildActivity(XiuGaiMiMa.class).setup().get();
		assertEquals("你还没登录", ShadowToast.getTextOfLatestToast());
		assertTrue(x.isFinishing());
	}
}
