/*
 * Shows paged sold-car records filtered by the brand, series and license month passed in the
 * intent extras. The filter values appear as wrapped tags above a pull-to-refresh list. The page
 * field is the cursor shared by both refresh gestures and loadCars: pull-down sets it to 1 before
 * loading, pull-up loads its current value, and each successful response increments it. A
 * first-page response replaces carList, later pages append to it, and an empty later page marks
 * the list as having no more data. fillTags lays the tags into horizontal rows, starting a new row
 * when the next tag would not fit.
 */
package com.galtanex.app.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.adapter.SearchCarAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.SearchCarBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.ToastUtils;
import com.galtanex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成交记录列表
 */
public class SoldListActivity extends BaseActivity {

    private PullToRefreshListView listView;// 刷新列表
    SearchCarAdapter adapter;// 数据提供器
    /**
     * Next page to request. It starts at 1 and only moves forward on success, so a failed load is
     * retried with the same page.
     */
    private int page = 1;
    /**
     * The adapter holds this list instance, so it is cleared and filled in place rather than
     * replaced.
     */
    List<SearchCarBean.CarListBean> carList = new ArrayList<>();
    private LinearLayout tagsLayout;
    private String brandId;
    private String seriesId;
    private String licenseTime;
    private String brandName;
    private String seriesName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sold_list;
    }

    @Override
    protected void initContent() {
        super.initContent();
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        tagsLayout = (LinearLayout) findViewById(R.id.layout_tags);

        adapter = new SearchCarAdapter(this, carList);
        listView.setAdapter(adapter);
        setTitleText("成交记录");

        // 设置刷新事件监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                //刷新
                page = 1;
                loadCars(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadCars(false);
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            brandId = bundle.getString("brand_id");
            seriesId = bundle.getString("series_id");
            brandName = bundle.getString("brand_name");
            seriesName = bundle.getString("series_name");
            licenseTime = bundle.getString("license_time");
        }

        List<String> list = new ArrayList<>();
        // Names may be null when extras are missing; fillTags skips null or empty entries.
        list.add(brandName);
        list.add(seriesName);
        if (!TextUtils.isEmpty(licenseTime)) {
            // Expects year-month text split by '-'; the year gets 年 appended, and a month part of
            // 05 shows as 5月 while 12 shows as 12月.
            String[] time = licenseTime.split("-");
            list.add(time[0] + "年");
            list.add((time[1].startsWith("0") ? time[1].substring(1) : time[1]) + "月");
        }
        fillTags(list, tagsLayout);

        // The initial load shows a progress dialog; refresh gestures pass false and rely on the
        // list's own indicator.
        loadCars(true);
    }


    // 填充标签
    private void fillTags(List<String> tags, LinearLayout targetView) {
        Log.w("size", tags.size() + "");
        targetView.removeAllViews();
        LinearLayout parentLayout = null;
        int parentWidth = 0;
        // Usable row width is the screen width less 95dp; each tag's width is its measured text
        // width plus 14dp padding on both sides.
        int screenWidth = UiUtils.getScreenWidth();
        screenWidth = screenWidth - UiUtils.dipToPx(this, 95f);
        int gap = UiUtils.dipToPx(this, 10f);
        int paddingHor = UiUtils.dipToPx(this, 14f);
        int itemHeight = UiUtils.dipToPx(this, 28f);
        // This one params object is shared by every row, so each row gets the same top margin of
        // one gap.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int index = 0; index < tags.size(); index++) {
            String tag = tags.get(index);
            if (tag == null || tag.length() == 0)
                continue;
            TextView currentItemView = new TextView(this);
            currentItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            currentItemView.setTextColor(Color.GRAY);

            float textSize = currentItemView.getPaint().getTextSize();
            int textW = measureTextWidth(tag, textSize);
            textW = textW + paddingHor * 2;
            // parentWidth is 0 only before the first tag is placed, so that tag always opens a
            // row.
            if (parentWidth == 0) {
                parentLayout = new LinearLayout(this);
                layoutParams.setMargins(0, gap, 0, 0);
                parentLayout.setLayoutParams(layoutParams);
                parentLayout.setGravity(Gravity.LEFT);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                targetView.addView(parentLayout);
                parentWidth = 0;
            } else {
                // A tag starts a new row when it plus a gap would overflow. With 600px usable, a
                // 30px gap and 200px tags, the second tag fits (600-200-200-30=170) and raises
                // parentWidth to 430. The third gives -60 and wraps.
                if (screenWidth - parentWidth - textW - gap < 0) {
                    parentLayout = new LinearLayout(this);
                    layoutParams.setMargins(0, gap, 0, 0);
                    parentLayout.setLayoutParams(layoutParams);
                    parentLayout.setGravity(Gravity.LEFT);
                    parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    targetView.addView(parentLayout);
                    parentWidth = 0;
                }
            }
            currentItemView.setLayoutParams(new LinearLayout.LayoutParams(textW, itemHeight));
            currentItemView.setBackgroundResource(R.drawable.empty_efefef_r2);

            // Tags after the first in a row get a left margin of one gap, which is why their width
            // counts as textW plus gap.
            if (parentWidth > 0) {
                parentWidth += textW + gap;
                ((LinearLayout.LayoutParams) currentItemView.getLayoutParams()).setMargins(gap, 0, 0, 0);
            } else {
                parentWidth += textW;
            }

            currentItemView.setText(tag);
            currentItemView.setGravity(Gravity.CENTER);
            parentLayout.addView(currentItemView);
        }
        // Hides the enclosing container when every tag was null or empty, so no empty tag area
        // shows.
        if (targetView.getChildCount() == 0) {
            ((View) targetView.getParent()).setVisibility(View.GONE);
        } else {
            ((View) targetView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取文字宽度
     */
    private int measureTextWidth(String text, float wordSize) {
        // Uses a fresh Paint with only the size set, taken in pixels from the TextView's own
        // paint.
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTextSize(wordSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * 加载列表数据
     */
    private void loadCars(boolean showDialog) {
        // Reset on every load, so a pull-down after the end was reached allows paging again.
        listView.setHasMoreData(true);
        String url = ApiUrls.SOLD_CAR_LIST;
        Map<String, String> params = RequestParams.getCommonParams();
        params.put("page", page + "");
        // Filters may be null if the extras were absent; they are put into the params as they are.
        params.put("brand_id", brandId);
        params.put("series_id", seriesId);
        params.put("license_time", licenseTime);

        // A progress dialog is tied to this activity only when showDialog is true.
        ApiRequester.post(url, params, new ResponseCallback(showDialog ? this : null, null) {
            @Override
            public void onFailure() {
                super.onFailure();
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                SearchCarBean searchCarBean = JsonUtil.fromJson(response, SearchCarBean.class);
                // Page 1 replaces the list, so a pull-down refresh does not duplicate entries.
                if (page == 1) {
                    carList.clear();
                }
                // An empty first page means no matches at all; an empty later page means the end
                // was reached.
                if (searchCarBean.getCar_list().size() == 0) {
                    // 没有更多数据
                    if (page == 1) {
                        ToastUtils.showMessage("没有找到记录");
                    } else {
                        listView.setHasMoreData(false);// 加载全部完成
                    }
                }
                carList.addAll(searchCarBean.getCar_list());
                adapter.notifyDataSetChanged();

                // Incremented even when the page was empty, so the next pull-up asks for the page
                // after it.
                page++;

                // Both states are completed because the callback does not know which gesture
                // started the load.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }
        });
    }
}
