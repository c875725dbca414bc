package com.talvitia.ycy;

import android.os.Environment;

import java.io.File;

/**
 * The image cache: the files that ImageLoader keeps in its default folder. Global's data dir, a
 * folder inside it, is left alone.
 */
public class ImageManager {
	private static File[] getCachedFiles() {
		File dir = new File(Environment.getExternalStorageDirectory(), Global.getInstance().getContext().getPackageName());
		File[] files = dir.listFiles(File::isFile);
		return files == null ? new File[0] : files;
	}

	public static long getCacheSize() {
		long size = 0;
		for (File file : getCachedFiles()) {
			size += file.length();
		}
		return size;
	}

	public static void clearCache() {
		for (File file : getCachedFiles()) {
			file.delete();
		}
	}
}
