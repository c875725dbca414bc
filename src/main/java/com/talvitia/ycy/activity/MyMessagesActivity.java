/*
 * Fetches the user's messages with GetMessagesTask and lists them one per row in a single-column
 * grid, with the hint layer covering the list until data arrives. A refresh from the hint layer
 * simply starts a new task.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.HintLayerView;
import com.talvitia.ycy.tasks.GetMessagesTask;
import com.talvitia.ycy.tasks.TaskListener;

import java.util.List;

/** The user's messages, one plain row each in EmotionList2Activity's layout. */
public class MyMessagesActivity extends BaseActivity {
	private HintLayerView hintLayer;
	private GridView messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotion_list2);
		((TextView) findViewById(R.id.titleText)).setText("我的消息");
		hintLayer = (HintLayerView) findViewById(R.id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		messageList = (GridView) findViewById(R.id.emotionGrid);
		// One column makes the grid behave as a plain list.
		messageList.setNumColumns(1);
		loadData();
	}

	private void loadData() {
		GetMessagesTask task = new GetMessagesTask();
		task.setTaskListener(new TaskListener(this) {
			@Override
			protected void doComplete(DataResult result) {
				if (!isSuccess(result)) {
					// Any failed result is shown as a network problem, whatever its cause.
					hintLayer.setNoNetwork();
				} else if (((List<String>) result.data).size() == 0) {
					hintLayer.setNoData();
				} else {
					// simple_list_item_1 shows each string as one text row.
					messageList.setAdapter(new ArrayAdapter<String>(MyMessagesActivity.this,
							android.R.layout.simple_list_item_1, (List<String>) result.data));
					hintLayer.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
}
