/*
 * Sets up the Universal Image Loader singleton with its default configuration once per process.
 * This happens before any displayImage call, such as the one in HomeShopAdapter2.
 */
package com.quarinex.App;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
