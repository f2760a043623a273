/*
 * Shows a city picker that returns the chosen city's name and id to the caller through setResult.
 * loadCityList posts the device location, shows the detected city in a header row and flattens the
 * grouped city list into cities. Each group's first_tab is collected into the letter string for
 * SideIndexBar. The list stays hidden until data arrives, and touching a letter jumps to the first
 * city with that initial.
 */
package com.galtanex.app.activity;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.CityBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.SideIndexBar;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityListActivity extends BaseActivity {
	private ListView listView;
	private TextView locationView;
	private  CityAdapter adapter;
	private SideIndexBar sideIndexBar;
	/**
	 * A flat list across all groups; because of the header row, list position p maps to
	 * cities.get(p - 1).
	 */
	private List<CityBean.CityListBean.TabListBean> cities = new ArrayList<CityBean.CityListBean.TabListBean>();
	/**
	 * Always starts with "全", and each distinct group initial is appended after it.
	 */
	private String currentLetters = "全";
	private CityBean.LocationInfoBean locationInfo;
	private String locationId = "";
	private String locationCity = "";
	
   
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_city;
	}
	
	@Override
	protected void initContent() {
		super.initContent();
		setTitleText("城市列表");
		//初始化控件和相关设置
		listView = (ListView) findViewById(R.id.lv_city);
		adapter = new CityAdapter();
		listView.setAdapter(adapter);
		// Hidden until loadCityList has filled cities.
		listView.setVisibility(View.GONE);
		sideIndexBar = (SideIndexBar) findViewById(R.id.sideIndexBar);
		sideIndexBar.setLetters("");
		//初始化头部View
		LinearLayout headLayout = (LinearLayout) View.inflate(this, R.layout.item_city_header, null);
		locationView = (TextView) headLayout.findViewById(R.id.tv_location);
		locationView.setOnClickListener(this);
		//加入头部View
		listView.addHeaderView(headLayout,null,false);
		listView.setHeaderDividersEnabled(false);
		// 设置索引点击和选中监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//城市名称回传 跳转上一个界面
				Intent intent = new Intent();
				// position - 1 skips the header row.
				intent.putExtra("city", cities.get(position - 1).getCity_name());
				intent.putExtra("id", cities.get(position - 1).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		sideIndexBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter, int index) {
				int position = getPositionForLetter(letter);
				listView.setSelection(position);
			}
		});
		loadCityList(); 
	}
	
	private void loadCityList() {
		String url = ApiUrls.CITY_LIST;
		Map<String, String> params = RequestParams.getCommonParams();
		Location location = App.getLocation();
		// The location is sent as "longitude,latitude".
		params.put("location", location.getLongitude() + "," + location.getLatitude());
		ApiRequester.post(url, params, new ResponseCallback(this, null) {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				CityBean cityBean = JsonUtil.fromJson(data,CityBean.class);
				locationInfo = cityBean.getLocation_info();
				if(locationInfo != null) {
					locationCity = locationInfo.getCity_name();
					locationId = locationInfo.getId();
					locationView.setText(locationCity);
				}
				currentLetters = "全";
				List<CityBean.CityListBean> cityList = cityBean.getCity_list();
				// Cities are appended in server order, group by group; for example, groups A:[x,
				// y] and B:[z] give cities [x, y, z].
				for (int i = 0; i < cityList.size(); i++) {
					CityBean.CityListBean cityListBean = cityList.get(i);
					List<CityBean.CityListBean.TabListBean> tabListBeanList = cityListBean.getTab_list();
					for (int j = 0; j < tabListBeanList.size(); j++) {
						CityBean.CityListBean.TabListBean tabListBean = tabListBeanList.get(j);
						// Only the first city of each group shows its initial, which produces one
						// letter heading per group.
						if(j == 0) {
							tabListBean.setShowInitial(true);
						} else {
							tabListBean.setShowInitial(false);
						}
						cities.add(tabListBean);
					}
					String letter = cityListBean.getFirst_tab();
					// The substring check adds each initial once; for example, groups A, B, A give
					// the letter string "全AB".
					if(!currentLetters.contains(letter)) {
						currentLetters = currentLetters + letter; 
					}
				}
				sideIndexBar.setLetters(currentLetters);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null; the click handler reads cities directly instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its tagged holder, so findViewById runs only when a row is
			// first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(CityListActivity.this, R.layout.item_city, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.initialView = (TextView) convertView.findViewById(R.id.tv_initial);
				convertView.setTag(holder);
			}
			holder.nameView.setText(cities.get(position).getCity_name());
			holder.initialView.setText(cities.get(position).getFirst_tab());
			if(cities.get(position).isShowInitial()) {
				holder.initialView.setVisibility(View.VISIBLE);
			} else { 
				holder.initialView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * "全" returns 0, the header row. Any other letter returns the first matching index plus one
	 * for the header; for example, cities [A0, B1] and letter "B" give 2. If nothing matches, or
	 * cities is empty, the result is -1.
	 */
	public int getPositionForLetter(String letter) {
		int position = 0;
		for (int i = 0; i < cities.size(); i++) {
			String initial = cities.get(i).getFirst_tab();
			if(letter.equals("全")) {
				return position;
			} 
			if (initial.equals(letter)) {
				position = i;
				return position + 1;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView nameView;
		TextView initialView;
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
	   switch (v.getId()) {
	   case R.id.tv_location:
		   // The header click returns the detected city only after a location city has been
		   // received.
		   if(!TextUtils.isEmpty(locationCity)) {
			   Intent intentCity = new Intent();
			   intentCity.putExtra("city", locationCity);
			   intentCity.putExtra("id", locationId);
			   setResult(RESULT_OK, intentCity);
			   finish();
		   }
		break;

	}
	
	}
}
