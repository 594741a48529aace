/*
 * Static helpers for toasts, server replies, preferences, the title bar, connectivity and view
 * setup. They hold no state beyond the preferences file name; every call works only from the
 * Context or views passed in.
 */
package com.quarinex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinex.R;

import dalveria.CustomView.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtils {
	private static final String PREFS_NAME = "quarinex_config";

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the indicator from scratch: one ImageView per page, using selectedDot at current
	 * and normalDot elsewhere, each with 3 dp side margins. With count 4 and current 1, the second
	 * of four dots is selected.
	 */
	public static void addNavigation(Context context, LinearLayout layout, int current, int count, int normalDot, int selectedDot) {
		layout.removeAllViews();
		int margin = Utility.dip2px(context, 3);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == current ? selectedDot : normalDot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			layout.addView(dot, params);
		}
	}

	/**
	 * Strips a leading BOM, then returns the parsed reply only when its status is 1. Any other
	 * status, including a missing one that optInt reads as 0, toasts msg (or info when msg is
	 * empty) and returns null. For example, {"status":0,"info":"x"} toasts x. Unparseable text
	 * toasts a parse-failure message and also returns null, so callers need only a null check.
	 */
	public static JSONObject checkStatus(Context context, String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(DataTools.removeBOM(response));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast(context, "数据解析失败");
			return null;
		}
		if (jsonObject.optInt("status") == 1) {
			return jsonObject;
		}
		String msg = jsonObject.optString("msg");
		if (msg.length() == 0) {
			msg = jsonObject.optString("info");
		}
		Toast(context, msg);
		return null;
	}

	/**
	 * Returns the empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanByKey(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void saveBooleanByKey(Context context, String key, boolean value) {
		// commit writes synchronously and blocks until the file is saved, unlike apply.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * An absent key reads as the empty string here, and as false in getBooleanByKey.
	 */
	public static String getStringByKey(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void saveStringByKey(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * The activity's layout must contain nav_left_img, nav_left_layout and nav_main_title. Tapping
	 * the left area acts like the back key.
	 */
	public static void initNav(final Activity activity, String title) {
		ImageView navLeftImg = (ImageView) activity.findViewById(R.id.nav_left_img);
		navLeftImg.setVisibility(View.VISIBLE);
		RelativeLayout navLeftLayout = (RelativeLayout) activity.findViewById(R.id.nav_left_layout);
		navLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		TextView navMainTitle = (TextView) activity.findViewById(R.id.nav_main_title);
		navMainTitle.setText(title);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as no connection.
		return info != null && info.isConnected();
	}

	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Divides by density and rounds half up; 30 px at density 2 gives 15.
		return (int) (px / scale + 0.5f);
	}

	public static void setEditTextHintColor(EditText editText, String hint, int sizeSp) {
		SpannableString spannable = new SpannableString(hint);
		// AbsoluteSizeSpan with true takes the size in dp. Only the hint is sized this way, not
		// the typed text.
		spannable.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(spannable));
		editText.setHintTextColor(Color.parseColor("#999999"));
	}
}
