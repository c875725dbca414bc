package com.talvitia.ycy.activity;

import android.app.FragmentTransaction;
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
	private EditableFragment[] fragments = { new MyEmotionsFragment(), new MyHanddrawnsFragment(), new MyCustomizationsFragment() };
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

	/**
	 * The tab shown is the one disabled. A tab left is detached, not removed, so that a load it
	 * started still finds its activity; it leaves choose mode first.
	 */
	private void showTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setEnabled(i != index);
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (fragment != null) {
			if (mode == 1) {
				fragment.changeMode(0);
			}
			transaction.detach(fragment);
		}
		fragment = fragments[index];
		if (fragment.isDetached()) {
			transaction.attach(fragment);
		} else {
			transaction.replace(R.id.contentFrame, fragment);
		}
		transaction.commit();
		setMode(0);
	}
}
