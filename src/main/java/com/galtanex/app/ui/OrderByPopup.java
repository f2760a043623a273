/*
 * Sort-order picker shown in an AnchoredPopup: each TextView in the inflated layout is an option
 * whose tag carries its value, and a tap marks it selected, closes the popup and passes its text
 * and tag to the abstract onOrderSelected.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;

public abstract class OrderByPopup implements View.OnClickListener {

	Context context;
	AnchoredPopup popup;
	LinearLayout container;

	public OrderByPopup(Context context) {
		this.context = context;
		popup = new AnchoredPopup(createContent(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		popup.setFocusable(true);
		// 设置PopupWindow的背景图
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow的显示和隐藏动画
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private View createContent() {
		container = (LinearLayout) View.inflate(context, R.layout.pw_buycar_orderby, null);
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				child.setOnClickListener(this);
				// The option whose tag is the empty string starts out selected.
				if (child.getTag().equals("")) {
					child.setSelected(true);
				}
			}
		}
		return container;
	}

	public void show(View anchor, View parent) {
		popup.setOverlayColor(Color.parseColor("#80000000"));
		popup.setAnimStyle(-1);
		// reset drops the previous show's bounds before the anchor is measured, so the overlay
		// covers exactly the anchor view's rectangle.
		popup.reset();
		popup.setAnchor(anchor);
		popup.showAsDropDown(parent, 0, 0);
	}

	public abstract void onOrderSelected(String name, String value);

	@Override
	public void onClick(View v) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				// Every other option is deselected in the same pass, so exactly one option stays
				// selected.
				if (v == child) {
					child.setSelected(true);
					popup.dismiss();
					onOrderSelected(((TextView) child).getText().toString(), child.getTag().toString());
				} else {
					child.setSelected(false);
				}
			}
		}
	}
}
