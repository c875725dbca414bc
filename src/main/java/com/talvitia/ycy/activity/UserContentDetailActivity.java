/*
 * Base detail screen: onCreate sets the layout, finds the views and shows a UserContent passed in
 * the intent. Subclasses call load after super.onCreate; load runs GetContentTask with a kind and
 * id and passes a successful result to showData. showData may be overridden to read a different
 * type, and show fills the image, name and time.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.CacheableImageView;
import com.talvitia.ycy.domain.UserContent;
import com.talvitia.ycy.tasks.GetContentTask;
import com.talvitia.ycy.tasks.TaskListener;

/**
 * Shows one item, the "content" extra, with its image, name and time. The subclasses that are
 * given an id load the item from the server first.
 */
public class UserContentDetailActivity extends BaseActivity {
	private CacheableImageView imageView;
	private TextView nameText;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_detail);
		imageView = (CacheableImageView) findViewById(R.id.image);
		// The image view caches its files in Global's data dir.
		imageView.setCacheDir(Global.getInstance().getDataDir());
		nameText = (TextView) findViewById(R.id.nameText);
		timeText = (TextView) findViewById(R.id.timeText);

		UserContent content = (UserContent) getIntent().getSerializableExtra("content");
		if (content != null) {
			showData(content);
		}
	}

	protected void load(String kind, String id) {
		GetContentTask task = new GetContentTask();
		task.setTaskListener(new TaskListener(this) {
			@Override
			protected void doComplete(DataResult result) {
				if (isSuccess(result)) {
					showData(result.data);
				}
			}
		});
		task.execute(kind, id);
	}

	protected void showData(Object data) {
		UserContent content = (UserContent) data;
		show(content.getImageUrl(), content.isGif(), content.getName(), content.getAddTime());
	}

	protected void show(String image, boolean gif, String name, String time) {
		Global global = Global.getInstance();
		imageView.setImageUrl(gif ? global.getGifThumbUrl(image) : global.getImageUrl(image));
		nameText.setText(name);
		timeText.setText(time);
	}
}
