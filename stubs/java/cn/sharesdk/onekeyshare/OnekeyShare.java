// Stand-in for ShareSDK's OnekeyShare: no share service; show() builds the Wechat share, runs the app's callback on it and shows what would be shared in a dialog.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * Unlike OnekeyShare, this shows no platform picker and shares nothing. It requires a
	 * callback, passes only Wechat, and ignores titleUrl, comment, site, siteUrl and the SSO flag.
	 */
	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.url = url;
		params.shareType = Platform.SHARE_WEBPAGE;
		customizeCallback.onShare(ShareSDK.getPlatform(Wechat.NAME), params);
		new AlertDialog.Builder(context)
				.setTitle(params.title)
				.setMessage(params.text + "\n" + params.url)
				.setPositiveButton("确定", null)
				.show();
	}
}
