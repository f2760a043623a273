/*
 * Shows, from its constructor, an alert reporting that certificate verification failed for a
 * WebView SSL error. Both buttons call cancel on the handler when it is non-null, so either choice
 * stops the page load; proceed is never called.
 */
package com.galtanex.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslErrorDialog {
	public SslErrorDialog(Context context, final SslErrorHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("证书验证未通过");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					handler.cancel();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					handler.cancel();
				}
			}
		});
		builder.create().show();
	}
}
