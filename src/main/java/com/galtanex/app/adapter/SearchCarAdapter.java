/*
 * Binds car search results into list rows. Depending on the price mode, a row shows either the
 * owner-price trio or the down-payment and full-payment pair. getView reuses rows through a view
 * holder stored in the row tag and fills text and image from the bean at that position. It also
 * attaches a click listener that dispatches the car's action string through JsBridgeHandler.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.SearchCarBean;
import com.galtanex.app.util.ImageLoader;
import com.galtanex.app.ui.LabelView;

import java.util.List;

public class SearchCarAdapter extends BaseAdapter {
	private Context context;
	private List<SearchCarBean.CarListBean> carList;
	/**
	 * 1 selects the owner-price texts; any other value selects the payment texts.
	 */
	private int priceMode = 1;

	ImageLoader imageLoader;

	public SearchCarAdapter(Context context, List<SearchCarBean.CarListBean> carList) {
		this.context = context;
		this.carList = carList;
		imageLoader = new ImageLoader(context);
	}

	public void setPriceMode(int priceMode){
		// Only stored here; rows already on screen keep their old text until the adapter next
		// binds them.
		this.priceMode = priceMode;
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchCarBean.CarListBean car = carList.get(position);
		SearchCarViewHolder vh;
		if (convertView != null) {
			vh = (SearchCarViewHolder) convertView.getTag();
		} else {
			// First use of a row: inflate it and cache its child views, including the
			// strike-through paint on the third price, which recycled rows keep.
			convertView = View.inflate(context, R.layout.item_home, null);
			vh = new SearchCarViewHolder();
			vh.picView = (ImageView) convertView.findViewById(R.id.iv_car);
			vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			vh.descView = (TextView) convertView.findViewById(R.id.tv_des);
			vh.ownerPriceView = (TextView) convertView
					.findViewById(R.id.tv_price1);
			vh.newCarPriceView = (TextView) convertView
					.findViewById(R.id.tv_price2);
			vh.oldPriceView = (TextView) convertView.findViewById(R.id.tv_price3);
			vh.oldPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中间加横线
			vh.oldPriceView.getPaint().setAntiAlias(true); // 去除锯齿
			vh.labelView = (LabelView) convertView.findViewById(R.id.labelView);
			convertView.setTag(vh);
		}

		imageLoader.displayImage(vh.picView, car.getPic_path()); // 显示图片
		vh.titleView.setText(car.getTitle());
		vh.descView.setText(car.getLicense_str());
		if(priceMode == 1) { // 车主价
			vh.ownerPriceView.setText(car.getOwner_price_str());
			vh.newCarPriceView.setText(car.getNew_car_str());
			vh.oldPriceView.setText(car.getNew_car_price_str());
		}else{
			vh.ownerPriceView.setText(car.getDown_payment_str());
			vh.newCarPriceView.setText(car.getFull_payment_str());
			// Cleared rather than left alone, because a recycled row may still hold struck-through
			// text from the other mode.
			vh.oldPriceView.setText("");
		}
		Log.w("dddd", position + "");
		// Replaced on every bind so a recycled row dispatches the action of the car it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsBridgeHandler jsBridgeHandler = new JsBridgeHandler();
				jsBridgeHandler.dispatch(context, car.getAction(), null);
			}
		});
		vh.labelView.setData(car.getLabel_list());
		return convertView;
	}

	static class SearchCarViewHolder {
		ImageView picView;
		TextView titleView;
		TextView descView;
		TextView ownerPriceView;
		TextView newCarPriceView;
		TextView oldPriceView;
		LabelView labelView;
	}

}
