/*
 * Wraps a ListView and a centred no-data text in one frame, hands that frame to the
 * pull-to-refresh base, and adds a footer row that reads 没有更多数据 once paging has ended. The base
 * asks isReadyForPullDown and isReadyForPullUp. The inner list also calls isReadyForPullUp itself
 * whenever a scroll settles, then calls startLoading. Both paths therefore share the hasMoreData
 * flag, which setHasMoreData keeps in step with the footer. The inner list keeps the caller's
 * scroll listener aside, so setting one never replaces its own watching.
 */
package com.galtanex.app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.R;

/**
 * 可下拉刷新、滚动到底部加载更多的列表
 *
 * The refreshable view is a frame holding the ListView (R.id.lv) and the no-data text
 * (R.id.tv_nodata). The next page is loaded when a scroll comes to rest at the end of the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<View> {

    private ListView listView;
    private TextView noDataView;
    private TextView noMoreView;
    /**
     * Starts true, so the first scroll to the end may load; only setHasMoreData changes it.
     */
    private boolean hasMoreData = true;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout container = new FrameLayout(context);
        // An InnerListView rather than a plain ListView, so that coming to rest at the end starts
        // loading; getListView returns this instance.
        listView = new InnerListView(context);
        listView.setId(R.id.lv);
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        noDataView = new TextView(context);
        noDataView.setId(R.id.tv_nodata);
        noDataView.setText("暂无数据");
        noDataView.setVisibility(View.GONE);
        container.addView(noDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The footer text sits in a holder, so while it is gone the row takes no height.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        noMoreView = new TextView(context);
        noMoreView.setGravity(Gravity.CENTER);
        noMoreView.setPadding(0, padding, 0, padding);
        noMoreView.setText("没有更多数据");
        noMoreView.setVisibility(View.GONE);
        FrameLayout footerHolder = new FrameLayout(context);
        footerHolder.addView(noMoreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added with isSelectable false, so the footer row cannot be selected; it stays the list's
        // last row, after the caller's items.
        listView.addFooterView(footerHolder, null, false);

        setRefreshableView(container);
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
        // A new adapter hides any earlier no-data text; the caller has to call setNoData again if
        // the new data is empty.
        noDataView.setVisibility(View.GONE);
    }

    /**
     * false stops loading more and shows the "no more data" footer.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        noMoreView.setVisibility(hasMoreData ? View.GONE : View.VISIBLE);
        // Turning paging back on, for example after a refresh, also clears the no-data text;
        // turning it off leaves that text as it was.
        if (hasMoreData) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void setNoData(boolean noData) {
        noDataView.setVisibility(noData ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // canScrollList(-1) is false only when the list is at its top, which is when a pull from
        // the top may begin.
        return !listView.canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListAdapter adapter = listView.getAdapter();
        // Needs paging on and a non-empty adapter, so an empty list never asks for another page;
        // canScrollList(1) false means the end of the list is fully shown.
        return hasMoreData && adapter != null && !adapter.isEmpty() && !listView.canScrollList(1);
    }

    /**
     * Watches the scroll for the load-more and hands every scroll on to the listener the caller
     * sets.
     */
    private class InnerListView extends ListView implements AbsListView.OnScrollListener {
        private OnScrollListener outerListener;

        InnerListView(Context context) {
            super(context);
            // Goes to super because this class's own setOnScrollListener only stores the outer
            // listener.
            super.setOnScrollListener(this);
        }

        @Override
        public void setOnScrollListener(OnScrollListener listener) {
            outerListener = listener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only on the idle state, so a scroll starts at most one load when it comes to
            // rest, not one on every onScroll frame.
            if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
                startLoading();
            }
            if (outerListener != null) {
                outerListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (outerListener != null) {
                outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
