/*
 * Stand-in for the one-file ACache library (no Maven artifact of it is served): a small working
 * file cache under the app's cache directory, one file per key, with only the members the app calls.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		try {
			Files.write(new File(dir, String.valueOf(key.hashCode())).toPath(),
					value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns null when the key was never put. */
	public String getAsString(String key) {
		File file = new File(dir, String.valueOf(key.hashCode()));
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
