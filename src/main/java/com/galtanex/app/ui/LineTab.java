/*
 * Builds a horizontally scrolling tab strip driven by a ViewPager. setViewPager requires an
 * adapter, installs TabPageChangeListener, and populateTabs creates one TabView per page title. As
 * the pager scrolls, the listener stores the position and fraction, scrolls the strip to keep the
 * tab in view, and triggers onDraw, which paints a base line, an indicator sliding between the
 * current and next tab, and optional dividers. A selection change recolors the tab text, and
 * tapping a tab moves the pager. Because the pager's own listener is replaced, events are passed
 * on to pageChangeListener.
 */
package com.galtanex.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 极简风格的 ViewPager 标签栏，带指示线、底线和分隔线
 */
public class LineTab extends HorizontalScrollView {

    private OnTabReselectedListener reselectedListener;

    public interface OnTabReselectedListener {

        public void onTabReselected(int position);
    }

    private ViewPager viewPager;
    /**
     * Receives every event from the internal pager listener after the strip has handled it.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout tabsContainer;

    /**
     * Set by populateTabs; while it is 0, onDraw and scrollToChild return at once.
     */
    private int tabCount;
    /**
     * selectedPosition and positionOffset come from onPageScrolled and place the indicator in
     * onDraw.
     */
    private int selectedPosition = 0;
    private float positionOffset = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFFFF6900;
    private int bottomLineColor = 0xFFD3D6E5;
    private int dividerColor = 0xFFFFFFFF;

    private int selectedTextColor = 0xFFFF6900;
    private int textColor = 0xFF2D354D;
    private int backgroundColor = 0xFFFFFFFF;

    /**
     * When true, tabs share the width equally by weight; when false, each wraps its text and gets
     * tabPaddingSides padding. It is read only when tabs are added.
     */
    private boolean enableExpand = true;
    private boolean enableDivider = true;
    private boolean indicatorOnTop = false;
    private boolean scrollWithAnimation = true;

    /**
     * These dp values are converted to pixels in the constructor, where tabPadding and the other
     * dimension fields are overwritten in place.
     */
    private int tabHeight = 48;
    private int textSize = 15;
    private int tabPadding = 52;

    private float indicatorHeight = 1.5f;
    private float bottomLineHeight = 0.5f;
    private int dividerPadding = 0;
    private int tabPaddingSides = 0;
    private float dividerWidth = 0.5f;

    /**
     * Last applied scroll offset, so scrollTo is skipped when the target has not changed.
     */
    private int lastScrollX = 0;

    public LineTab(Context context) {
        this(context, null);
    }

    public LineTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(backgroundColor);
        setFillViewport(true);
        // Needed so onDraw runs for this ViewGroup, which draws the lines itself.
        setWillNotDraw(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // For example, 48dp at density 2 gives a 96 px high strip.
        containerParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabHeight, dm);
        tabsContainer.setLayoutParams(containerParams);
        addView(tabsContainer);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingSides = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingSides, dm);
        // The result is truncated to int; 0.5dp at density 3 gives 1.5, stored as 1, and at
        // density 1 gives 0, which Paint draws as a hairline.
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        bottomLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLineHeight, dm);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private void updateTabSelection(int position) {
        // Counts the container's children rather than using tabCount; the selected state and text
        // color are set on each tab.
        int tabCount = tabsContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean isSelect = i == position;
            tab.setSelected(isSelect);
            if (isSelect) {
                ((TabView) tab).getTextView().setTextColor(selectedTextColor);
            } else {
                ((TabView) tab).getTextView().setTextColor(textColor);
            }
        }

    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // Example: a tab at left 400 with offset 50 and tabPadding 156 px gives 294, which leaves
        // room for the tab before it; the first tab at offset 0 scrolls to 0 because no padding is
        // subtracted.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= tabPadding;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private void addTab(final int position, String itemName) {
        TabView tabView = new TabView(getContext());
        tabView.getTextView().setText(itemName);
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The reselect callback fires only when the tapped tab is the current item.
                if (viewPager.getCurrentItem() == position) {
                    if (reselectedListener != null) {
                        reselectedListener.onTabReselected(position);
                    }
                }
                // The pager is moved even on a reselect, using the configured animation choice.
                viewPager.setCurrentItem(position, scrollWithAnimation);
            }
        });
        if (!enableExpand) {
            tabView.setPadding(tabPaddingSides, 0, tabPaddingSides, 0);
        }
        // The tab is inserted at its own index, so tabs added in order 0..n-1 line up with the
        // pages.
        tabsContainer.addView(tabView, position, enableExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private class TabView extends RelativeLayout {

        private TextView textView;

        public TextView getTextView() {
            return textView;
        }

        public TabView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            textView = new TextView(getContext());
            textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            // Dividing by the system font scale cancels user font scaling, so the text keeps the
            // same size; for example, 15 / 1.3 gives about 11.5.
            textView.setTextSize(textSize / getResources().getConfiguration().fontScale);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(textView, params);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            // A background color of 0 is transparent, so only the drawn lines and text colors show
            // the state.
            tabsContainer.getChildAt(i).setBackgroundColor(0);
        }
        updateTabSelection(viewPager.getCurrentItem());
    }

    public void populateTabs() {
        tabsContainer.removeAllViews();
        // Each page must supply a non-null title, because toString() is called on it.
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
        }
        updateTabStyles();
    }

    public boolean getViewPagerScrollWithAnimation() {
        return scrollWithAnimation;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        // The three layers are drawn in order (base line, indicator, dividers), so the indicator
        // covers the base line where they overlap.
        final int height = getHeight();

        // draw bottom line
        rectPaint.setColor(bottomLineColor);
        if (indicatorOnTop) {
            canvas.drawRect(0, 0, tabsContainer.getWidth(), bottomLineHeight, rectPaint);
        } else {
            // The width is that of the whole container, and the drawing is in content coordinates,
            // so the line scrolls with the tabs.
            canvas.drawRect(0, height - bottomLineHeight, tabsContainer.getWidth(), height, rectPaint);
        }
        // draw indicator line
        rectPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(selectedPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && selectedPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear interpolation: with the current tab at 0–200, the next at 200–400 and an
            // offset of 0.25, the line spans 50–250.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }
        if (indicatorOnTop) {
            canvas.drawRect(lineLeft, 0, lineRight, indicatorHeight, rectPaint);
        } else {
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // draw divider
        if (enableDivider) {
            dividerPaint.setColor(dividerColor);
            // A divider is drawn at the right edge of every tab but the last, inset by
            // dividerPadding at top and bottom.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, scrollWithAnimation);
    }

    public void setEnableDivider(boolean enableDivider) {
        this.enableDivider = enableDivider;
    }

    public void setEnableExpand(boolean enableExpand) {
        this.enableExpand = enableExpand;
    }

    public void setIndicatorOnTop(boolean indicatorOnTop) {
        this.indicatorOnTop = indicatorOnTop;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The check runs before the listener is installed and the tabs are built, so a pager
        // without an adapter leaves both untouched.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This replaces any listener set directly on the pager; callers should register theirs
        // with this strip's setOnPageChangeListener.
        pager.setOnPageChangeListener(new TabPageChangeListener());
        populateTabs();
    }

    public void setViewPagerScrollWithAnimation(boolean scrollWithAnimation) {
        this.scrollWithAnimation = scrollWithAnimation;
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selectedPosition = position;
            LineTab.this.positionOffset = positionOffset;
            // The offset in pixels is the scroll fraction times the current tab's width; for
            // example, 0.5 × 200 gives 100.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        public void onPageScrollStateChanged(int state) {
            // 0: 滚动停止
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Snaps the strip to the settled tab with no partial offset.
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        public void onPageSelected(int position) {
            updateTabSelection(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
