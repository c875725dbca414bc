/*
 * Inflates a category layout into a vertical row. setCateEmotions fills in the category's name and
 * wires "更多" to open EmotionList2Activity with the "cateId" and "name" extras. It then adds one
 * EmotionItemView per pack. A tap on a pack hands the view and its pack to the listener from
 * setOnClickListener2. That listener is read only when the tap happens, so it can also be set
 * after setCateEmotions.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitia.ycy.R;
import com.talvitia.ycy.activity.EmotionList2Activity;
import com.talvitia.ycy.domain.EmotionPack;

import java.util.List;

/**
 * A category's row: its name, a "更多" link to the whole category, and its packs.
 */
public class CateEmotionsItemView extends LinearLayout {
	private OnClickListener2<EmotionPack> listener;

	public CateEmotionsItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_cate_emotions, this);
	}

	public void setOnClickListener2(OnClickListener2<EmotionPack> listener) {
		this.listener = listener;
	}

	public void setCateEmotions(final String name, final int cateId, List<EmotionPack> emotions) {
		((TextView) findViewById(R.id.nameText)).setText(name);
		findViewById(R.id.moreText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intn = new Intent(getContext(), EmotionList2Activity.class);
				intn.putExtra("cateId", cateId);
				intn.putExtra("name", name);
				getContext().startActivity(intn);
			}
		});
		LinearLayout emotionsLayout = (LinearLayout) findViewById(R.id.emotionsLayout);
		// The packs layout is not cleared, so calling setCateEmotions again adds the new packs
		// after the existing ones.
		for (EmotionPack pack : emotions) {
			EmotionItemView itemView = new EmotionItemView(getContext());
			itemView.setEmotion(pack);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the pack back from the tapped view itself, which setEmotion stored on
					// it.
					listener.onClick(v, ((EmotionItemView) v).getEmotion());
				}
			});
			// A width of 0 with weight 1 shares the row equally: with four packs, each gets a
			// quarter of it.
			emotionsLayout.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
