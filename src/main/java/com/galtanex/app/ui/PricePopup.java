/*
 * Price filter shown in an AnchoredPopup, offering preset price tags in a grid and a free range on
 * a RangeSeekBar. A grid tap reports its tag after a short delay and closes the popup. Moving the
 * slider rebuilds selectedTag and enables the confirm button, which reports selectedTag under the
 * "price" key. The grid's tags are rebuilt from tagMap on every show.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.adapter.TagAdapter;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.util.TagUtils;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public abstract class PricePopup implements View.OnClickListener {

	Context context;
	AnchoredPopup popup;
	LinearLayout container;
	private GridView priceGrid;
	private TextView sureButton;
	private List<TagBean> tags;
	private TagAdapter priceAdapter;
	private HashMap<String, TagBean> tagMap;
	/**
	 * Range code sent with the tag, in the form b<start>-e<end>; empty means no limit.
	 */
	private String priceValue = "";
	private TagBean selectedTag = new TagBean();
	private DecimalFormat format = new DecimalFormat("0");
	RangeSeekBar priceSeekBar;

	public PricePopup(Context context, HashMap<String, TagBean> tagMap) {
		this.context = context;
		this.tagMap = tagMap;
		popup = new AnchoredPopup(createContent(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		popup.setFocusable(true);
		// 设置PopupWindow的背景图
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow的显示和隐藏动画
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private View createContent() {
		container = (LinearLayout) View.inflate(context, R.layout.pw_buycar_price, null);
		priceGrid = (GridView) container.findViewById(R.id.gv_price);
		sureButton = (TextView) container.findViewById(R.id.tv_price_sure);
		sureButton.setOnClickListener(this);
		priceSeekBar = (RangeSeekBar) container.findViewById(R.id.seekBar);
		priceSeekBar.setValue(0, 100);
		priceSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar view, float start, float end, boolean isFromUser) {
				// The float is cast before dividing, so halves are truncated: start 10.7 gives 5
				// and end 59.3 gives 29 + 1 = 30, so priceValue is b5-e30 and the text reads
				// 5-30万.
				int startPrice = (int) start / 2;
				int endPrice = (int) end / 2 + 1;
				priceValue = "b" + startPrice + "-e" + endPrice;
				String priceDescription = "";
				// An endPrice of 51 is treated as no upper bound and a startPrice of 0 (start
				// below 2) as no lower bound; when both hold, the else branch marks the range
				// unlimited.
				if (startPrice > 0 && endPrice < 51) {
					priceDescription = (startPrice <= 1 ? 1 : startPrice) + "-" + endPrice + "万";
				} else if (startPrice > 0 && endPrice == 51) {
					priceDescription = startPrice + "万以上";
				} else if (startPrice == 0 && endPrice < 51) {
					priceDescription = endPrice + "万以下";
				} else {
					priceDescription = "不限";
					priceValue = "";
					selectedTag = new TagBean();
				}
				priceSeekBar.setLeftProgressDescription(priceDescription);
				priceSeekBar.setRightProgressDescription(priceDescription);
				// A bounded range updates the current selectedTag in place; an unlimited one
				// replaces it with an empty TagBean.
				if (!TextUtils.isEmpty(priceValue)) {
					selectedTag.setTagName(priceDescription);
					selectedTag.setTagValue(priceValue);
				} else {
					selectedTag = new TagBean();
				}
				sureButton.setEnabled(true);
			}
		});
		return container;
	}

	public void show(View anchor, View parent) {
		popup.setOverlayColor(Color.parseColor("#80000000"));
		popup.setAnimStyle(-1);
		popup.reset();
		popup.setAnchor(anchor);
		popup.showAsDropDown(parent, 0, 0);
		tags = TagUtils.buildTagList(context, tagMap, "price", R.array.array_price, R.array.array_price_tag);
		priceAdapter = new TagAdapter(context, tags, false) {
			@Override
			public void onTagSelected(final TagBean tag) {
				// The callback and the dismiss run 200 ms after the tap, posted on the grid view.
				priceGrid.postDelayed(new Runnable() {
					@Override
					public void run() {
						onPriceSelected(tag);
						popup.dismiss();
					}
				}, 200);
			}
		};
		priceGrid.setAdapter(priceAdapter);
		if (tagMap != null && tagMap.get("price") != null) {
			String oldTag = tagMap.get("price").getTagValue();
			// A stored price value of at most two characters resets the slider to its full range
			// and disables confirm until the slider moves.
			if (oldTag.length() <= 2) {
				priceSeekBar.setValue(0, 100);
				sureButton.setEnabled(false);
			}
		}
	}

	public abstract void onPriceSelected(TagBean tag);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_price_sure:
				// The "price" key is set only here; when the range is unlimited, the reported tag
				// carries just this key.
				selectedTag.setTag("price");
				onPriceSelected(selectedTag);
				popup.dismiss();
				break;
		}
	}
}
