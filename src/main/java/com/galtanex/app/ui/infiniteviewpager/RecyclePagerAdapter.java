/*
 * Reuses page views in a PagerAdapter. destroyItem detaches a page and files it in a ViewRecycler
 * under its position and view type. instantiateItem asks the recycler for a scrapped view, passes
 * it as convertView through getPageView to createView, and adds the result to the container. The
 * view itself serves as the page key.
 */
package com.galtanex.app.ui.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * PagerAdapter可重复利用的子类
 */

public abstract class RecyclePagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclePagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclePagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // This calls an overridable method from the constructor, so a subclass's getViewTypeCount
        // runs before that subclass's fields are initialized and must not rely on them.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View createView(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View view = null;
        // Pages of the ignore type never draw from the recycler and get a null convertView.
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            view = recycler.retrieveView(position, viewType);
        }
        view = getPageView(position, view, container);
        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }

    protected View getPageView(int position, View convertView, ViewGroup container) {
        return createView(position, convertView, container);
    }

    @Override
    public void notifyDataSetChanged() {
        // Active views go to scrap before the pager re-queries its pages.
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
