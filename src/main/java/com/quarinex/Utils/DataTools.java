/*
 * Drops one leading U+FEFF byte-order mark; null and all other strings pass through unchanged.
 */
package com.quarinex.Utils;

public class DataTools {

	public static String removeBOM(String data) {
		if (data != null && data.startsWith("\uFEFF")) {
			return data.substring(1);
		}
		return data;
	}
}
