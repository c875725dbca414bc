/*
 * A TextView subclass that adds no behaviour and can only be created by layout inflation.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExTextView extends TextView {
	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
