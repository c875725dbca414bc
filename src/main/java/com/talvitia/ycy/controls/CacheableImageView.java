package com.talvitia.ycy.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvitia.components.ImageLoader;
import com.talvitia.ycy.Global;

/**
 * Shows the image of a url through ImageLoader's cache, or downloads it anew while the
 * switch_cache setting is off.
 */
public class CacheableImageView extends ImageView {
	private String cacheDir;
	private String imageUrl;

	public CacheableImageView(Context context) {
		super(context);
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setImageUrl(final String url) {
		imageUrl = url;
		ImageLoader loader = new ImageLoader(getContext());
		loader.setCacheDir(cacheDir);
		loader.load(url, !Global.getInstance().getSwitchData("switch_cache"), new ImageLoader.OnLoadListener() {
			@Override
			public void onComplete(Bitmap bmp, String cacheFile) {
				// A recycled row may have been given another url meanwhile.
				if (url.equals(imageUrl)) {
					setImageBitmap(bmp);
				}
			}
		});
	}
}
