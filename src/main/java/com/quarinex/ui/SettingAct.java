/*
 * Settings screen that shows the app's version name and one row that opens XiuGaiMiMa. The
 * activity is its own click listener, and only setting_xiugaimima is wired to it.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.Utils.AndroidUtils;

/**
 * 设置
 */
public class SettingAct extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		AndroidUtils.initNav(this, "设置");
		findViewById(R.id.setting_xiugaimima).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.setting_version);
		// The version name is read once, when the screen is created, via
		// AndroidUtils.getAppVersionName, and the label is prefixed to it.
		version.setText("当前版本 " + AndroidUtils.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_xiugaimima:
			Intent intent = new Intent(this, XiuGaiMiMa.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
