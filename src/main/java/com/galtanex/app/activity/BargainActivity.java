/*
 * Screen where a logged-in user makes a price offer on one car; anyone else is sent to login and
 * the screen closes. initContent reads car_id, binds the views and calls loadCarInfo, whose reply
 * fills the car text, sets minPrice and maxPrice, and loads the bargain levels that label the
 * slider and supply tips. Moving the slider maps its position onto a price, a chance and a tip. An
 * offer is posted either from the slider price or from a price typed into PriceInputDialog, and a
 * successful post closes the screen.
 */
package com.galtanex.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.BargainCarInfoBean;
import com.galtanex.app.entity.BargainCarInfoBean.BargainInfoBean;
import com.galtanex.app.entity.BargainCarInfoBean.CarInfoBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.PriceInputDialog;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BargainActivity extends BaseActivity {
	private TextView carNameView;
	private TextView priceView;
	private TextView carDescView;
	private String carId = "";
	private RangeSeekBar priceSeekBar;
	private TextView myPriceView;
	/**
	 * Bounds of the chance shown beside the slider, in percent.
	 */
	private int minChance = 30;
	private int maxChance = 95;
	private TextView chanceView;
	private TextView tipsView;
	private TextView toInputView;
	private double maxPrice;
	private double minPrice;
	private List<BargainInfoBean> bargainInfos = new ArrayList<BargainInfoBean>();
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	PriceInputDialog inputDialog;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_bargain;
	}

	@Override
	protected void initContent() {
		super.initContent();
		if (isLoggedIn()) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				carId = bundle.getString("car_id");
			}
			carNameView = (TextView) findViewById(R.id.tv_car_name);
			carDescView = (TextView) findViewById(R.id.tv_des);
			priceView = (TextView) findViewById(R.id.tv_price);
			myPriceView = (TextView) findViewById(R.id.tv_my_price);
			priceSeekBar = (RangeSeekBar) findViewById(R.id.seekBar);
			// Starts at the right end, which matches the 95% chance and the first level's tip set
			// when the car info loads.
			priceSeekBar.setValue(100);
			tipsView = (TextView) findViewById(R.id.tv_tips);
			toInputView = (TextView) findViewByIdAndListen(R.id.tv_toInput, true);
			chanceView = (TextView) findViewById(R.id.tv_chance);
			setTitleText("我要砍价");
			loadCarInfo();
			priceSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
				@Override
				public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue,
						boolean isFromUser) {
					Log.w("ddd", leftValue + "-" + rightValue);
					// maps the slider position (0-100) onto the price range, the chance range and a tip
					double gapValue = 100.0 / (bargainInfos.size() - 1);
					// Linear in the slider position: with minPrice 10 and maxPrice 12, a value of
					// 25 gives 10 + 0.25 × 2 = 10.50.
					myPriceView.setText(priceFormat.format(minPrice + (leftValue / 100f) * (maxPrice - minPrice)));
					// The chance falls between minChance and maxChance. At 50 this is 30 + 0.5
					// × 65 = 62.50%.
					chanceView.setText(priceFormat.format(minChance + (leftValue / 100f) * (maxChance - minChance)) + "%");
					// Levels are counted from the end. With 5 levels gapValue is 25, so a value of
					// 60 gives index 5 − 2 − 1 = 2 and a value of 100 gives index 0. That is the
					// first level, which the reversed labels place at the right end.
					tipsView.setText(bargainInfos.get(bargainInfos.size() - (int) (leftValue / gapValue) - 1).getBargain_tips());
				}
			});
		} else {
			// Without a login the screen closes at once, so nothing is loaded and no views are
			// bound.
			LoginHelper.startLogin(this);
			finish();
		}

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_toInput:
			inputDialog = new PriceInputDialog(this);
			// Prefilled with the current slider price plus the unit suffix. OK submits the typed
			// text; empty input only shows a toast.
			inputDialog.setPriceText(myPriceView.getText().toString() + "万");
			inputDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(inputDialog.getInputText())) {
						submitOffer(inputDialog.getInputText());
					} else {
						ToastUtils.showMessage("请输入价格");
					}
				}
			});
			break;
		case R.id.btn_bargain:
			// Sends the slider price exactly as displayed, formatted to two decimals.
			submitOffer(myPriceView.getText().toString().trim());
			break;
		}
	}

	private void submitOffer(String price) {
		// Common params plus the offer and the car id. On success the screen closes and a toast
		// confirms; ResponseCallback handles anything else.
		String url = ApiUrls.BARGAIN_OFFER;
		Map<String, String> params = RequestParams.getCommonParams();
		params.put("offer", price);
		params.put("car_id", carId);
		ApiRequester.post(url, params, new ResponseCallback(this, null) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				BargainActivity.this.finish();
				ToastUtils.showMessage("砍价成功");
			}
		});
	}

	private void loadCarInfo() {
		String url = ApiUrls.BARGAIN_INFO;
		Map<String, String> params = getRequestParams(url);
		// car_id is sent only when the intent supplied one.
		if (!TextUtils.isEmpty(carId)) {
			params.put("car_id", carId);
		}
		ApiRequester.post(url, params, new ResponseCallback(this, null) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				BargainCarInfoBean bargainCarInfoBean = JsonUtil.fromJson(response, BargainCarInfoBean.class);
				CarInfoBean carInfoBean = bargainCarInfoBean.getCar_info();
				bargainInfos.addAll(bargainCarInfoBean.getBargain_info());
				carNameView.setText(carInfoBean.getBrand_str());
				carDescView.setText(carInfoBean.getTitle());
				priceView.setText(carInfoBean.getOwner_price());
				myPriceView.setText(carInfoBean.getOwner_price());
				// Double.valueOf throws NumberFormatException on non-numeric text. The slider's
				// price mapping depends on both bounds being set here.
				maxPrice = Double.valueOf(carInfoBean.getMax_price());
				minPrice = Double.valueOf(carInfoBean.getMin_price());
				chanceView.setText("95%");
				// Replaced by the server's id so that submitOffer posts it even when the intent
				// carried none.
				carId = carInfoBean.getId();
				// slider labels run in the reverse order of the bargain levels
				CharSequence[] texts = new CharSequence[bargainInfos.size()];
				for (int i = 0; i < bargainInfos.size(); i++) {
					// Levels A, B, C become labels C, B, A, so the last level sits at the slider's
					// left end.
					texts[bargainInfos.size() - i - 1] = bargainInfos.get(i).getBargain_price();
				}
				// Shows the first level's tip to match the slider's starting position of 100.
				tipsView.setText(bargainInfos.get(0).getBargain_tips());
				priceSeekBar.setTextArray(texts);
			}
		});
	}
}
