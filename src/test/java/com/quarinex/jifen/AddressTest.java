/*
 * Tests for the address screens: ShouHuoDiZhi lists a user's addresses and AddAddress creates one.
 * Each test acts through the UI and then reads the server's copy through the dizhi action of
 * apps.php, so the rows on screen and the stored records must agree. The tests cover, in turn,
 * going from an empty list to a first address, the field checks and SMS code on the add screen,
 * and switching the default and deleting.
 */
package com.quarinex.jifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;

public class AddressTest extends ShopTestBase {
	private static final String APPS = "http://www.shop.example/app/apps.php";

	/**
	 * Returns the results array of the dizhi action for this user, in the order the server sends
	 * it.
	 */
	private static JSONArray addresses(JSONObject user) throws Exception {
		return call(APPS, "action=dizhi&userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken")).getJSONArray("results");
	}

	/**
	 * A CheckBox gives "true" or "false", and any other view must be a TextView and gives its
	 * text. row is a child index, so that row must already be laid out.
	 */
	private static String shown(ListView list, int row, int id) {
		View v = list.getChildAt(row).findViewById(id);
		return v instanceof CheckBox ? String.valueOf(((CheckBox) v).isChecked()) : ((TextView) v).getText().toString();
	}

	@Test
	public void addsTheFirstAddressFromTheEmptyList() throws Exception {
		JSONObject user = signIn("13900000002", "654321");
		ActivityController<ShouHuoDiZhi> screen = Robolectric.buildActivity(ShouHuoDiZhi.class).setup();
		ShouHuoDiZhi s = screen.get();
		View nodata = s.findViewById(R.id.nodata);
		// With no addresses the nodata panel shows, and its tryagin button opens the add screen.
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		s.findViewById(R.id.tryagin).performClick();
		AddAddress a = Robolectric.buildActivity(AddAddress.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// Started without the ishasAddress extra, the add screen hides yzm_li, and the save below
		// succeeds without any SMS code.
		assertEquals(View.GONE, a.findViewById(R.id.yzm_li).getVisibility());
		type(a, R.id.name, "李雷");
		type(a, R.id.phone, "13900000002");
		type(a, R.id.code, "200120");
		type(a, R.id.diqu, "上海市");
		type(a, R.id.dizhi, "浦东新区1号");
		a.findViewById(R.id.nav_right_layout).performClick();
		waitUntil(a::isFinishing);
		JSONObject saved = addresses(user).getJSONObject(0);
		assertEquals("上海市浦东新区1号", saved.getString("dizhi"));
		// The only address is stored with zt "1", and its dizhi is the region text followed by the
		// street text.
		assertEquals("1", saved.getString("zt"));
		// Pausing and resuming the list screen loads it again, and that reload is how the new row
		// appears.
		screen.pause().resume();
		ListView list = (ListView) s.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, nodata.getVisibility());
		assertEquals("上海市浦东新区1号", shown(list, 0, R.id.address));
		// The single row's moren checkbox is checked, matching zt "1".
		assertEquals("true", shown(list, 0, R.id.moren));
	}

	@Test
	public void refusesEachEmptyFieldAndChecksTheSmsCode() throws Exception {
		JSONObject user = signIn("13900000002", "654321");
		Bundle bundle = new Bundle();
		// ishasAddress "1" makes the screen require an SMS code, which is why the code field is
		// the first one checked on save.
		bundle.putString("ishasAddress", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddress.class).putExtra("bundle", bundle);
		AddAddress a = Robolectric.buildActivity(AddAddress.class, intent).setup().get();
		// getCode with an empty phone is refused at once, before any request.
		a.findViewById(R.id.getCode).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		String[] refusals = { "输入的验证码不能为空", "收货人姓名不能为空", "收货人电话不能为空", "邮编不能为空", "所在地区不能为空", "收货人详细地址不能为空" };
		int[] fields = { R.id.yanzhengma, R.id.name, R.id.phone, R.id.code, R.id.diqu, R.id.dizhi };
		String[] values = { "00000", "韩梅梅", "1390000000", "100080", "北京市", "海淀区2号" };
		// Each save is refused for the first field still empty, in the order listed, and that
		// field is then filled, so the next click moves on. After six rounds every field is filled
		// and the phone number is one digit short.
		for (int i = 0; i < fields.length; i++) {
			a.findViewById(R.id.nav_right_layout).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			type(a, fields[i], values[i]);
		}
		// The short phone passed the empty check on save but fails getCode, which requires 11
		// digits.
		a.findViewById(R.id.getCode).performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone, "13900000002");
		a.findViewById(R.id.getCode).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.nav_right_layout).performClick();
		// The code typed in the loop is wrong, so the server refuses the save, the screen stays
		// open and nothing is stored.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(0, addresses(user).length());
		// With the code the server issued for that number, the same save goes through.
		type(a, R.id.yanzhengma, server.smsCode("13900000002"));
		a.findViewById(R.id.nav_right_layout).performClick();
		waitUntil(a::isFinishing);
		assertEquals("北京市海淀区2号", addresses(user).getJSONObject(0).getString("dizhi"));
	}

	@Test
	public void setsTheDefaultAndDeletesOverHttps() throws Exception {
		JSONObject user = signIn("13800000001", "123456");
		// Adds a second address directly on the server. The screen then shows two rows, with the
		// first one as the default.
		call(APPS, "action=adddizhi&name=LiLei&tel=13800000002&dizhi=Shanghai&userid=" + user.getString("userid") + "&usertoken=" + user.getString("usertoken"));
		ShouHuoDiZhi s = Robolectric.buildActivity(ShouHuoDiZhi.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("true", shown(list, 0, R.id.moren));
		assertEquals("false", shown(list, 1, R.id.moren));
		// The test goes on only after a message containing the success text is logged under the
		// quarinex tag, so the click below is not made while that earlier work is still pending.
		waitUntil(() -> ShadowLog.getLogsForTag("quarinex").stream().anyMatch(l -> l.msg.contains("设置成功")));
		// Checking row 1 moves the default: row 0 unchecks, and the server then stores zt "0" for
		// the first address and "1" for the second.
		list.getChildAt(1).findViewById(R.id.moren).performClick();
		waitUntil(() -> "false".equals(shown(list, 0, R.id.moren)));
		assertEquals("true", shown(list, 1, R.id.moren));
		JSONArray saved = addresses(user);
		assertEquals("0", saved.getJSONObject(0).getString("zt"));
		assertEquals("1", saved.getJSONObject(1).getString("zt"));
		// Deleting row 0 leaves only the added address, both on screen and on the server.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Shanghai", shown(list, 0, R.id.address));
		saved = addresses(user);
		assertEquals(1, saved.length());
		assertEquals("Shanghai", saved.getJSONObject(0).getString("dizhi"));
	}
}
