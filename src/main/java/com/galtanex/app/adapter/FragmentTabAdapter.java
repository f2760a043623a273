/*
 * Serves a fixed array of fragments as pages through the hosting activity's support
 * FragmentManager, with an optional parallel array of page titles.
 */
package com.galtanex.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private Context context;
    private Fragment[] fragments = null;
    private String[] titles = null;

    public FragmentTabAdapter(Context context, Fragment[] fragments, String[] titles) {
        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        super(((FragmentActivity) context).getSupportFragmentManager());
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles array gives every page a null title; otherwise titles needs at least as
        // many entries as fragments, or a later page throws ArrayIndexOutOfBoundsException.
        return titles==null?null:titles[position];
    }
}
