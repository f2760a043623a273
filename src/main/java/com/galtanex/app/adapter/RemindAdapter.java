/*
 * Binds reminder entries into list rows. In selection mode the user can tick rows, and the tally
 * is reported to the hosting screen. getView reuses rows through a view holder kept in the row
 * tag, fills that holder from the bean at that position, and attaches a fresh click listener that
 * captures that bean. Checked state lives on the beans in the shared list, so it survives row
 * recycling.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.UserRemindActivity;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.RemindBean;
import com.galtanex.app.util.ImageLoader;
import com.galtanex.app.ui.LabelView;

import java.util.List;

public class RemindAdapter extends BaseAdapter {
	private Context context;
	private List<RemindBean.RemindListBean> remindList;

	ImageLoader imageLoader;
	/**
	 * Set by setSelectMode; it decides whether the check icon shows and whether a tap toggles
	 * selection or opens the entry's action.
	 */
	private boolean selectMode = false;
	
	public RemindAdapter(Context context, List<RemindBean.RemindListBean> remindList) {
		this.context = context;
		this.remindList = remindList;
		imageLoader = new ImageLoader(context);
	}
	
	public void setSelectMode(boolean selectMode){
		this.selectMode = selectMode;
		// Redraw all rows so the check icons appear or hide at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return remindList.size();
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
		final RemindBean.RemindListBean remind = remindList.get(position);
		RemindViewHolder vh;
		if (convertView != null) {
			// Recycled row: its holder was stored in the tag when the row was first inflated.
			vh = (RemindViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_user_appointment,
					null);
			vh = new RemindViewHolder();
			vh.picView = (ImageView) convertView.findViewById(R.id.iv_car);
			vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			vh.descView = (TextView) convertView.findViewById(R.id.tv_des);
			vh.ownerPriceView = (TextView) convertView
					.findViewById(R.id.tv_price1);
			vh.newCarPriceView = (TextView) convertView
					.findViewById(R.id.tv_price2);
			vh.oldPriceView = (TextView) convertView.findViewById(R.id.tv_price3);
			// The strike-through flag is set only when a row is inflated; recycled rows keep their
			// paint, so it need not be reapplied on each bind.
			vh.oldPriceView.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中间加横线
			vh.oldPriceView.getPaint().setAntiAlias(true); // 去除锯齿
			vh.checkedView = (ImageView) convertView
					.findViewById(R.id.iv_checked);
			vh.labelView = (LabelView) convertView.findViewById(R.id.labelView);
			convertView.setTag(vh);
		}

		imageLoader.displayImage(vh.picView, remind.getPic_path()); // 显示图片
		vh.titleView.setText(remind.getTitle());
		vh.descView.setText(remind.getLicense_str());
		vh.ownerPriceView.setText(remind.getOwner_price_str());
		vh.newCarPriceView.setText(remind.getNew_car_str());
		vh.oldPriceView.setText(remind.getNew_car_price_str());
		

		// A new listener on every bind, so a recycled row acts on the bean it now shows and not on
		// an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection mode needs the context to be a UserRemindActivity, because the result
				// is passed back through a cast.
				if(selectMode){ // 如果是选择模式
					remind.setChecked(!remind.isChecked());
					v.setSelected(remind.isChecked());
					// Recount over the whole list, not just this row, so the tally stays correct
					// however many taps came before.
					int count = 0; // 选中车的数目
					String carIds = "";
					for(int i=0; i<remindList.size(); i++){
						if(remindList.get(i).isChecked()){
							count++;
							carIds += remindList.get(i).getCar_id() + ",";
						}
					}
					// Drop the trailing comma: with ids 12 and 7 checked, "12,7," becomes "12,7"
					// and count is 2. With nothing checked the string stays empty and count is 0.
					if(carIds.contains(",")){ // 是否需要截取
						carIds = carIds.substring(0, carIds.length() - 1);
					}
					// 选中数目和车id拼串返回
					((UserRemindActivity)context).updateSelection(count,carIds);
				}else{
					JsBridgeHandler jsBridgeHandler = new JsBridgeHandler();
					jsBridgeHandler.dispatch(context,remind.getAction(),null);
				}
			}
		});
		// 处理选中
		if(selectMode){
			// Reset on every bind because rows are recycled: the icon is hidden outside selection
			// mode and otherwise mirrors the bean's checked flag.
			vh.checkedView.setVisibility(View.VISIBLE);
			vh.checkedView.setSelected(remind.isChecked());
		}else{
			vh.checkedView.setVisibility(View.GONE);
		}
		
		vh.labelView.setData(remind.getLabel_list());
		
		return convertView;
	}

	
	static class RemindViewHolder {
		ImageView picView;
		TextView titleView;
		TextView descView;
		TextView ownerPriceView;
		TextView newCarPriceView;
		TextView oldPriceView;
		ImageView checkedView;
		LabelView labelView;
	}

}
