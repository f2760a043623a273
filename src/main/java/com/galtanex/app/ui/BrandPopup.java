/*
 * Builds and immediately shows a full-screen, focusable PopupWindow that lists one brand's child
 * models under a header row for the brand itself, and reports the pick through the abstract
 * onBrandSelected. The constructor does all the work: it fills childList from the brand, wires the
 * ListView to the inner BrandAdapter, shows the window below the anchor and attaches the click
 * handlers. Picking an entry does not close the window in this class.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.entity.CarBrandBean.ClassifyListBean.TabListBean;
import com.galtanex.app.entity.CarBrandBean.ClassifyListBean.TabListBean.ChildBean;
import com.galtanex.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BrandPopup {
	/**
	 * Copy of the brand's children taken in the constructor; both the adapter and the item click
	 * handler index into it.
	 */
	private List<ChildBean> childList = new ArrayList<ChildBean>();
	private Context context;
	private ImageLoader imageLoader;

	public abstract void onBrandSelected(String typeId, String typeName, String brandId, String brandName);

	public BrandPopup(View anchor, Context context, final TabListBean brand) {
		this.context = context;
		imageLoader = new ImageLoader(context);
		View parent = View.inflate(context, R.layout.pw_brandchild, null);
		View header = View.inflate(context, R.layout.item_brandchild_head, null);
		ImageView iv = (ImageView) header.findViewById(R.id.iv_brand);
		TextView tv = (TextView) header.findViewById(R.id.tv_brand_all);
		imageLoader.displayImage(iv,brand.getAndroid_pic_path());
		TextView tv_brand = (TextView) header.findViewById(R.id.tv_brand);
		tv_brand.setText(brand.getCar_name());
		childList.addAll(brand.getChild());
		ListView lv = (ListView) parent.findViewById(R.id.lv);
		// The header is added as not selectable, so it takes list position 0 and child rows start
		// at position 1.
		lv.addHeaderView(header, null, false);
		lv.setHeaderDividersEnabled(false);
		lv.setAdapter(new BrandAdapter());
		final PopupWindow popup = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.AnimationRightFade);
		popup.showAsDropDown(anchor, 0, 0);
		// Tapping the blank view in the layout closes the popup.
		parent.findViewById(R.id.view_blank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the header's all entry reports the brand with an empty child id and
				// name.
				onBrandSelected(brand.getId(), brand.getCar_name(), "", "");
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 undoes the header offset: tapping the first child row (position 1)
				// reports childList.get(0).
				onBrandSelected(brand.getId(), brand.getCar_name(), childList.get(position - 1).getId(), childList.get(position - 1).getCar_name());
			}
		});
	}

	static class ViewHolder {
		ImageView carImage;
		TextView nameText, countText;
	}

	class BrandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return childList.size();
		}

		/**
		 * getItem and getItemId return placeholders; getView reads row data from childList
		 * directly.
		 */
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
			ViewHolder holder;
			// Rows are recycled through the ViewHolder kept as the view tag, so findViewById runs
			// only when a new row is inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_brandchild, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.carImage = (ImageView) convertView.findViewById(R.id.iv_car);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(childList.get(position).getCar_name());
			imageLoader.displayImage(holder.carImage,childList.get(position).getAndroid_pic_path());
			return convertView;
		}
	}
}
