package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvitia.ycy.R;
import com.talvitia.ycy.fragments.EditableFragment;
import com.talvitia.ycy.fragments.MyCustomizationsFragment;
import com.talvitia.ycy.fragments.MyEmotionsFragment;
import com.talvitia.ycy.fragments.MyHanddrawnsFragment;

/**
 * The user's emotions, hand-drawn works and customizations in three tabs, with a toggle between
 * view and choose mode.
 */
public class MyContentsActivity extends BaseActivity {
	private TextView[] tabs = new TextView[3];
	private TextView editText;
	private EditableFragment fragment;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contents);
		editText = (TextView) findViewById(R.id.editText);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(fragment.changeMode(mode == 0 ? 1 : 0));
			}
		});
		int[] tabIds = { R.id.emotionsTab, R.id.handdrawnsTab, R.id.customizationsTab };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i] = (TextView) findViewById(tabIds[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
	}

	private void setMode(int mode) {
		this.mode = mode;
		editText.setText(mode == 1 ? "完成" : "编辑");
	}

	/** The tab shown is the one disabled. */
	private void showTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setEnabled(i != index);
		}
		fragment = index == 0 ? new MyEmotionsFragment() : index == 1 ? new MyHanddrawnsFragment() : new MyCustomizationsFragment();
		getFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
		setMode(0);
	}
}
