/*
 * Collects free-text feedback, passes it to TalviTiaClient.reportInfo, then closes.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvitia.TalviTiaClient;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.MessageBox;

/** Sends the user's feedback as a report. */
public class FeedbackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		final EditText feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = feedbackEdit.getText().toString().trim();
				// Text of only spaces trims to nothing and is rejected here with a prompt, keeping
				// the screen open.
				if (text.length() == 0) {
					MessageBox.show(FeedbackActivity.this, "请输入反馈内容。");
					return;
				}
				TalviTiaClient.getInstance().reportInfo(text);
				MessageBox.show(FeedbackActivity.this, "感谢您的反馈！");
				// Closes right after the hand-off; nothing here waits on the report's outcome.
				finish();
			}
		});
	}
}
