/*
 * A vertical, centred overlay with a hint text and a refresh button. It starts out visible and
 * shows "加载中...". setNoNetwork shows the refresh button, and setNoData hides it. Pressing refresh
 * switches back to the loading hint before calling the listener's onRefresh. Each state change
 * makes the layer visible, and no method of this class hides it.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Covers a screen while it loads, and tells of no network (with a refresh) or no data.
 */
public class HintLayerView extends LinearLayout {
	private TextView hintText;
	private Button refreshButton;
	private OnActionListener listener;

	public interface OnActionListener {
		public void onRefresh();
	}

	public HintLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		hintText = new TextView(context);
		addView(hintText);
		refreshButton = new Button(context);
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the loading hint first hides the button, so it cannot be tapped again
				// while the reload runs.
				show("加载中...", false);
				listener.onRefresh();
			}
		});
		addView(refreshButton);
		show("加载中...", false);
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	private void show(String hint, boolean refresh) {
		hintText.setText(hint);
		// GONE instead of INVISIBLE takes the button out of the layout, so the hint text alone
		// stays centred.
		refreshButton.setVisibility(refresh ? VISIBLE : GONE);
		setVisibility(VISIBLE);
	}

	public void setNoNetwork() {
		show("网络不可用，请检查网络后刷新。", true);
	}

	public void setNoData() {
		show("暂无数据", false);
	}
}
