/*
 * Holds scrapped page views in SparseArrays keyed by the position they last showed, one array per
 * view type, with singleScrap aliasing the first. setViewTypeCount must run first because it
 * creates the arrays. retrieveView prefers the view last used at the requested position, and
 * scrapActiveViews moves active views into scrap and then trims each array.
 */
package com.galtanex.app.ui.infiniteviewpager;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

/**
 * 重复利用控件类,用它实现InfinitePagerAdapter的重复利用功能
 */
public class ViewRecycler {
    private SparseArray<View> singleScrap;
    private SparseArray<View>[] scrapViews;
    private int viewTypeCount;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    /**
     * SparseArray keeps keys sorted. With scrap keys {2, 5}, position 5 returns its own view,
     * while position 7 falls back to the last entry (key 5). An empty array gives null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }

    private void trimScrap() {
        final int activeCount = activeViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < typeCount; ++i) {
            SparseArray<View> scrap = scrapViews[i];
            final int scrapCount = scrap.size();
            // Extra entries are dropped from the highest keys down. With 5 scrapped views and 2
            // active slots, the excess is 3, so the three highest keys go.
            final int excess = scrapCount - activeCount;
            if (excess <= 0) {
                continue;
            }
            int index = scrapCount - 1;
            for (int j = 0; j < excess; ++j) {
                scrap.remove(scrap.keyAt(index));
                index--;
            }

        }
    }

    View retrieveView(int position, int viewType) {
        // With a single type, viewType is ignored; with several types, an out-of-range type gets
        // null.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(singleScrap, position);
        } else if (viewType >= 0 && viewType < scrapViews.length) {
            return retrieveFromScrap(scrapViews[viewType], position);
        }
        return null;
    }

    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleTypes = viewTypeCount > 1;
        SparseArray<View> scrapViews = singleScrap;
        for (int i = activeViews.length - 1; i >= 0; i--) {
            View victim = activeViews[i];
            if (victim != null) {
                // Each slot is cleared and marked as ignored before any recycling, so it is
                // emptied whether or not its view gets reused.
                final int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = AdapterView.ITEM_VIEW_TYPE_IGNORE;
                if (!isViewTypeRecyclable(whichScrap)) {
                    continue;
                }
                if (multipleTypes) {
                    // Switches to the array for this slot's type; with one type, everything goes
                    // to singleScrap.
                    scrapViews = this.scrapViews[whichScrap];
                }
                // Keyed by the slot index i, not by a page position.
                scrapViews.put(i, victim);

                // setAccessibilityDelegate exists only from API 14, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        trimScrap();
    }

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        // A new call replaces every array and drops any views already in scrap.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        singleScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * An existing entry at the same position is overwritten. With several types, viewType must be
     * a valid index or the array access throws.
     */
    void addScrapView(View scrap, int position, int viewType) {
        if (viewTypeCount == 1) {
            singleScrap.put(position, scrap);
        } else {
            scrapViews[viewType].put(position, scrap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Negative types, including AdapterView.ITEM_VIEW_TYPE_IGNORE (-1), are never kept.
     */
    protected boolean isViewTypeRecyclable(int whichScrap) {
        return whichScrap >= 0;
    }
}
