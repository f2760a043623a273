/*
 * Builds the home screen: a pull-to-refresh list whose header shows banner slides and hot brands
 * and whose rows are recommendations. onCreateView wires views, listeners and callbacks, loads the
 * home page only when none is held yet, and always reloads car brands; both responses update the
 * header. Home responses go through handleHomeData from whichever of two callbacks loadHomePage
 * picks. A broadcast receiver, registered on view creation and unregistered in onDestroyView,
 * empties the hot brands. City choice and search results come back through onActivityResult.
 */
package com.galtanex.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.adapter.RecommendAdapter;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.CityListActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.SearchActivity;
import com.galtanex.app.util.CacheUtil;
import com.galtanex.app.util.UiUtils;
import com.galtanex.app.net.ContextHttpCallback;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.entity.CarBrandBean;
import com.galtanex.app.entity.City;
import com.galtanex.app.entity.HomePageBean;
import com.galtanex.app.entity.RecommendListBean;
import com.galtanex.app.entity.SlideListBean;
import com.galtanex.app.entity.SlideVo;
import com.galtanex.app.ui.BannerView;
import com.galtanex.app.ui.HomeHeaderView;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    public static int REQUEST_CODE = 10009;
    private List<CarBrandBean.HotBrandListBean> hotBrands = new ArrayList<>();

    /**
     * Action the hot-item receiver listens for; a broadcast with it empties the hot brands row.
     */
    public static String ACTION_CHANGE_HOT_ITEM_DATA = "CHANGE_HOT_ITEM_DATA";

    private RecommendAdapter recommendAdapter;
    private TextView locationText;
    private HomeHeaderView headerView;
    private PullToRefreshListView refreshLayout;
    private ListView listView;
    private TextView emptyView;

    private List<SlideListBean> slides = new ArrayList<>();
    private List<SlideVo> slideVos = new ArrayList<>();
    private List<RecommendListBean> recommends = new ArrayList<>();
    private HomePageBean homePage;
    private CarBrandBean carBrand;
    /**
     * These defaults are replaced from App.getCity in initViews.
     */
    private String cityId = "0";
    private String cityName = "全国";
    private ResponseCallback homeCallback;
    private ContextHttpCallback refreshCallback;

    /**
     * Two callbacks for the same home request, picked by the useCache flag. Only the refreshCallback
     * variant stops the refresh indicators on failure.
     */
    private void initCallbacks() {
        homeCallback = new ResponseCallback(getActivity(), null) {
            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                handleHomeData(data);
            }
        };
        refreshCallback = new ContextHttpCallback(getActivity()) {
            @Override
            public void onFailure() {
                super.onFailure();
                refreshLayout.onPullDownRefreshComplete();
                refreshLayout.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                handleHomeData(data);
            }
        };
    }

    private void clearHotBrands() {
        // Clears in place, so it empties whichever list hotBrands currently refers to; the
        // receiver then passes that list to the header again.
        hotBrands.clear();
    }


    private void initViews() {
        locationText = (TextView) findViewByIdAndListen(R.id.tv_home_location, true);
        City city = App.getCity();
        cityId = city.getCityId();
        cityName = city.getCityName();
        locationText.setText(cityName);

        findViewByIdAndListen(R.id.iv_home_search, true);
        headerView = new HomeHeaderView(getActivity());

        recommendAdapter = new RecommendAdapter(getActivity(), recommends);
        headerView.setItems(hotBrands);

        // The list and the empty view live inside the refreshable view. The header and footer are
        // added before setAdapter, which older ListView versions require.
        listView = (ListView) refreshLayout.getRefreshableView().findViewById(R.id.lv);
        emptyView = (TextView) refreshLayout.getRefreshableView().findViewById(R.id.tv_nodata);

        // 设置分隔线为透明
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // 设置item之间的间隔
        listView.setDividerHeight(UiUtils.dipToPx(getActivity(), 0.0f));
        listView.addHeaderView(headerView);
        LinearLayout footerView = (LinearLayout) View.inflate(getActivity(), R.layout.item_home_footer, null);
        listView.addFooterView(footerView);
        // Footer clicks go to this fragment's onClick.
        footerView.setOnClickListener(this);
        listView.setAdapter(recommendAdapter);
        emptyView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        /**
         * 下拉刷新监听
         */
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                // Pull-down passes false, so refreshCallback is used and the indicators also stop
                // on failure.
                loadHomePage(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
            }
        });

        /**
         * 首页轮播点击监听
         */
        headerView.setOnSlideClickListener(bannerClickListener);
    }

    /**
     * 轮播点击监听器
     */
    private BannerView.SlideClickListener bannerClickListener = new BannerView.SlideClickListener() {
        @Override
        public void onSlideClick(int position) {
            // position indexes slides as last set by a successful home response, and the slide's
            // action is handed to JsBridgeHandler.
            SlideListBean bean = slides.get(position);
            JsBridgeHandler handler = new JsBridgeHandler();
            handler.dispatch(getActivity(), bean.getAction(), null);
        }
    };


    /**
     * 加载首页数据
     */
    private void loadHomePage(boolean useCache) {
        // useCache only chooses the callback; it is not sent with the request.
        ApiRequester.post(ApiUrls.homePageUrl, RequestParams.forHomePage(cityId), useCache ? homeCallback : refreshCallback);
    }

    private void handleHomeData(String data) {
        homePage = JsonUtil.fromJson(data, HomePageBean.class);
        // An error code of "0" means success. Otherwise only the pull-down indicator stops and the
        // old data stays. slides is replaced by reference, while recommends is refilled in place
        // because the adapter holds that list.
        if (homePage == null || !"0".equals(homePage.getError_code())) {
            refreshLayout.onPullDownRefreshComplete();
        } else {
            slides = homePage.getSlide_list();
            recommends.clear();
            recommends.addAll(homePage.getRecommend_list());
            headerView.setSlide(slides);
            recommendAdapter.notifyDataSetChanged();
            refreshLayout.onPullDownRefreshComplete();
        }
    }

    /**
     * 加载车品牌信息
     */
    private void loadCarBrands(boolean useCache) {
        ApiRequester.post(ApiUrls.carBrandUrl, RequestParams.forCarBrands(cityId), new ContextHttpCallback(getActivity()) {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The raw response is saved through CacheUtil before it is parsed.
                CacheUtil.save("carbrand", data, "data");
                carBrand = JsonUtil.fromJson(data, CarBrandBean.class);
                // hotBrands now refers to the parsed list, not the one first given to the header
                // in initViews.
                hotBrands = carBrand.getHot_brand_list();
                headerView.setItems(hotBrands);
            }
        });
    }

    private BroadcastReceiver hotItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearHotBrands();
            headerView.setItems(hotBrands);
        }
    };

    public void registerChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_HOT_ITEM_DATA);
        getActivity().registerReceiver(hotItemReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, null);

        refreshLayout = (PullToRefreshListView) findView(R.id.FrgmentHome_mPullToTefreshLisView);

        // Registered every time the view is created and unregistered in onDestroyView(). The two calls must
        // stay paired.
        registerChangeReceiver();

        initViews();
        bindListeners();
        initCallbacks();

        // homePage is kept for the life of the fragment instance, so a recreated view skips this
        // request, and the slides from the last response are set again below.
        if (homePage == null) {
            loadHomePage(true);
        }
        /**
         * 加载车辆品牌信息
         */
        loadCarBrands(false);

        /**
         * 设置轮播项，如果轮播项数据不为空
         */
        if (slides != null && slides.size() > 0) {
            headerView.setSlide(slides);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerChangeReceiver in onCreateView.
        getActivity().unregisterReceiver(hotItemReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_home_location:
                startForResult(CityListActivity.class, 1);
                break;
            case R.id.iv_home_search:
                startForResult(SearchActivity.class, 2);
                break;
            case R.id.layout_more:
                ((MainActivity) getActivity()).dispatchIntent(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // 从搜索界面返回
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity) getActivity()).dispatchIntent(data);
                }
                break;
            case 1:
                // 从城市列表界面返回
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    // The new city is written to the "city" preferences with commit, which saves
                    // synchronously. The home data is not reloaded here.
                    cityName = b.getString("city");
                    cityId = b.getString("id");
                    locationText.setText(cityName);
                    SharedPreferences sp = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("id", cityId);
                    editor.putString("name", cityName);
                    editor.commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
