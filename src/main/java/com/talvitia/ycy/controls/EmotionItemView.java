/*
 * Inflates a layout with an image and a text. setEmotion stores the pack, loads its cover and
 * shows its name. getEmotion returns the stored pack, so a click handler can recover the pack from
 * the view.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.domain.EmotionPack;

/** One pack: its cover and its name. */
public class EmotionItemView extends FrameLayout {
	private EmotionPack emotion;
	private CacheableImageView imageView;
	private TextView textView;

	public EmotionItemView(Context context) {
		// A null attribute set sends both constructors through the one that inflates the layout.
		this(context, null);
	}

	public EmotionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_emotion_item, this);
		imageView = (CacheableImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);
	}

	public void setEmotion(EmotionPack emotion) {
		this.emotion = emotion;
		Global global = Global.getInstance();
		// A GIF pack loads the thumbnail url from getGifThumbUrl; any other pack loads the full
		// image url. Both urls are built from the cover name by Global.
		imageView.setImageUrl(emotion.isGif() ? global.getGifThumbUrl(emotion.getCover()) : global.getImageUrl(emotion.getCover()));
		textView.setText(emotion.getName());
	}

	public EmotionPack getEmotion() {
		return emotion;
	}

	/** Lets go of the cover's bitmap. */
	public void destroy() {
		imageView.setImageDrawable(null);
	}
}
