/*
 * Reports five copies of the real item count and maps each page back to a real item with position
 * modulo the real count, so pages repeat in cycles.
 */
package com.galtanex.app.ui.infiniteviewpager;

import android.view.View;
import android.view.ViewGroup;

public abstract class InfinitePagerAdapter extends RecyclePagerAdapter {
    @Override
    public final int getCount() {
        // For example, 3 real items give 15 pages and page 7 shows item 7 % 3 = 1; 0 real items
        // give 0 pages.
        return getRealCount() * 5;
    }

    public abstract int getRealCount();

    @Deprecated
    @Override
    protected View getPageView(int position, View convertView, ViewGroup container) {
        return getRealCount() == 0 ? null : createView(position % getRealCount(), convertView, container);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup container) {
        return null;
    }
}
