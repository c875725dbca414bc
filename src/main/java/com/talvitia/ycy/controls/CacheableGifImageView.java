package com.talvitia.ycy.controls;

import android.content.Context;
import android.util.AttributeSet;

/** Shows a GIF's image as CacheableImageView does. */
public class CacheableGifImageView extends CacheableImageView {
	public CacheableGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
