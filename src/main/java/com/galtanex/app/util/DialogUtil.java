package com.galtanex.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Builds a confirm dialog with the message and two buttons; the caller shows it.
	 */
	public static AlertDialog showConfirmDialog(Context context, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		// Despite the name, the dialog is not shown here; the caller calls show(). A null listener
		// just closes the dialog.
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.create();
	}
}
