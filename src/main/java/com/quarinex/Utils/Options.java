/*
 * Builds Universal Image Loader options that show one placeholder while loading, for an empty URI
 * and on failure, and cache in memory and on disk. The list and banner variants differ only in
 * that placeholder. RGB_565 stores two bytes per pixel without alpha.
 */
package com.quarinex.Utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quarinex.R;

public class Options {

	public static DisplayImageOptions getListOptions() {
		return buildOptions(R.drawable.img_download_fail);
	}

	public static DisplayImageOptions getListOptionsBanner() {
		return buildOptions(R.drawable.app_banner_default);
	}

	private static DisplayImageOptions buildOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
