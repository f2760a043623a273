/*
 * Builds the home page header: a banner carousel, a grid of hot brands laid out as a single row,
 * and fixed rows of price, keyword and service text views. Price, keyword and brand taps each wrap
 * the view's text or brand data in a TagBean, put it in an Intent and hand it to the hosting
 * MainActivity's dispatchIntent, so the view must sit inside a MainActivity. Service taps instead
 * open WebActivity with a URL, open SoldSettingActivity, or pass null to dispatchIntent. setItems
 * fills the shared brands list that the grid adapter reads, resizes the grid and refreshes it,
 * while setSlide and setOnSlideClickListener go straight to the banner.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.SoldSettingActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.entity.CarBrandBean;
import com.galtanex.app.entity.SlideListBean;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.util.ImageLoader;
import com.galtanex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends LinearLayout {

	public HomeHeaderView(Context context) {
		this(context, null);
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors chain here. Java runs the field initializers for the adapter and
	 * listeners right after super(), so they are already set when initViews attaches them.
	 */
	public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * The same context the view was built with; the second service case casts it to MainActivity.
	 */
	private Context context;
	private BannerView bannerView;
	private GridView gridView;

	/**
	 * Backing list read by gridAdapter and by gridItemClickListener; only setItems changes it.
	 */
	private List<CarBrandBean.HotBrandListBean> brands = new ArrayList<CarBrandBean.HotBrandListBean>();

	private void initViews(Context context) {
		this.context  = context;
		this.imageLoader = new ImageLoader(this.context);
		// Inflating with this as root attaches the layout's children to this LinearLayout, so
		// rootview is this view.
		View rootview = LayoutInflater.from(this.context).inflate(R.layout.view_home_page_header, this);

		bannerView =  (BannerView) rootview.findViewById(R.id.ViweHomePageHeader_mBannerView);
		gridView = (GridView) rootview.findViewById(R.id.gv_home_cars);
		bannerView.setViewType(BannerView.ViewType.Indicator);
		/*
		 * 初始化Views
		 */

		//图片适配器
		gridView.setAdapter(gridAdapter);


		//价格点击
		rootview.findViewById(R.id.tv_home_price1).setOnClickListener(priceClickListener);
		rootview.findViewById(R.id.tv_home_price2).setOnClickListener(priceClickListener);
		rootview.findViewById(R.id.tv_home_price3).setOnClickListener(priceClickListener);
		rootview.findViewById(R.id.tv_home_price4).setOnClickListener(priceClickListener);
		//热门关键字点击
		rootview.findViewById(R.id.tv_home_car1).setOnClickListener(keywordClickListener);
		rootview.findViewById(R.id.tv_home_car2).setOnClickListener(keywordClickListener);
		rootview.findViewById(R.id.tv_home_car3).setOnClickListener(keywordClickListener);
		rootview.findViewById(R.id.tv_home_car4).setOnClickListener(keywordClickListener);
		//服务与保障点击
		rootview.findViewById(R.id.tv_home_service1).setOnClickListener(serviceClickListener);
		rootview.findViewById(R.id.tv_home_service2).setOnClickListener(serviceClickListener);
		rootview.findViewById(R.id.tv_home_service3).setOnClickListener(serviceClickListener);
		rootview.findViewById(R.id.tv_home_service4).setOnClickListener(serviceClickListener);
	}

	private ImageLoader imageLoader;
	/**
	 * 设置热门品牌列表
	 * @param brandListBeans	品牌列表
	 */
	public void setItems(List<CarBrandBean.HotBrandListBean> brandListBeans){
		// The items are copied into brands, so later changes to the caller's list show only after
		// another setItems call. A null list throws at size().
		brands.clear();
		for (int i = 0; i < brandListBeans.size(); i++) {
			brands.add(brandListBeans.get(i));
		}
		int size = brands.size();

		// The grid width is one item width per brand. For example, if itemWidth comes to 114 px
		// and there are 6 brands, the grid is 684 px wide. An empty list gives a width of 0.
		int gridWidth = UiUtils.dipToPx(getContext(), 57.0F) * size;

		int itemWidth = UiUtils.dipToPx(getContext(), 57.0F); // item宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(UiUtils.dipToPx(getContext(), 0.0F)); // 间距
		// No stretching and zero spacing keep every column exactly itemWidth, so the columns fill
		// gridWidth with nothing left over.
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per brand puts every brand in one row.
		gridView.setNumColumns(size);

		// Redraws the cells from brands under the new layout.
		gridAdapter.notifyDataSetChanged();

	}

	/**
	 * The label text becomes the tag name and the view's tag becomes the value. Each price view
	 * must be a TextView with a non-null tag, or the cast or toString() throws.
	 */
	View.OnClickListener priceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			TagBean tag = new TagBean();
			tag.setTagName(((TextView)v).getText().toString());
			tag.setTagValue(v.getTag().toString());
			tag.setTag("price");
			intent.putExtra("price", tag);

			((MainActivity) getContext()).dispatchIntent(intent);
		}
	};

	/**
	 * The keyword text serves as both the name and the value of the tag.
	 */
	View.OnClickListener keywordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			TagBean tag = new TagBean();
			tag.setTag("keyword");
			tag.setTagName(((TextView)v).getText().toString());
			tag.setTagValue(((TextView)v).getText().toString());
			intent.putExtra("keyword", tag);

			((MainActivity) getContext()).dispatchIntent(intent);

		}
	};

	View.OnClickListener serviceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Service cases 1 and 3 open WebActivity with a URL extra, and case 4 opens
			// SoldSettingActivity; ids not listed do nothing.
			switch (v.getId()) {
				case R.id.tv_home_service1:
					Intent carSchool = new Intent(getContext(), WebActivity.class);
					carSchool.putExtra("url", ApiUrls.CAR_SCHOOL_URL);
					getContext().startActivity(carSchool);
					break;
				// Hands null instead of an Intent; what follows depends on
				// MainActivity.dispatchIntent.
				case R.id.tv_home_service2:

					((MainActivity) context).dispatchIntent(null);
					break;
				case R.id.tv_home_service3:
					Intent guarantee = new Intent(getContext(), WebActivity.class);
					guarantee.putExtra("url", ApiUrls.GUARANTEE_URL);
					getContext().startActivity(guarantee);
					break;
				case R.id.tv_home_service4:
					Intent intent = new Intent(getContext(), SoldSettingActivity.class);
					getContext().startActivity(intent);

					break;
			}
		}
	};
	/**
	 * 热门品牌点击事件
	 */
	//品牌点击回调接口
	public interface OnBrandClickListener{

		/**
		 * Receives the tapped brand and its index in brands.
		 */
		void onBrandSelected(CarBrandBean.HotBrandListBean brand, int position);
	}
	private OnBrandClickListener onBrandClickListener;

	/*图片点击回调*/
	private  AdapterView.OnItemClickListener gridItemClickListener  = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes brands directly, so it must match what the grid was built from.
			if(onBrandClickListener != null){
				CarBrandBean.HotBrandListBean brand = brands.get(position);
				onBrandClickListener.onBrandSelected(brand, position);
			}
		}
	};

	/*图片适配器*/
	private BaseAdapter gridAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The cell count follows whatever setItems last supplied.
			return brands.size();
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

			View view = View.inflate(getContext(), R.layout.item_home_cars, null);
			ImageView iv_car = (ImageView) view.findViewById(R.id.iv_car);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// Final so the click listener below captures this brand.
			final CarBrandBean.HotBrandListBean brand = brands.get(position);
			tv_name.setText(brand.getCar_name());
			imageLoader.displayImage(iv_car, brand.getAndroid_pic_path());
			view.setTag(brand);
			// Each cell handles its own tap, sending the brand id as the value and the brand name
			// under the key brand_id.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent();
					TagBean tag = new TagBean();
					tag.setTag("brand_id");
					tag.setTagValue(brand.getId());
					tag.setTagName(brand.getCar_name());
					intent.putExtra("brand_id", tag);

					((MainActivity) getContext()).dispatchIntent(intent);
				}
			});
			return view;
		}
	};

	/**
	 * 设置热门品牌监听
	 * @param onBrandClickListener
	 */
	public void setOnBrandClickListener(OnBrandClickListener onBrandClickListener){
		this.onBrandClickListener = onBrandClickListener;
	}

	/**
	 * 设置轮播图监听
	 */
	public void setOnSlideClickListener(BannerView.SlideClickListener listener){
		// Passed straight to the banner; the header keeps no copy.
		bannerView.setOnSlideClickListener(listener);
	}

	/**
	 * 设置轮播图
	 * @param slides
	 */
	public void setSlide(List<SlideListBean> slides){
		bannerView.setSlideList(slides);
	}

}
