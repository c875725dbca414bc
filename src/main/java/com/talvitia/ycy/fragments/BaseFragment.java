/*
 * A subclass names a layout and sets up its views. onCreateView inflates that layout without
 * attaching it to the container, then calls initView on it before returning it.
 */
package com.talvitia.ycy.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutResId() and hands the view to initView.
 */
public abstract class BaseFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), container, false);
		initView(view);
		return view;
	}

	protected abstract int getLayoutResId();

	protected abstract void initView(View rootView);
}
