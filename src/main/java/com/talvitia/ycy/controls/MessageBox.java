/*
 * Shows the message as a short toast in the given context.
 */
package com.talvitia.ycy.controls;

import android.content.Context;
import android.widget.Toast;

public class MessageBox {
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
