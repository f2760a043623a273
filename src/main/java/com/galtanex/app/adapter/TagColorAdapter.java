/*
 * Shows colour tags as text with a colour swatch on the left. Selected tags also get an arrow icon
 * and a highlighted background. In single-select mode a tap keeps at most one tag selected and
 * reports it to the subclass; in multi-select mode a tap only flips that tag's flag. Flags live on
 * the beans in the shared list, and every tap ends with a redraw.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.entity.TagColorBean;

import java.util.List;

public abstract class TagColorAdapter extends BaseAdapter {
	private Context context;
	private List<TagColorBean> colorTags;
	private boolean multiSelect;
	
	public TagColorAdapter(Context context, List<TagColorBean> tags,boolean multiSelect) {
		this.context = context;
		this.colorTags = tags;
		this.multiSelect = multiSelect;
	}
	
	@Override
	public int getCount() {
		return colorTags.size();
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
		final TagColorBean bean = colorTags.get(position);
		// Inflated fresh on each call; convertView is not reused.
		convertView = View.inflate(context, R.layout.item_tag_color, null);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		ImageView iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
		tv_tag.setText(bean.getTagName());
		Drawable drawable = context.getResources().getDrawable(bean.getColorResId());
		// Bounds must be set before setCompoundDrawables, which draws at these bounds; here they
		// are the drawable's minimum size.
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		tv_tag.setCompoundDrawables(drawable, null, null, null);
		if(bean.isSelect()){
			tv_tag.setSelected(true);
			iv_go.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.empty_ff9600_r2);
		}else{
			tv_tag.setSelected(false);
			iv_go.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.empty_eaeaea_r2);
		}
		// Kept on the text view, the click target, so the handler reads back the bean it was bound
		// with.
		tv_tag.setTag(bean);
		tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagBean selectTagBean = (TagBean) v.getTag();
				// Multi-select flips only the tapped tag and calls no callback; the new state can
				// be seen only through the beans.
				if(multiSelect){
					if(selectTagBean.isSelect()){
						selectTagBean.setSelect(false);
					}else{
						selectTagBean.setSelect(true);
					}
				} else {
					// Tapping the current selection clears it and reports an empty TagBean;
					// tapping another tag clears all others and reports the tapped one.
					if(selectTagBean.isSelect()){
						selectTagBean.setSelect(false);
						onTagSelected(new TagBean());
					}else{
						for (int i = 0; i < colorTags.size(); i++) {
							if(colorTags.get(i) != selectTagBean){
								colorTags.get(i).setSelect(false);
							}else{
								selectTagBean.setSelect(true);
								onTagSelected(selectTagBean);
							}
						}
					}
				}
				// Redraw so backgrounds and arrows follow the changed flags.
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
