/*
 * Builds one centre-cropped image view per banner item inside the flipper, then starts rotating
 * them. Each item's tag must be a Banner, whose image name Global turns into the url that
 * CacheableImageView loads. A tap hands the item and its index to the listener given to
 * setOnItemClickListener. destroy stops the rotation that setBannerItems started.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.talvitia.ycy.Global;
import com.talvitia.ycy.domain.Banner;

import java.util.List;

/**
 * Rotates the images of its banners; a tap hands the banner shown to the listener.
 */
public class BannerView extends ViewFlipper {
	private OnItemClickListener listener;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The interval is in milliseconds, so each banner stays on screen for four seconds.
		setFlipInterval(4000);
	}

	public static class BannerItem {
		private int id;
		private Object tag;

		public BannerItem(int id, Object tag) {
			this.id = id;
			this.tag = tag;
		}

		public Object getTag() {
			return tag;
		}
	}

	public interface OnItemClickListener {
		public void OnItemClick(BannerItem item, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** Each banner's image fills the width and a third of it in height. */
	public void setBannerItems(List<BannerItem> items, int width) {
		// Clears the views of an earlier call, so a second list replaces the banners instead of
		// adding to them.
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final BannerItem item = items.get(i);
			// A final copy of the index lets each anonymous listener keep the position it had when
			// its view was built.
			final int position = i;
			CacheableImageView imageView = new CacheableImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageUrl(Global.getInstance().getImageUrl(((Banner) item.getTag()).getImage()));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnItemClick(item, position);
				}
			});
			// The height is a third of the width, so a width of 900 gives a 900 by 300 image.
			addView(imageView, new LayoutParams(width, width / 3));
		}
		startFlipping();
	}

	/** Stops the rotation. */
	public void destroy() {
		stopFlipping();
	}
}
