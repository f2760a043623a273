/*
 * Brand picker that returns the chosen brand and series to its caller as two TagBean extras. Brand
 * data comes only from cached JSON. loadBrands flattens the letter groups into one list, builds
 * the side index letters, and fills the lists behind both the hot-brand grid (a list header) and
 * the brand list. Tapping a hot or listed brand opens BrandPopup, whose selection finishes with
 * that result; the "all" entry finishes with empty values. Touching a side index letter scrolls
 * the list to the position from getLetterPosition.
 */
package com.galtanex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.entity.CarBrandBean;
import com.galtanex.app.entity.CarBrandBean.ClassifyListBean;
import com.galtanex.app.entity.CarBrandBean.ClassifyListBean.TabListBean;
import com.galtanex.app.entity.CarBrandBean.HotBrandListBean;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.ui.BrandPopup;
import com.galtanex.app.ui.SideIndexBar;
import com.galtanex.app.util.CacheUtil;
import com.galtanex.app.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CarBrandActivity extends BaseActivity {


	private SideIndexBar sideIndexBar;
	/**
	 * Starts with two fixed marks that jump to the top; loadBrands appends each group's letter
	 * after them.
	 */
	private String indexLetters = "热※";
	private ListView brandListView;
	private GridView hotGridView;
	private List<HotBrandListBean> hotBrands = new ArrayList<HotBrandListBean>();
	private List<TabListBean> brands = new ArrayList<TabListBean>();
	private BrandAdapter brandAdapter;
	private HotBrandAdapter hotAdapter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_carbrand;
	}

	@Override
	protected void initContent() {
		super.initContent();
		setTitleText("选择品牌");
		brandListView = (ListView) findViewById(R.id.lv_brand);
		sideIndexBar = (SideIndexBar) findViewById(R.id.sideIndexBar);

		LinearLayout hotView = (LinearLayout) View.inflate(this, R.layout.item_car_brand_header, null);
		hotGridView = (GridView) hotView.findViewById(R.id.gv_hot);
		hotView.findViewById(R.id.tv_brand_all).setOnClickListener(this);
		// Added before setAdapter, which older platform versions require. Passing false keeps the
		// header from being selectable.
		brandListView.addHeaderView(hotView, null, false);
		brandListView.setHeaderDividersEnabled(false);
		hotAdapter = new HotBrandAdapter();
		brandAdapter = new BrandAdapter();
		hotGridView.setAdapter(hotAdapter);
		brandListView.setAdapter(brandAdapter);

		sideIndexBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter, int index) {
				int position = getLetterPosition(letter);
				brandListView.setSelection(position);
			}
		});

		hotGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The hot entry is matched to the full brand list by id so that the popup gets the
				// entry carrying its series; if no id matches, the tap does nothing.
				for (int i = 0; i < brands.size(); i++) {
					if (hotBrands.get(position).getId().equals(brands.get(i).getId())) {
						showSeriesDialog(brands.get(i));
						break;
					}
				}
			}
		});

		brandListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the hot brand header
				showSeriesDialog(brands.get(position - 1));
			}
		});

		loadBrands();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_brand_all:
			// Both tags are returned with empty ids and names.
			finishWithResult("", "", "", "");
			break;
		default:
			break;
		}
	}

	private void showSeriesDialog(TabListBean brand) {
		new BrandPopup(getContentView(), this, brand) {
			@Override
			public void onBrandSelected(String brandId, String brandName, String seriesId, String seriesName) {
				// The popup reports the choice here and the screen finishes with it.
				finishWithResult(brandId, brandName, seriesId, seriesName);
			}
		};
	}

	private void finishWithResult(String brandId, String brandName, String seriesId, String seriesName) {
		Intent intent = new Intent();
		// Both tags are always set, even when empty, and each tag's key matches its extra key.
		TagBean brandTag = new TagBean();
		brandTag.setTag("brand_id");
		brandTag.setTagValue(brandId);
		brandTag.setTagName(brandName);
		TagBean seriesTag = new TagBean();
		seriesTag.setTag("series_id");
		seriesTag.setTagValue(seriesId);
		seriesTag.setTagName(seriesName);
		intent.putExtra("brand_id", brandTag);
		intent.putExtra("series_id", seriesTag);
		// The result is set before finish so that the caller receives it.
		setResult(RESULT_OK, intent);
		finish();
	}

	class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brands.size();
		}

		/**
		 * Click listeners work from the position into the lists, so neither getItem nor getItemId
		 * is used.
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
			// Recycled rows keep their holder; the initial's visibility is set on both branches
			// below so a reused row drops the state of the row it showed before.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(CarBrandActivity.this, R.layout.item_car_brand, null);
				holder = new ViewHolder();
				holder.tvInitial = (TextView) convertView.findViewById(R.id.tv_initial);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivCar = (ImageView) convertView.findViewById(R.id.iv_car);
				convertView.setTag(holder);
			}
			if (brands.get(position).isShowInitial()) {
				holder.tvInitial.setText(brands.get(position).getFirst_tab());
				holder.tvInitial.setVisibility(View.VISIBLE);
			} else {
				holder.tvInitial.setVisibility(View.GONE);
			}
			holder.tvName.setText(brands.get(position).getCar_name());
			ImageLoader.getInstance().displayImage(brands.get(position).getAndroid_pic_path(), holder.ivCar);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView tvInitial, tvName;
		ImageView ivCar;
	}

	private void loadBrands() {
		// When the cache is empty the lists stay empty; there is no network fallback here.
		String brandJson = CacheUtil.getString("carbrand", "data");
		Log.w("dddddd", brandJson.length() + "");
		if (!TextUtils.isEmpty(brandJson)) {
			CarBrandBean carBrandBean = JsonUtil.fromJson(brandJson, CarBrandBean.class);
			hotBrands.addAll(carBrandBean.getHot_brand_list());
			for (int s = 0; s < carBrandBean.getClassify_list().size(); s++) {
				ClassifyListBean classifyListBean = carBrandBean.getClassify_list().get(s);
				for (int i = 0; i < classifyListBean.getTab_list().size(); i++) {
					TabListBean listBean = classifyListBean.getTab_list().get(i);
					// only the first brand of each letter group shows its initial
					if (i == 0) {
						listBean.setShowInitial(true);
					} else {
						listBean.setShowInitial(false);
					}
					brands.add(listBean);
				}
				// Appends each group letter once. For example, groups A, B, A give "热※AB".
				if (!indexLetters.contains(classifyListBean.getFirst_tab())) {
					indexLetters += classifyListBean.getFirst_tab();
				}
			}
			// Applied after the lists are built, so the index and the rows match.
			sideIndexBar.setLetters(indexLetters);
			brandAdapter.notifyDataSetChanged();
			hotAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the list position (counting the header) of the first brand with the given letter,
	 * 0 for the hot entries, or -1 if there is none.
	 */
	public int getLetterPosition(String letter) {
		int position = 0;
		for (int i = 0; i < brands.size(); i++) {
			String initial = brands.get(i).getFirst_tab();
			// The fixed marks return 0 only when brands is non-empty; with no brands the loop
			// never runs and -1 is returned.
			if (letter.equals("热") || letter.equals("※")) {
				return position;
			} else if (initial.equals(letter)) {
				// The + 1 steps past the header. If the first "B" brand is at index 3, the list
				// position is 4.
				position = i + 1;
				return position;
			}
		}
		position = -1;
		return position;
	}

	class HotBrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotBrands.size();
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
			// A fresh view is inflated for every cell; nothing is recycled.
			View view = View.inflate(CarBrandActivity.this, R.layout.item_car_brand_hot, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_car);
			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			tv.setText(hotBrands.get(position).getCar_name());
			ImageLoader.getInstance().displayImage(hotBrands.get(position).getAndroid_pic_path(), imageView);
			return view;
		}

	}

}
