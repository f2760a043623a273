package com.galtanex.app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的基础控件
 *
 * A header above the refreshable view grows while the user pulls down at the top; releasing it
 * past the refresh height starts the pull-down refresh. Subclasses start the load-more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /** 下拉刷新 */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** 上拉加载更多 */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private TextView headerView;
    private T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private final int touchSlop;
    private final int refreshHeight;
    private float downY;
    private float pullStartY;
    private boolean pullingDown;
    private boolean refreshing;
    private boolean loading;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp, converted to pixels with the screen density.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // Zero height keeps the header hidden until a pull.
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Subclasses add their content below the header here; it takes the remaining height.
     */
    protected void setRefreshableView(T view) {
        refreshableView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** The content is at its top, so a pull down moves the header. */
    protected abstract boolean isReadyForPullDown();

    /** The content is at its end and more can be loaded. */
    protected abstract boolean isReadyForPullUp();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull starts only once the finger has moved down more than the touch slop
                // from the down point. No refresh may be running, and the content must be at its
                // top. A tap, or a scroll inside the content, never moves the header.
                if (!pullingDown && !refreshing && ev.getY() - downY > touchSlop && isReadyForPullDown()) {
                    // The content gives up this gesture; from here on it moves the header.
                    pullingDown = true;
                    pullStartY = ev.getY();
                    // The children get a copy of this event as ACTION_CANCEL. This ends their own
                    // handling of the gesture (pressed state, scrolling), because the later moves
                    // are consumed here and never reach them.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pullingDown) {
                    // The header height is half the finger travel since the pull began, and never
                    // negative. For example, 120px down gives a 60px header, and moving back above
                    // the start closes it.
                    int height = Math.max(0, (int) ((ev.getY() - pullStartY) / 2));
                    setHeaderHeight(height);
                    headerView.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    pullingDown = false;
                    // Only a release past the refresh height starts a refresh, not a cancel. The
                    // header then stays at the refresh height until onPullDownRefreshComplete.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && headerView.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        headerView.setText("正在刷新...");
                        refreshListener.onPullDownToRefresh(this);
                    } else {
                        setHeaderHeight(0);
                    }
                    // The up is consumed, so the content does not get the end of a gesture it was
                    // cancelled out of.
                    return true;
                }
                // A push up where the content cannot scroll further, e.g. below a short list.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                        && isReadyForPullUp()) {
                    startLoading();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts a load of the next page unless one is running or a refresh is under way.
     */
    protected void startLoading() {
        // The flag stays set until onPullUpRefreshComplete; any trigger before then is ignored.
        if (!loading && !refreshing) {
            loading = true;
            refreshListener.onPullUpToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        // Also closes the header that the release left open at the refresh height.
        setHeaderHeight(0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }
}
