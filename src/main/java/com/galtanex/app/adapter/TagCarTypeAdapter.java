/*
 * Shows car-type tags as text with an icon above and keeps at most one selected. Each tap is
 * reported to a subclass through onTagSelected. Selection flags live on the beans in the shared
 * list, and every tap ends with a redraw.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.entity.TagCarBean;

import java.util.List;

public abstract class TagCarTypeAdapter extends BaseAdapter {
	private Context context;
	private List<TagCarBean> tagCars;
	
	public TagCarTypeAdapter(Context context, List<TagCarBean> tags,boolean multiSelect) {
		this.context = context;
		this.tagCars = tags;
	}
	
	@Override
	public int getCount() {
		return tagCars.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TagCarBean bean = tagCars.get(position);
		convertView = View.inflate(context, R.layout.item_tag_cartype, null);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		tv_tag.setText(bean.getTagName());
		Drawable drawable = context.getResources().getDrawable(bean.getImageResId());
		// Bounds must be set before setCompoundDrawables, which draws at these bounds; here they
		// are the drawable's minimum size.
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tv_tag.setCompoundDrawables(null, drawable, null, null);
		if(bean.isSelect()){
			tv_tag.setSelected(true);
		}else{
			tv_tag.setSelected(false);
		}
		// Stored on the text view, which is also the click target, so onClick reads the tapped
		// bean back.
		tv_tag.setTag(bean);
		tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagBean selectTagBean = (TagBean) v.getTag();
				// A second tap on the selected tag deselects it and reports an empty TagBean;
				// otherwise the tapped tag becomes the selection.
				if(selectTagBean.isSelect()){
					selectTagBean.setSelect(false);
					onTagSelected(new TagBean());
				}else{
					selectTagBean.setSelect(true);
					onTagSelected(selectTagBean);
				}
				// Clear every other tag afterwards so at most one stays selected.
				for (int i = 0; i < tagCars.size(); i++) {
					if(tagCars.get(i) != selectTagBean){
						tagCars.get(i).setSelect(false);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * tag选择回调
	 */
	public abstract void onTagSelected(TagBean t);
}
