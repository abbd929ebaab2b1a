/*
 * One static helper that builds and shows a platform alert dialog in a single chained call.
 */
package com.Tools;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBox {

	/** A message with a title and one button that closes it. */
	public static void Show(Context context, String title, String message, String button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}
}
