package com.talvitia.ycy.fragments;

/**
 * A list that can switch between view mode (0) and choose mode (1).
 */
public abstract class EditableFragment extends BaseFragment {
	protected int mode;

	/** @return the mode now in force */
	public int changeMode(int mode) {
		this.mode = mode;
		return mode;
	}
}
