/*
 * Shows an AlertDialog with a message, an optional title and two buttons, and reports the button
 * pressed through its own listener.
 */
package com.talvitia.ycy.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with two buttons; the listener gets the index of the one pressed, 0 or 1.
 */
public class DialogBox {
	public interface OnClickListener {
		public void onClick(View v, int buttonIndex);
	}

	public static void show(Context context, String message, String[] buttons, OnClickListener listener) {
		// Passes a null title to the full overload.
		show(context, null, message, buttons, listener);
	}

	public static void show(Context context, String title, String message, String[] buttons,
			final OnClickListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The negative button (buttons[0]) gives index 0 and the positive button
				// (buttons[1]) gives 1; the view handed on is the dialog's button that was
				// pressed.
				listener.onClick(((AlertDialog) dialog).getButton(which), which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
			}
		};
		// buttons must hold at least two labels: the first goes to the negative button and the
		// second to the positive one.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(buttons[0], click).setPositiveButton(buttons[1], click).show();
	}
}
