/*
 * Shows a pageable, filterable car search list. Filter choices live in tagMap as TagBean entries
 * keyed by parameter name. Tag clicks, clear, the price and order popups and results from the
 * brand, search and filter screens all reset page to 1 and call loadCars; restoreFilters only
 * writes tagMap. loadCars redraws the removable tag chips through renderTags, then posts every
 * filter plus order_by and page. Its callback replaces or extends the shared cars list, advances
 * page and refreshes the active adapter. The list and grid adapters wrap that same list, and
 * scrolling slides the bottom bar away or back through animateBottomBar.
 */
package com.galtanex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.adapter.CarGridAdapter;
import com.galtanex.app.adapter.SearchCarAdapter;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.CarBrandActivity;
import com.galtanex.app.activity.FilterActivity;
import com.galtanex.app.activity.SearchActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.util.ToastUtils;
import com.galtanex.app.util.UiUtils;
import com.galtanex.app.entity.City;
import com.galtanex.app.entity.SearchCarBean;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.ui.OrderByPopup;
import com.galtanex.app.ui.PricePopup;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuyCarFragment extends BaseFragment {
    TextView cityText;
    EditText searchEdit;
    PullToRefreshListView carList;
    LinearLayout tabLayout;
    LinearLayout tagsLayout;
    TextView orderByText;
    BaseAdapter currentAdapter;
    SearchCarAdapter carListAdapter;
    CarGridAdapter carGridAdapter;
    PricePopup pricePopup;
    OrderByPopup orderPopup;
    private TextView priceAllText;
    private TextView priceThreeText;
    private LinearLayout bottomLayout;
    private ImageButton listStyleButton;
    private String cityName;

    /**
     * Callers set page before calling: 1 for a fresh search, or left unchanged for the next page.
     * Resetting hasMoreData here lets pull-up fetch again after an earlier request reached the
     * last page.
     */
    private void loadCars() {
        carList.setHasMoreData(true);
        renderTags(tagsLayout);

        String url = ApiUrls.SEARCH_CAR_URL;
        Map<String, String> params = RequestParams.getCommonParams();
        // Each filter is read through tagMap.get, which never returns null, so a filter with no
        // entry still sends a parameter, taken from an empty TagBean.
        params.put("keyword", tagMap.get("keyword").getTagValue());
        params.put("city_id", cityId);
        params.put("brand_id", tagMap.get("brand_id").getTagValue());
        params.put("series_id", tagMap.get("series_id").getTagValue());
        params.put("price", tagMap.get("price").getTagValue());
        params.put("coty", tagMap.get("coty").getTagValue());
        params.put("model", tagMap.get("model").getTagValue());
        params.put("seat", tagMap.get("seat").getTagValue());
        params.put("mileage", tagMap.get("mileage").getTagValue());
        params.put("gearbox", tagMap.get("gearbox").getTagValue());
        params.put("displacement", tagMap.get("displacement").getTagValue());
        params.put("emission_standard", tagMap.get("emission_standard").getTagValue());
        params.put("fuel_type", tagMap.get("fuel_type").getTagValue());
        params.put("colour", tagMap.get("colour").getTagValue());
        params.put("country", tagMap.get("country").getTagValue());
        params.put("location", tagMap.get("location").getTagValue());
        params.put("worth", tagMap.get("worth").getTagValue());
        params.put("sell", tagMap.get("sell").getTagValue());
        // The request parameter is "new" but the map key is "newx", so this filter must be stored
        // under "newx" to reach the request.
        params.put("new", tagMap.get("newx").getTagValue());
        params.put("practice", tagMap.get("practice").getTagValue());
        params.put("nice", tagMap.get("nice").getTagValue());
        params.put("transfer", tagMap.get("transfer").getTagValue());
        params.put("order_by", orderBy);
        // page is the next page to request. onSuccess increments it after every response, so after
        // page 1 loads it becomes 2 and the next pull-up asks for page 2.
        params.put("page", page + "");
        params.put("page_size", pageSize);

        ResponseCallback callback = new ResponseCallback(null, null) {
            @Override
            public void onFailure() {
                super.onFailure();
                // Both indicators are stopped because the request may have come from either a
                // pull-down or a pull-up.
                carList.onPullDownRefreshComplete();
                carList.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                SearchCarBean result = JsonUtil.fromJson(data, SearchCarBean.class);
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    cars.clear();
                }
                // An empty first page means nothing matched, so a message and the no-data state
                // are shown. An empty later page marks the end, so pull-up stops offering more.
                // page still increments in both cases.
                if (result.getCar_list().size() == 0) {
                    if (page == 1) {
                        ToastUtils.showMessage("没有找到车辆信息");
                        carList.setNoData(true);
                    } else {
                        carList.setHasMoreData(false);
                    }
                }
                cars.addAll(result.getCar_list());
                page++;
                // Only the active adapter is notified. The other adapter shares cars and reads it
                // again when it is set on the list.
                currentAdapter.notifyDataSetChanged();
                carList.onPullDownRefreshComplete();
                carList.onPullUpRefreshComplete();

                // The row holding the price-mode switch is hidden while cars is empty, so the
                // switch appears only when there are results.
                if (cars.size() == 0) {
                    ((ViewGroup) (priceThreeText.getParent())).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) (priceThreeText.getParent())).setVisibility(View.VISIBLE);
                }
            }
        };
        ApiRequester.post(url, params, callback);
    }

    private String keyword = "";
    private String cityId = "";
    private String brandId = "";
    private String seriesId = "";
    private String priceRange = "";
    private String coty = "";
    private String model = "";
    private String seat = "";
    private String mileage = "";
    private String gearbox = "";
    private String displacement = "";
    private String emissionStandard = "";
    private String fuelType = "";
    private String colour = "";
    private String country = "";
    private String location = "";
    private String worth = "";
    private String sell = "";
    private String newCar = "";
    private String practice = "";
    private String nice = "";
    private String transfer = "";
    private String orderBy = "";
    private String pageSize = "10";
    /**
     * Insertion order decides the order in which chips are drawn. get is overridden so that a
     * missing key or a null value yields a fresh empty TagBean, and callers can chain getTagValue
     * or getTagName without null checks. That fallback bean is not stored in the map. Clearing a
     * single chip overwrites its entry with a new TagBean rather than removing the key.
     */
    private HashMap<String, TagBean> tagMap = new LinkedHashMap<String, TagBean>() {
        @Override
        public TagBean get(Object key) {
            return getTagOrEmpty(key);
        }

        public TagBean getTagOrEmpty(Object key) {
            if (containsKey(key) && super.get(key) != null) {
                return super.get(key);
            } else {
                return new TagBean();
            }
        }
    };
    private int page = 1;
    /**
     * Shared by carListAdapter and carGridAdapter. Only the loadCars success callback clears it or
     * adds to it.
     */
    List<SearchCarBean.CarListBean> cars = new ArrayList<>();

    /**
     * 渲染标签
     */
    private void renderTags(LinearLayout tagsLayout) {
        Log.w("size", "" + tagMap.size());
        tagsLayout.removeAllViews();
        // Chips are wrapped into horizontal rows. The usable width is the screen width minus 95dp.
        // Each chip is its text width plus 14dp padding on each side and 28dp tall, with a 10dp
        // gap between chips and above each row.
        int maxLineWidth = UiUtils.getScreenWidth() - UiUtils.dipToPx(getActivity(), 95.0f);

        int spaceWidth = UiUtils.dipToPx(getActivity(), 10.0f);
        int margin = spaceWidth;
        int padding = UiUtils.dipToPx(getActivity(), 14.0f);
        int itemHeight = UiUtils.dipToPx(getActivity(), 28.0f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout line = null;
        // non-zero once a tag has been placed
        int lastTagWidth = 0;
        int lineWidth = 0;
        int width = 0;
        Iterator<Map.Entry<String, TagBean>> iterator = tagMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TagBean> entry = iterator.next();
            String key = entry.getKey();
            TagBean data = entry.getValue();
            Log.w("ddddd", data + "____");
            // A chip whose name is null or empty is skipped and takes no space.
            final String tagName = tagMap.get(key).getTagName();
            if (tagName == null || tagName.length() == 0) {
                continue;
            }
            final TextView tagText = new TextView(getActivity());
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // The map key is stored as the view tag, so the click handler knows which filter to
            // clear.
            tagText.setTag(key);
            tagText.setTextColor(Color.GRAY);
            width = measureText(tagName, tagText.getPaint().getTextSize()) + padding * 2;

            // A new row starts for the first chip, or when the chip plus its gap would overflow.
            // For example, with 300px usable and 250px used, a 40px chip with a 10px gap gives
            // 300-250-40-10 = 0 and still fits, while a 41px chip starts a new row.
            if (lastTagWidth == 0) {
                line = new LinearLayout(getActivity());
                layoutParams.setMargins(0, spaceWidth, 0, 0);
                line.setLayoutParams(layoutParams);
                line.setGravity(Gravity.LEFT);
                line.setOrientation(LinearLayout.HORIZONTAL);
                tagsLayout.addView(line);
                lineWidth = 0;
            } else {
                if (maxLineWidth - lineWidth - width - margin < 0) {
                    line = new LinearLayout(getActivity());
                    layoutParams.setMargins(0, spaceWidth, 0, 0);
                    line.setLayoutParams(layoutParams);
                    line.setGravity(Gravity.LEFT);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    tagsLayout.addView(line);
                    lineWidth = 0;
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, itemHeight);
            tagText.setLayoutParams(params);
            tagText.setBackgroundResource(R.drawable.empty_efefef_r2);

            // Read only as a first-chip flag; it becomes non-zero once any chip is placed.
            lastTagWidth = width + margin;

            // The leading gap is added only after a row's first chip, so a row's width is its
            // chips plus one gap between each pair.
            if (lineWidth > 0) {
                params.setMargins(margin, 0, 0, 0);
                lineWidth += width + margin;
            } else {
                lineWidth += width;
            }

            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing a chip blanks that filter, redraws the chips and reloads from page
                    // 1; loadCars redraws the chips once more.
                    tagMap.put(v.getTag().toString(), new TagBean());
                    renderTags(tagsLayout);
                    page = 1;
                    loadCars();
                }
            });
            tagText.setText(tagName);
            tagText.setGravity(Gravity.CENTER);
            line.addView(tagText);
        }

        // The container around the chips is hidden when no row was added, that is, when no filter
        // has a name.
        if (tagsLayout.getChildCount() == 0) {
            ((View) tagsLayout.getParent()).setVisibility(View.GONE);
        } else {
            ((View) tagsLayout.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the pixel width of the text's bounding rectangle at the given size, measured with a
     * separate Paint.
     */
    private int measureText(String tag, float textSize) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTextSize(textSize);
        paint.getTextBounds(tag, 0, tag.length(), rect);
        return rect.width();
    }

    /**
     * 1 is the mode behind tv_price_all and 2 the mode behind tv_price_three. Both adapters
     * receive it through setPriceMode.
     */
    private int priceMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_car, null);
        orderByText = (TextView) findViewByIdAndListen(R.id.tv_orderby, true);
        findViewByIdAndListen(R.id.tv_car_brand, true);
        findViewByIdAndListen(R.id.tv_car_price, true);
        findViewByIdAndListen(R.id.tv_filter, true);
        listStyleButton = (ImageButton) findViewByIdAndListen(R.id.btn_list_style, true);
        priceAllText = (TextView) findViewByIdAndListen(R.id.tv_price_all, true);
        priceThreeText = (TextView) findViewByIdAndListen(R.id.tv_price_three, true);
        bottomLayout = (LinearLayout) findView(R.id.layout_bottom);

        cityText = (TextView) findView(R.id.tv_city);

        tagsLayout = (LinearLayout) findView(R.id.layout_tags);
        findViewByIdAndListen(R.id.tv_tag_clear, true);

        searchEdit = (EditText) findViewByIdAndListen(R.id.et_search, true);
        searchEdit.setText(keyword);

        carList = (PullToRefreshListView) findView(R.id.lv_car);
        tabLayout = (LinearLayout) findView(R.id.layout_tab);
        // The view can be created again for the same fragment instance. The adapters are built
        // only once, so the cars list and the chosen list or grid style carry over, and the style
        // icon below is set to match.
        if (currentAdapter == null) {
            carListAdapter = new SearchCarAdapter(getActivity(), cars);
            carGridAdapter = new CarGridAdapter(getActivity(), cars);
            currentAdapter = carListAdapter;
        }
        carList.setAdapter(currentAdapter);
        if (currentAdapter == carListAdapter) {
            listStyleButton.setImageResource(R.mipmap.icon_sort1);
        } else {
            listStyleButton.setImageResource(R.mipmap.icon_sort2);
        }
        carList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                // Pull-down resets to page 1; pull-up requests the next page.
                page = 1;
                loadCars();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadCars();
            }
        });

        carList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // The bottom bar hides after the list scrolls down more than 20dp past the last change
            // point, and returns after it scrolls back up by more than 20dp.
            int threshold = UiUtils.dipToPx(getActivity(), 20.0f);

            float lastOffset = 0f;
            float currentOffset;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }
                int firstVisiblePosition = view.getFirstVisiblePosition();
                int top = c.getTop();

                int itemHeight = c.getHeight();
                // The scroll offset is estimated as if every row had the height of the first
                // visible row. For example, row 3 with top at -40 and height 200 gives 40 + 600 =
                // 640. lastOffset moves only when the threshold is crossed, so small scrolls add
                // up until one direction exceeds 20dp.
                currentOffset = -top + firstVisiblePosition * itemHeight;
                if (currentOffset - lastOffset > threshold) {
                    animateBottomBar(0);
                    lastOffset = currentOffset;
                } else if (lastOffset - currentOffset > threshold) {
                    animateBottomBar(1);
                    lastOffset = currentOffset;
                }
            }
        });

        // The city is taken from App each time the view is created, and the first page is loaded
        // straight away.
        City city = App.getCity();
        cityId = city.getCityId();
        cityName = city.getCityName();
        cityText.setText(cityName);

        page = 1;
        loadCars();
        return rootView;
    }

    /**
     * 当前状态
     * 0，向下偏移
     * 1，回到原位
     */
    private int bottomBarState = -1;
    /**
     * Set to 70dp on the first call, because the conversion needs the activity.
     */
    private int slideOffset;
    private boolean animating = false;

    private void animateBottomBar(int toState) {
        if (slideOffset == 0) {
            slideOffset = UiUtils.dipToPx(getActivity(), 70.0f);
        }
        // A request that arrives while an animation is running is dropped, not queued. The state
        // checks below ignore a request for the current state. Because the state starts at -1, the
        // first request in either direction animates.
        if (animating) {
            return;
        }
        if (toState == 0 && bottomBarState != 0) {
            bottomBarState = 0;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, slideOffset);
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(animationListener);
            // fillAfter keeps the bar drawn at the end position. Only its drawing moves; its
            // layout position does not.
            translateAnimation.setFillAfter(true);
            bottomLayout.startAnimation(translateAnimation);
        } else if (toState == 1 && bottomBarState != 1) {
            bottomBarState = 1;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, slideOffset, 0);
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(animationListener);
            translateAnimation.setFillAfter(true);
            bottomLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * Shared by both slide animations. It sets and clears the animating flag that animateBottomBar
     * checks.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_search:
                // Request codes 5 (search), 2 (brand) and 4 (filter) are matched in
                // onActivityResult.
                startForResult(SearchActivity.class, 5);
                break;
            case R.id.tv_car_brand:
                startForResult(CarBrandActivity.class, 2);
                break;
            case R.id.btn_list_style:
                // Swapping adapters over the same cars list needs no reload.
                if (currentAdapter == carListAdapter) {
                    currentAdapter = carGridAdapter;
                    listStyleButton.setImageResource(R.mipmap.icon_sort2);
                    carList.setAdapter(currentAdapter);
                } else {
                    currentAdapter = carListAdapter;
                    carList.setAdapter(currentAdapter);
                    listStyleButton.setImageResource(R.mipmap.icon_sort1);
                }
                break;
            case R.id.tv_orderby:
                // The popup is created once and reused, and its selection reloads from page 1 with
                // the new order.
                if (orderPopup == null) {
                    orderPopup = new OrderByPopup(getActivity()) {
                        @Override
                        public void onOrderSelected(String orderName, String orderBy) {
                            orderByText.setText(orderName);
                            BuyCarFragment.this.orderBy = orderBy;
                            page = 1;
                            loadCars();
                        }
                    };
                }
                orderPopup.show(carList, tabLayout);
                break;
            case R.id.tv_car_price:
                if (pricePopup == null) {
                    pricePopup = new PricePopup(getActivity(), tagMap) {
                        @Override
                        public void onPriceSelected(TagBean data) {
                            tagMap.put("price", data);
                            page = 1;
                            loadCars();
                        }
                    };
                }
                pricePopup.show(carList, tabLayout);
                break;
            case R.id.tv_filter:
                // Hands tagMap to the filter screen under "keys". Its result comes back under the
                // same key with request code 4.
                startForResultWithExtra(FilterActivity.class, 4, tagMap, "keys");
                break;
            case R.id.tv_tag_clear:
                // Removes every filter, keyword and price included. loadCars then hides the chip
                // area through renderTags.
                tagMap.clear();
                page = 1;
                loadCars();
                break;
            case R.id.tv_price_all:
                // Acts only on an actual mode change. It updates both adapters, so a later list or
                // grid switch shows the same mode, then redraws the active one.
                if (priceMode == 2) {
                    priceAllText.setTextColor(Color.parseColor("#ff9600"));
                    priceThreeText.setTextColor(Color.parseColor("#666666"));

                    priceAllText.setBackgroundResource(R.drawable.empty_ff5c00_r12);
                    priceThreeText.setBackgroundResource(R.drawable.empty_efefef_r12);

                    priceMode = 1;
                    carListAdapter.setPriceMode(priceMode);
                    carGridAdapter.setPriceMode(priceMode);
                    currentAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_price_three:
                if (priceMode == 1) {
                    priceAllText.setTextColor(Color.parseColor("#666666"));
                    priceThreeText.setTextColor(Color.parseColor("#ff9600"));

                    priceAllText.setBackgroundResource(R.drawable.empty_efefef_r12);
                    priceThreeText.setBackgroundResource(R.drawable.empty_ff5c00_r12);

                    priceMode = 2;
                    carListAdapter.setPriceMode(priceMode);
                    carGridAdapter.setPriceMode(priceMode);
                    currentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads from page 1, including request codes not listed below. A cancelled
        // result changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b;
            switch (requestCode) {
                case 2:
                    b = data.getExtras();
                    // The brand screen returns both the brand and the series as TagBeans.
                    tagMap.put("brand_id", (TagBean) b.getSerializable("brand_id"));
                    tagMap.put("series_id", (TagBean) b.getSerializable("series_id"));
                    break;
                case 4:
                    b = data.getExtras();
                    // Replaces tagMap with the filter screen's map.
                    tagMap.clear();
                    tagMap.putAll(((HashMap<String, TagBean>) b.getSerializable("keys")));
                    break;
                case 5:
                    b = data.getExtras();
                    tagMap.put("keyword", (TagBean) b.getSerializable("keyword"));
                    break;
            }
            page = 1;
            loadCars();
        }
    }

    /**
     * 恢复筛选数据
     */
    public void restoreFilters(Intent data) {
        // Copies keyword, brand_id and price from the intent's extras into tagMap without loading.
        // The next loadCars call sends them. A null intent or null extras leave the filters
        // unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("keyword")) {
                    tagMap.put("keyword", (TagBean) bundle.getSerializable("keyword"));
                }
                if (bundle.containsKey("brand_id")) {
                    tagMap.put("brand_id", (TagBean) bundle.getSerializable("brand_id"));
                }
                if (bundle.containsKey("price")) {
                    tagMap.put("price", (TagBean) bundle.getSerializable("price"));
                }
            }
        }
    }
}
