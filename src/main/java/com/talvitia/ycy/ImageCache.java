package com.talvitia.ycy;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvitia.components.ImageLoader;

import java.io.File;
import java.util.HashMap;

/**
 * Remembers which local file holds the image of a url.
 */
public class ImageCache {
	private static ImageCache instance = new ImageCache();
	private HashMap<String, String> files = new HashMap<String, String>();

	public static ImageCache getInstance() {
		return instance;
	}

	public void addImage(String url, String fileName) {
		files.put(url, fileName);
	}

	/** @return the file, or null when none is kept */
	public File getCachedImage(String url) {
		File file = files.containsKey(url) ? new File(files.get(url)) : null;
		return file != null && file.exists() ? file : null;
	}

	/**
	 * Downloads the user's small avatar anew and keeps it under a file of its own, so that a view
	 * showing an earlier one by its uri takes the new uri; then tells the listener.
	 */
	public void loadAvatar(Context context, final ImageLoader.OnLoadListener listener) {
		final String url = Global.getInstance().getSmallAvatarUrl();
		new ImageLoader(context).load(url, true, new ImageLoader.OnLoadListener() {
			@Override
			public void onComplete(Bitmap bmp, String cacheFile) {
				if (bmp != null) {
					String own = cacheFile + "." + System.currentTimeMillis();
					addImage(url, new File(cacheFile).renameTo(new File(own)) ? own : cacheFile);
				}
				listener.onComplete(bmp, cacheFile);
			}
		});
	}
}
