/*
 * Logs at info level under one fixed tag; a null message is written as "null".
 */
package com.quarinex.Utils;

import android.util.Log;

public class log {
	private static final String TAG = "quarinex";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
