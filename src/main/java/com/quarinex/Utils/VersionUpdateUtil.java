/*
 * Shows an AlertDialog naming the new version with the given message. The positive button opens
 * url through an ACTION_VIEW intent. The negative button has no listener, so it only closes the
 * dialog.
 */
package com.quarinex.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class VersionUpdateUtil {

	public static void showVersionUpdateView(final Activity activity, String versionCode, String msg, final String url) {
		new AlertDialog(activity).builder().setTitle("发现新版本 " + versionCode).setMsg(msg)
				.setPositiveButton("立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
