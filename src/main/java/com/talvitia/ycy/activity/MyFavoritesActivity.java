/*
 * Lists the favourites stored in Global as a grid of EmotionItemView cells. A tap opens
 * EmotionDetailActivity with the whole pack, so the detail screen shows it without a server
 * request.
 */
package com.talvitia.ycy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.EmotionItemView;
import com.talvitia.ycy.controls.HintLayerView;
import com.talvitia.ycy.domain.EmotionPack;

import java.util.List;

/** The packs favourited on EmotionDetailActivity, in EmotionList2Activity's grid. */
public class MyFavoritesActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotion_list2);
		((TextView) findViewById(R.id.titleText)).setText("我的收藏");
		HintLayerView hintLayer = (HintLayerView) findViewById(R.id.hintLayer);
		// Read once here; favourites added later appear only when this screen is created again.
		final List<EmotionPack> favorites = Global.getInstance().getFavorites();
		if (favorites.size() == 0) {
			hintLayer.setNoData();
			// With nothing stored, the hint layer stays shown and the grid gets no adapter.
			return;
		}
		hintLayer.setVisibility(View.GONE);
		GridView emotionGrid = (GridView) findViewById(R.id.emotionGrid);
		// The resource id 0 is never inflated, because getView builds its own cells.
		emotionGrid.setAdapter(new ArrayAdapter<EmotionPack>(this, 0, favorites) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused and only rebound to the pack at this position.
				EmotionItemView view = convertView != null ? (EmotionItemView) convertView : new EmotionItemView(getContext());
				view.setEmotion(getItem(position));
				return view;
			}
		});
		emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intn = new Intent(MyFavoritesActivity.this, EmotionDetailActivity.class);
				intn.putExtra("pack", favorites.get(position));
				startActivity(intn);
			}
		});
	}
}
