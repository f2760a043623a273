/*
 * Full-window dialog for raising an offer on a car: it shows the owner, own and highest prices set
 * by the caller and posts the typed amount to the offer endpoint. The constructor calls show so
 * onCreate binds the views before the price setters are used. setCarId must be called before OK is
 * pressed, since submitOffer sends that id. Cancel and back dismiss without a request.
 */
package com.galtanex.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

public class OfferDialog extends Dialog {

	public OfferDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		try {
			// An exception from show is dropped, leaving the view fields null.
			show();
		} catch (Exception e) {
		}
	}

	private Context context;
	public Button cancelButton, okButton;
	private TextView contentText, ownerPriceText, myOfferText, maxOfferText;
	private EditText offerInput;
	private String carId;

	private void submitOffer(String offerPrice) {
		// The input is trimmed before this check, so whitespace alone counts as empty and shows a
		// prompt instead of sending a request.
		if (TextUtils.isEmpty(offerPrice)) {
			ToastUtils.showMessage("请输入价格");
			return;
		}
		String url = ApiUrls.OFFER;
		// The POST body is the common request parameters plus the offer amount and the car id.
		Map<String, String> params = RequestParams.getCommonParams();
		params.put("offer", offerPrice);
		params.put("car_id", carId);
		ApiRequester.post(url, params, new ResponseCallback(context, null) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The dialog closes only on success, after the base callback's onSuccess has run.
				OfferDialog.this.dismiss();
				ToastUtils.showMessage("加价成功");
			}
		});
	}

	public void setOwnerPriceText(String ownerPrice) {
		ownerPriceText.setText(ownerPrice);
	}

	public void setMyOfferText(String myOffer) {
		myOfferText.setText(myOffer);
	}

	public void setMaxOfferText(String maxOffer) {
		maxOfferText.setText(maxOffer);
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	@Override
	public void onBackPressed() {
		// From API 15, back goes through the cancel button's click, which dismisses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			cancelButton.callOnClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_bargin2);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		cancelButton = (Button) findViewById(R.id.dialog_cancelbtn);
		okButton = (Button) findViewById(R.id.dialog_okbtn);
		contentText = (TextView) findViewById(R.id.tv_dialog_content);
		ownerPriceText = (TextView) findViewById(R.id.tv_dialog_price1);
		myOfferText = (TextView) findViewById(R.id.tv_dialog_price2);
		maxOfferText = (TextView) findViewById(R.id.tv_dialog_price3);
		offerInput = (EditText) findViewById(R.id.et_dialog_price);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OfferDialog.this.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitOffer(offerInput.getText().toString().trim());
			}
		});
	}
}
