// Stand-in for ShareSDK's one-key-share customize callback: lets the app change the parameters before a platform shares them.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
