/*
 * Adds a favourite button to the detail screen. The pack comes straight from the intent or through
 * the inherited load, and showData keeps it so that a click hands it to Global.addFavorite.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;

import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.domain.EmotionPack;

import org.json.JSONException;

/**
 * A pack, the "pack" extra or loaded by the "emotionid" extra, with a button that keeps it among
 * the favourites.
 */
public class EmotionDetailActivity extends UserContentDetailActivity {
	private EmotionPack pack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout exists here because super.onCreate already set it.
		findViewById(R.id.favoriteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Global.getInstance().addFavorite(pack);
					MessageBox.show(EmotionDetailActivity.this, "已收藏");
				} catch (JSONException e) {
					MessageBox.show(EmotionDetailActivity.this, "收藏失败");
				}
			}
		});
		if (getIntent().hasExtra("pack")) {
			showData(getIntent().getSerializableExtra("pack"));
		} else {
			load("emotion", getIntent().getStringExtra("emotionid"));
		}
	}

	@Override
	protected void showData(Object data) {
		// pack is set before the button is made visible below.
		pack = (EmotionPack) data;
		// A pack has no time, so the time text is cleared.
		show(pack.getCover(), pack.isGif(), pack.getName(), "");
		findViewById(R.id.favoriteButton).setVisibility(View.VISIBLE);
	}
}
