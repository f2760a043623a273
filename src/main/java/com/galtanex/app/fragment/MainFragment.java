/*
 * Shows a four-tab bottom bar and puts one of four child fragments into a content container as
 * tabs are tapped. onCreateView injects the tab views, builds the four fragments once, selects the
 * home tab and then gives every tab one shared click listener. Every tab change goes through
 * switchTab, which restores the old tab's normal icon and color, highlights the new tab, replaces
 * the container's fragment and records the new tab as selected. currentFragment tracks the child
 * on screen so that activity results can be passed on to it.
 */
package com.galtanex.app.fragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;

/**
 * 首页
 *
 */
public class MainFragment extends BaseFragment {

    /**
     * The four tab fragments are created once in initFragments and reused on every switch, so each
     * keeps its instance fields across tab changes.
     */
    private HomeFragment homeFragment;
    private BuyCarFragment buyCarFragment;
    private SaleCarFragment saleCarFragment;
    private UserFragment userFragment;
    /**
     * Child most recently put into the container by switchTab; activity results are forwarded to
     * it.
     */
    private BaseFragment currentFragment;

    FragmentManager fragmentManager;

    @ViewInject(R.id.MainFragment_HomeTab)
    private LinearLayout homeTab;
    @ViewInject(R.id.MainFragment_BuyTab)
    private LinearLayout buyCarTab;
    @ViewInject(R.id.MainFragment_SaleTab)
    private LinearLayout saleCarTab;
    @ViewInject(R.id.MainFragment_UserTab)
    private LinearLayout userTab;

    /**
     * Tab whose icon and text currently use the selected style; it stays null until the first
     * switchTab call, and resetTabStyles skips its work while it is null.
     */
    private LinearLayout selectedTab;

    private void initFragments() {
        // The child manager nests the tab fragments inside this fragment instead of the activity.
        fragmentManager = getChildFragmentManager();
        homeFragment = new HomeFragment();
        buyCarFragment = new BuyCarFragment();
        saleCarFragment = new SaleCarFragment();
        userFragment = new UserFragment();
    }

    private void selectDefaultTab() {
        switchTab(homeTab, null); //默认选中主页
    }

    private void bindTabClicks() {
        homeTab.setOnClickListener(tabClickListener);
        buyCarTab.setOnClickListener(tabClickListener);
        saleCarTab.setOnClickListener(tabClickListener);
        userTab.setOnClickListener(tabClickListener);
    }

    /**
     * One listener serves all four tabs: the clicked view is itself the tab layout, so it is
     * passed straight to switchTab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switchTab((LinearLayout)v, null);
        }
    };

    private void resetTabStyles() {
        if(selectedTab != null) {
            // Each tab layout must hold an ImageView at child 0 and a TextView at child 1, or
            // these casts fail.
            ImageView img = (ImageView)selectedTab.getChildAt(0);
            TextView txt = (TextView)selectedTab.getChildAt(1);
            int imgId = 0;
            if(selectedTab == homeTab) {
                imgId = R.mipmap.navigation_home1;
            }
            else if(selectedTab == buyCarTab) {
                imgId = R.mipmap.navigation_buy1;
            }
            else if(selectedTab == saleCarTab) {
                imgId = R.mipmap.navigation_sale1;
            }
            else if(selectedTab == userTab) {
                imgId = R.mipmap.navigation_user1;
            }
            img.setImageResource(imgId);
            txt.setTextColor(getResources().getColor(R.color.home_tab_general));
        }
    }

    private void switchTab(LinearLayout tabLayout, Intent requestData) {
        // Tapping the tab that is already selected does nothing, so the fragment is not replaced
        // again and requestData is dropped; for example, openBuyCarTab while the buy tab is
        // showing never calls restoreFilters.
        if(tabLayout != selectedTab) {
            resetTabStyles();
            ImageView img = (ImageView)tabLayout.getChildAt(0);
            TextView txt = (TextView)tabLayout.getChildAt(1);
            int imgId = 0;
            if(tabLayout == homeTab) {
                imgId = R.mipmap.navigation_home2;
                currentFragment = homeFragment;
            }
            else if(tabLayout == buyCarTab) {
                imgId = R.mipmap.navigation_buy2;
                currentFragment = buyCarFragment;
                // The filter data reaches the buy fragment before the replace transaction is
                // committed.
                buyCarFragment.restoreFilters(requestData);
            }
            else if(tabLayout == saleCarTab) {
                imgId = R.mipmap.navigation_sale2;
                currentFragment = saleCarFragment;
            }
            else if(tabLayout == userTab) {
                imgId = R.mipmap.navigation_user2;
                currentFragment = userFragment;
            }
            img.setImageResource(imgId);
            txt.setTextColor(getResources().getColor(R.color.home_tab_selected));

            // commitAllowingStateLoss lets the switch go ahead even after the host's state has
            // been saved, at the cost that this change may not be restored.
            fragmentManager.beginTransaction().replace(R.id.HomeFragment_mContent, currentFragment).commitAllowingStateLoss();

            // Set last so that the next switch's resetTabStyles turns this tab back to the normal
            // style.
            selectedTab = tabLayout;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, null);
        x.view().inject(this, rootView);

        // Order matters: injection fills the tab fields, and initFragments must set
        // fragmentManager and the fragments before selectDefaultTab runs switchTab.
        initFragments();
        selectDefaultTab();
        bindTabClicks();
        return rootView;
    }

    /**
     * Entry point used to jump to the buy tab and pass an Intent on to
     * BuyCarFragment.restoreFilters.
     */
    public void openBuyCarTab(Intent requestData) {
        switchTab(buyCarTab, requestData);
    }
}
