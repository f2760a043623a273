/*
 * Lists tags as selectable chips and reports taps to a subclass. In single-select mode it reports
 * one chosen tag; in multi-select mode it reports a map covering every tag. Each tag's selection
 * flag is kept on the bean in the shared list. After each tap the adapter redraws, so background,
 * text state and arrow icon follow those flags.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.entity.TagBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class TagAdapter extends BaseAdapter {
	private Context context;
	private List<TagBean> tags;
	private boolean multiSelect;
	
	public TagAdapter(Context context, List<TagBean> tags,boolean multiSelect) {
		this.context = context;
		this.tags = tags;
		this.multiSelect = multiSelect;
	}
	
	@Override
	public int getCount() {
		return tags.size();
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
		final TagBean bean = tags.get(position);
		// A new row is inflated on every call; convertView is not reused.
		convertView = View.inflate(context, R.layout.item_tag, null);
		ImageView iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		tv_tag.setText(bean.getTagName());
		
		if(bean.isSelect()){
			tv_tag.setSelected(true);
			iv_go.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.empty_ff9600_r2);
		}else{
			tv_tag.setSelected(false);
			iv_go.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.empty_eaeaea_r2);
		}
		// The bean rides on the row so the click handler can read it back from the tapped view.
		convertView.setTag(bean);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagBean t = (TagBean) v.getTag();
				if(multiSelect){
					if(t.isSelect()){
						t.setSelect(false);
					}else{
						t.setSelect(true);
					}
					// Insertion order follows the list. Every tag gets an entry: the bean itself
					// if selected, otherwise an empty TagBean. Two tags with the same key leave
					// only the later entry.
					HashMap<String, TagBean> selectionTagBeans = new LinkedHashMap<>();
					for (int i = 0; i < tags.size(); i++) {
						TagBean tagBean = tags.get(i);
						if(tagBean.isSelect()){
							selectionTagBeans.put(tagBean.getTag(),tagBean);
						}else{
							selectionTagBeans.put(tagBean.getTag(),new TagBean());
						}
					}
					onTagsChanged(selectionTagBeans);
				} else {
					// Tapping the selected tag clears it and reports an empty TagBean; tapping
					// another tag clears all the rest and reports the new one.
					if(t.isSelect()){
						t.setSelect(false);
						onTagSelected(new TagBean());
					}else{
						for (int i = 0; i < tags.size(); i++) {
							if(tags.get(i) != t){
								tags.get(i).setSelect(false);
							}else{
								t.setSelect(true);
								onTagSelected(t);
							}
						}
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
	
	/**
	 * A no-op by default and called only in multi-select mode, so subclasses override it when they
	 * need the map.
	 */
	public void onTagsChanged(HashMap<String, TagBean> selectionTagBeans){};
}
