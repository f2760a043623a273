/*
 * Full-window price-entry dialog that shows itself from its constructor, so onCreate has bound the
 * views before setPriceText is called. Only cancel gets a listener here; callers attach the OK
 * action through getOkButton and read the entry with getInputText.
 */
package com.galtanex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanex.app.R;

public class PriceInputDialog extends Dialog {

	public PriceInputDialog(Context context) {
		super(context, R.style.MyDialog);
		try {
			// An exception from show is swallowed, leaving the views null.
			show();
		} catch (Exception e) {
		}
	}

	public Button cancelButton, okButton;
	private TextView contentText, priceText;
	private EditText priceInput;

	public String getInputText() {
		// Leading and trailing spaces are removed, so a blank entry comes back as an empty string.
		return priceInput.getText().toString().trim();
	}

	public void setPriceText(String price) {
		priceText.setText(price);
	}

	public Button getOkButton() {
		return okButton;
	}

	@Override
	public void onBackPressed() {
		// On API 15 and above, back is routed through the cancel button, which dismisses the
		// dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			cancelButton.callOnClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_bargin);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		cancelButton = (Button) findViewById(R.id.dialog_cancelbtn);
		okButton = (Button) findViewById(R.id.dialog_okbtn);
		contentText = (TextView) findViewById(R.id.tv_dialog_content);
		priceText = (TextView) findViewById(R.id.tv_dialog_price);
		priceInput = (EditText) findViewById(R.id.et_dialog_price);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PriceInputDialog.this.dismiss();
			}
		});
	}
}
