/*
 * Full-window message dialog with OK and cancel buttons that shows itself from its constructor, so
 * onCreate has already bound the buttons and text by the time the caller holds the object. Callers
 * set the message and attach an OK listener through the getters; cancel dismisses.
 */
package com.galtanex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galtanex.app.R;

public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {
		super(context, R.style.MyDialog);
		try {
			// If show throws, the exception is dropped and the view fields stay null.
			show();
		} catch (Exception e) {
		}
	}

	public Button cancelButton, okButton;
	private TextView messageText;

	public TextView getMessageText() {
		return messageText;
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public Button getOkButton() {
		return okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	@Override
	public void onBackPressed() {
		// On API 15 and above, back runs the cancel button's click listener, so replacing that
		// listener also changes what back does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			cancelButton.callOnClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_normal);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		cancelButton = (Button) findViewById(R.id.dialog_cancelbtn);
		okButton = (Button) findViewById(R.id.dialog_okbtn);
		messageText = (TextView) findViewById(R.id.tv_dialog_content);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDialog.this.dismiss();
			}
		});
	}
}
