/*
 * Checks the personal-centre screen when signed out and signed in: which screen each row opens,
 * the name and avatar shown, and logging out through an action sheet. The open helper clicks a
 * view and returns the class name of the activity that click started, or null when none started.
 * Robolectric's getNextStartedActivity removes what it returns, so each call sees only intents not
 * read before.
 */
package com.quarinex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ShopTestBase;
import com.quarinex.App.Constant;
import com.quarinex.Utils.AndroidUtils;
import com.quarinex.jifen.DingDanGuanLi;
import com.quarinex.jifen.Jifen;
import com.quarinex.jifen.ShouHuoDiZhi;
import com.quarinex.jifen.YouHuiQuan;

public class MyCenterTest extends ShopTestBase {

	private static String open(MyCenter m, int id) {
		m.findViewById(id).performClick();
		android.content.Intent next = shadowOf(m).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void signedOutEntriesOpenLogin() {
		MyCenter m = Robolectric.buildActivity(MyCenter.class).setup().get();
		assertEquals("登陆/注册", ((TextView) m.findViewById(R.id.logo)).getText().toString());
		// While signed out, the name, the avatar and the first four rows all lead to the login
		// screen.
		for (int id : new int[] { R.id.logo, R.id.user_image, R.id.user_account_layout, R.id.user_account_layout2, R.id.user_account_layout3, R.id.user_account_layout4 }) {
			assertEquals(LoginActivity.class.getName(), open(m, id));
		}
		// The fifth row differs: it starts nothing and only shows a toast asking the user to log
		// in first.
		assertNull(open(m, R.id.user_account_layout5));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInShowsUserOpensEachScreenAndLogsOut() throws Exception {
		signIn("13800000001", "123456");
		MyCenter m = Robolectric.buildActivity(MyCenter.class).setup().get();
		TextView logo = (TextView) m.findViewById(R.id.logo);
		ImageView avatar = (ImageView) m.findViewById(R.id.user_image);
		assertEquals("小明", logo.getText().toString());
		// The avatar counts as loaded once its drawable comes from neither the download-failure
		// image nor the default person image.
		waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.img_download_fail
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.my_person);
		assertEquals(Jifen.class.getName(), open(m, R.id.user_account_layout));
		assertEquals(MyCollect.class.getName(), open(m, R.id.user_account_layout2));
		assertEquals(ShouHuoDiZhi.class.getName(), open(m, R.id.user_account_layout3));
		assertEquals(DingDanGuanLi.class.getName(), open(m, R.id.user_account_layout4));
		assertEquals(YouHuiQuan.class.getName(), open(m, R.id.user_account_layout5));
		assertEquals(SettingAct.class.getName(), open(m, R.id.user_account_layout6));
		m.findViewById(R.id.user_account_layout7).performClick();
		// The logout action sheet puts its confirm button as the first child of
		// action_sheet_content.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_content);
		assertEquals("确定", ((TextView) sheet.getChildAt(0)).getText().toString());
		sheet.getChildAt(0).performClick();
		// Confirming clears the login flag and the user id and resets the header text at once,
		// with no wait.
		assertFalse(AndroidUtils.getBooleanByKey(m, Constant.loginStatus));
		assertEquals("", AndroidUtils.getStringByKey(m, Constant.userid));
		assertEquals("登陆/注册", logo.getText().toString());
		// The row that opened MyCollect before logout now opens login, so the screen checks the
		// stored login state on each click.
		assertEquals(LoginActivity.class.getName(), open(m, R.id.user_account_layout2));
	}
}
