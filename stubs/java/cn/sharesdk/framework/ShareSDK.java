// Stand-in for ShareSDK's entry point: keeps the share platforms the app can share to (Wechat friends).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Platform[] platforms;

	public static void initSDK(Context context) {
		// Registers only Wechat, whereas ShareSDK sets up the platforms named in its
		// configuration.
		platforms = new Platform[] { new Wechat() };
	}

	public static Platform getPlatform(String name) {
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
