/*
 * Caches string values as files under the app cache directory, one file per key, named by the
 * key's hashCode. put writes the deadline in milliseconds, a newline, then the value. getAsString
 * returns the value until that deadline passes and deletes the file on the first read after it.
 */
package com.quarinex.Utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ASimpleCache {
	private File cacheDir;

	private ASimpleCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ASimpleCache get(Context context) {
		return new ASimpleCache(new File(context.getCacheDir(), "ASimpleCache"));
	}

	private File newFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value, int saveTime) {
		// The 1000L makes the multiplication long, so large saveTime values do not wrap. For
		// example, saveTime 60 at time T gives a deadline of T + 60000.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		try {
			Files.write(newFile(key).toPath(), (deadline + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		String content;
		try {
			content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		int split = content.indexOf('\n');
		if (System.currentTimeMillis() > Long.parseLong(content.substring(0, split))) {
			file.delete();
			return null;
		}
		// Only the first newline splits the content, so a value may itself contain newlines.
		return content.substring(split + 1);
	}
}
