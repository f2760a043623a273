/*
 * Vertical scroll view that stops intercepting a touch gesture once its movement has been more
 * horizontal than vertical, so horizontally scrolling children keep it. It also passes every
 * scroll position change to an optional listener.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public interface OnScrollChangedListener {

        public void onScrollChanged(MyScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener = null;
    private float downX;
    private float downY;
    private float totalDeltaX;
    private float totalDeltaY;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts from zeroed totals and a fresh reference point.
            totalDeltaX = totalDeltaY = 0.0f;
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float curX = event.getX();
            final float curY = event.getY();
            // Each move adds its absolute distance from the down point, not from the previous
            // move; from (0,0), moves to (30,10) then (60,15) give totals of 90 and 25.
            totalDeltaX += Math.abs(curX - downX);
            totalDeltaY += Math.abs(curY - downY);
            // Returning false hands the event to the children; other actions and vertical-leaning
            // moves go to the normal ScrollView logic.
            if (totalDeltaX > totalDeltaY)
                return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 选择ScrollView中View滑动监听
     * 
     * @param listener
     */
    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called after the base class has handled the change.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
