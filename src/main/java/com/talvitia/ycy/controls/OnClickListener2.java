package com.talvitia.ycy.controls;

import android.view.View;

/** A click that carries the item clicked. */
public interface OnClickListener2<T> {
	public void onClick(View v, T item);
}
