/*
 * Checks the phone-verification dialog that YanZhenShouJi shows on start. Empty phone and empty
 * code are refused, sending a code disables the send button, a wrong code keeps the screen open,
 * and the right code closes it and unlocks the flash-sale check.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.EditText;

import com.quarinex.R;
import com.quarinex.ShopTestBase;

public class PhoneCheckTest extends ShopTestBase {

	@Test
	public void smsCodeVerifiesThePhone() throws Exception {
		// Pinning the server clock to one instant makes the flash-sale check for item 9 give the
		// same status on every run.
		server.setClock(Clock.fixed(LocalDateTime.of(2026, 1, 5, 21, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC));
		JSONObject user = signIn("13900000002", "654321");
		String flashCheck = "http://www.shop.example/app/miaosha.php?action=checkms&id=9&userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken");
		YanZhenShouJi y = Robolectric.buildActivity(YanZhenShouJi.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) d.findViewById(R.id.phone);
		EditText code = (EditText) d.findViewById(R.id.yanzhengma);
		d.findViewById(R.id.getCode).performClick();
		assertEquals("待验证的手机号不能为空", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.yz).performClick();
		assertEquals("您输入的验证码不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000002");
		d.findViewById(R.id.getCode).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The send button stays disabled after a code has gone out, so it cannot be pressed again
		// straight away.
		assertFalse(d.findViewById(R.id.getCode).isEnabled());
		code.setText("00000");
		d.findViewById(R.id.yz).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(y.isFinishing());
		// The status is 7 before a correct code and 9 after it, so only the verification changes
		// the flash-sale check for this user.
		assertEquals(7, call(flashCheck, null).getInt("status"));
		// The right code is read back from the server that sent it.
		code.setText(server.smsCode("13900000002"));
		d.findViewById(R.id.yz).performClick();
		waitUntil(y::isFinishing);
		assertEquals("手机验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(9, call(flashCheck, null).getInt("status"));
	}
}
