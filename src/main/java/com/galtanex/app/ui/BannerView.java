/*
 * Shows a list of slides as a looping image pager with either a row of dots or a
 * title-and-page-number bar, built on a layout inflated into this view. setSlideList stores the
 * list, attaches a new SlideAdapter, registers a layout listener through waitForLayout, and builds
 * the indicators through setupPages. Once a layout pass gives a positive height, the first slide's
 * image is preloaded and the adapter is refreshed; the layout callback also starts auto-scroll
 * using scrollTime. When a page settles, setSlideSelect updates the indicator, and taps on any
 * slide go through one shared click listener to the registered SlideClickListener.
 */
package com.galtanex.app.ui;

import org.xutils.x;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.entity.SlideListBean;
import com.galtanex.app.ui.infiniteviewpager.InfinitePagerAdapter;
import com.galtanex.app.ui.infiniteviewpager.InfiniteViewPager;
import com.galtanex.app.util.ImageLoader;
import com.galtanex.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条
 */
public class BannerView extends RelativeLayout {

    /**
     * Starts empty, so getRealCount and the size check in onGlobalLayout give 0 before any data
     * arrives; setSlideList replaces the reference with the caller's list.
     */
    private List<SlideListBean> slideList = new ArrayList<SlideListBean>();
    private Context context;
    /**
     * Measured size, written in onGlobalLayout on each layout callback.
     */
    private int width, height;

    /**
     * Fields carrying this annotation are filled in init() by x.view().inject(this, convertView), so
     * they are null until the layout is inflated.
     */
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mInfiniteViewPager)
    private InfiniteViewPager viewPager;
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mSlideIndicator)
    private LinearLayout slideIndicator;
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mTitleIndicator)
    private LinearLayout titleIndicator;
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mTitle)
    private TextView titleView;
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mCurrentPage)
    private TextView currentPageView;
    @org.xutils.view.annotation.ViewInject(R.id.BannerView_mTotalPage)
    private TextView totalPageView;

    /**
     * Index of the dot currently shown red; setSlideSelect greys this child before it highlights
     * the new one, so it must name an existing dot.
     */
    private int currentSlide = 0;
    /**
     * Auto-scroll interval in milliseconds, read when the layout listener fires.
     */
    private int scrollTime = 3000;
    private SlideAdapter adapter;
    private SlideClickListener slideClickListener;
    private ImageLoader imageLoader;
    /**
     * Picks which indicator setSlideSelect updates; init sets it to Indicator.
     */
    private ViewType viewType;

    public enum ViewType {Indicator, TitleAndIndicator}

    /**
     * One instance is shared by every slide view, and the tapped slide is identified only by the
     * view's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the slide index set in SlideAdapter.createView(); it is unboxed here, so any
            // clickable view without an Integer tag would throw.
            int position = (Integer) view.getTag();
            if (slideClickListener != null)
                slideClickListener.onSlideClick(position);
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout must be inflated before injection, because the annotated fields are looked up in
     * it, and setViewType must run after injection because it changes the visibility of two
     * injected layouts.
     */
    private void init(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        View convertView = View.inflate(this.context, R.layout.view_banner, this);
        x.view().inject(this, convertView);
        setViewType(ViewType.Indicator);
    }

    /**
     * 等待控件创建完成，然后预加载第一个图片之后再初始化所有广告页
     */
    public void waitForLayout() {
        ViewTreeObserver vto = getViewTreeObserver();
        // The listener stays registered across layout passes until one yields a positive height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                Logger.log("BannerView", "BannerView OnGlobalLayoutListener");
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                // A height of 0 means the view is not yet measured, so the listener is kept for
                // the next pass and the image is not loaded yet.
                if (height > 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Logger.log("BannerView", "BannerView removeGlobalOnLayoutListener");
                    if (slideList.size() > 0) {
                        imageLoader.loadImage(slideList.get(0).getPic_path(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Refreshes the adapter once the first image has loaded;
                                // SlideAdapter returns POSITION_NONE for every item position, so pages
                                // are rebuilt at the now-known size.
                                adapter.notifyDataSetChanged();
                                Logger.log("BannerView", "BannerView init view size after load image");
                            }
                        });
                    }
                }
                // Runs on every callback while the listener is registered, including passes where
                // the height is still 0.
                viewPager.setAutoScrollTime(scrollTime); // 设置自动滚出时间间隔
                viewPager.startAutoScroll(); // 开始自动滚动
            }
        });
    }

    /**
     * 设置广告个数和索引监听
     */
    public void setupPages() {
        // Horizontal and vertical padding for each dot, passed through DensityUtil.dip2px as 4 and 6.
        int horizontalPadding = org.xutils.common.util.DensityUtil.dip2px(4.0F);
        int verticalPadding = org.xutils.common.util.DensityUtil.dip2px(6.0F);
        // Clearing first keeps repeated calls from piling up dots; one grey ImageView is added per
        // slide, so 5 slides give 5 dots.
        slideIndicator.removeAllViews();
        for (int i = 0; i < slideList.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.mipmap.circle_gray);
            iv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            slideIndicator.addView(iv);
        }
        totalPageView.setText("" + slideList.size());
        // Resets to the first slide.
        currentSlide = 0;
        // currentSlide is reset first because, after removeAllViews, the previous index could
        // exceed the new dot count, and getChildAt would then return null for the dot being
        // greyed.
        setSlideSelect(0);
        // Replaces any page listener set earlier on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only acts on SCROLL_STATE_SETTLING; it then reads the pager's current item
                // rather than relying on a position argument.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // The pager's current item is passed to setSlideSelect, which uses it as a dot
                    // index or as a slideList index.
                    int index = viewPager.getCurrentItem();
                    setSlideSelect(index);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    public interface SlideClickListener {

        /**
         * Receives the index stored in the tapped slide's tag.
         */
        void onSlideClick(int position);
    }

    public void setOnSlideClickListener(SlideClickListener listener) {
        this.slideClickListener = listener;
    }

    /**
     * 设置广告条滚动间隔时间.单位毫秒
     *
     * @param time
     */
    public void setScrollTime(int time) {
        // Has an effect only when set before the layout listener fires, since scrollTime is read
        // there.
        scrollTime = time;
    }

    public void setSlideList(List<SlideListBean> list) {
        // A null or empty list is ignored, and the previous slides stay in place.
        if (list != null && list.size() > 0) {
            slideList = list;
            adapter = new SlideAdapter();
            // The adapter is set before setupPages so the settling callback can read the pager's
            // current item.
            viewPager.setAdapter(adapter);
            waitForLayout();
            setupPages();
        }
    }

    /**
     * Reads the outer slideList on every call, so its count and pages follow whichever list is
     * current.
     */
    public class SlideAdapter extends InfinitePagerAdapter {

        @SuppressWarnings("deprecation")
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view can be cast because this method only creates ImageViews.
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(context);
            }
            // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // position must fall in 0..size-1, the range given by getRealCount().
            SlideListBean slide = slideList.get(position);
            imageLoader.displayImage(imageView, slide.getPic_path());
            // The tag is the index the shared click listener reports.
            imageView.setTag(position);
            imageView.setOnClickListener(onClickListener);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE，刷新时重建页面
            return POSITION_NONE;
        }

        @Override
        public int getRealCount() {
            return slideList.size();
        }
    }

    /**
     * 设置当前广告索引
     *
     * @param index
     */
    public void setSlideSelect(int index) {
        // In dot mode the old dot turns grey and the new one red; for example, with currentSlide 2
        // and index 3, child 2 turns grey, child 3 turns red, and currentSlide becomes 3.
        if (viewType == ViewType.Indicator) {
            ImageView oldIv = (ImageView) slideIndicator.getChildAt(currentSlide);
            oldIv.setImageResource(R.mipmap.circle_gray);

            ImageView newIv = (ImageView) slideIndicator.getChildAt(index);
            newIv.setImageResource(R.mipmap.circle_red);
            currentSlide = index;
        } else {
            // In title mode the page number shown is one-based, so index 0 shows "1" beside the
            // total written by setupPages; currentSlide is not changed here.
            SlideListBean slide = slideList.get(index);
            titleView.setText(slide.getTitle());
            currentPageView.setText("" + (index + 1));
        }
    }

    /**
     * 指示样式。注意必须在setSlideList()之前调用
     *
     * @param type
     */
    public void setViewType(ViewType type) {
        viewType = type;
        // Only one of the two indicator layouts is visible at a time.
        if (viewType == ViewType.Indicator) {
            titleIndicator.setVisibility(View.GONE);
            slideIndicator.setVisibility(View.VISIBLE);
        } else {
            slideIndicator.setVisibility(View.GONE);
            titleIndicator.setVisibility(View.VISIBLE);
        }

    }
}
