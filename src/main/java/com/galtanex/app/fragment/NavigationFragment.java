/*
 * Keeps a stack of child fragments identified by string tags, which are held in fragmentKeys in
 * push order with the top one last. setRootFragment resets the stack to a single key and holds the
 * fragment until onViewCreated adds it to the content container. Popping goes through
 * popToFragment, which shows the target, hides the current top and removes every fragment above
 * the target in one transaction. Back key, menu item and activity result events go to the top
 * fragment first. The key list is saved and restored with instance state so that tags still match
 * the restored child fragments.
 */
package com.galtanex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galtanex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 可仿标签导航Fragment
 *
 */
public class NavigationFragment extends BaseFragment {
    /**
     * Tags of the stacked fragments from bottom to top; the last entry is the tag of the top
     * fragment.
     */
    private ArrayList<String> fragmentKeys = new ArrayList<String>();
    private ArrayList<Integer> fragmentIds = new ArrayList<Integer>();
    private BaseFragment pendingRootFragment;//视图创建后加载的根Fragment

    /**
     * Static flag shared by all instances that decides whether popToFragment reveals the target
     * with show or with attach.
     */
    private static boolean useShowHide = true;

    private String generateFragmentKey() {
        // The tag is numbered by the current list size; with two keys in the list it returns
        // "KEY_FRAGMENT_2".
        return String.format(Locale.ENGLISH, "KEY_FRAGMENT_%1$d", fragmentKeys.size());
    }

    //后退
    public void popBack() {
        // Pops one level with no return data and the default slide animation.
        popFragment(null, true);
    }

    public BaseFragment topFragment() {
        BaseFragment topFragment = null;
        if (fragmentKeys.size() > 0) {
            String topKey = fragmentKeys.get(fragmentKeys.size() - 1);
            // Resolves the top tag in the child manager; this is null while that fragment has not
            // been added yet, for example while the root is still pending before onViewCreated.
            topFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(topKey);
        }
        return topFragment;
    }

    public String setRootFragment(BaseFragment fragment) {
        // The key is generated before the clear, so its number reflects the size of the old stack.
        String fragmentKey = generateFragmentKey();
        fragmentKeys.clear();
        fragmentKeys.add(fragmentKey);

        // The fragment is only stored here; the add transaction runs in onViewCreated, so calling
        // this after the view already exists does not display it.
        pendingRootFragment = fragment;
        pendingRootFragment.setFragmentKey(fragmentKey);

        return fragmentKey;
    }

    /**
     * Results are forwarded to the current top fragment, if there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment topFragment = topFragment();
        if (topFragment != null) {
            topFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //后退一步
    public void popFragment(Bundle bundle, boolean animated) {
        popFragmentAnimated(bundle, animated, null, null);
    }

    public void popFragmentAnimated(Bundle bundle, boolean animated, Integer enterAnim, Integer exitAnim) {
        // At least two entries are needed, so with only the root nothing is popped; the target is
        // the second-to-last tag, for example K1 in [K0, K1, K2].
        if (fragmentKeys.size() > 1) {
            String targetTag = fragmentKeys.get(fragmentKeys.size() - 2);
            popToFragment(targetTag, bundle, animated, enterAnim, exitAnim);
        }
    }

    /**
     * onViewCreated()执行之后，才能加载fragment到界面
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped on restore because the child manager brings back its own fragments; clearing
        // pendingRootFragment makes sure the root is added at most once.
        if (savedInstanceState == null && pendingRootFragment != null && fragmentKeys.size() > 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.NavigationFragment_content, pendingRootFragment, fragmentKeys.get(0));
            transaction.commit();
            pendingRootFragment = null;
        }
    }

    //返回到指定界面，并移除其上的所有fragment
    public void popToFragment(String targetTag, Bundle bundle, boolean animated, Integer enterAnim, Integer exitAnim) {
        // An unknown tag gives -1, and then nothing happens.
        int index = fragmentKeys.indexOf(targetTag);
        if (index >= 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            BaseFragment targetFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(targetTag);
            if (targetFragment != null) {
                // The returned data is delivered to the target before the transaction is
                // committed.
                if (bundle != null)
                    targetFragment.onReturnData(bundle);
                if (animated) {
                    // Custom animations are used only when both ids are given; otherwise the
                    // default slide pair is used.
                    if (enterAnim != null && exitAnim != null) {
                        transaction.setCustomAnimations(enterAnim, exitAnim);
                    } else
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                if (useShowHide) {
                    transaction.show(targetFragment);
                } else {
                    transaction.attach(targetFragment);
                }
                // Read before fragmentKeys is trimmed, so this is still the fragment being left.
                BaseFragment topFragment = topFragment();
                if (topFragment != null) {
                    transaction.hide(topFragment);
                }
            }
            List<String> toRemove = new ArrayList<String>();
            // Collects every tag above the target; with index 0 and keys [K0, K1, K2] it collects
            // K1 and K2.
            for (int i = index + 1; i < fragmentKeys.size(); i++) {
                toRemove.add(fragmentKeys.get(i));
            }
            if (toRemove.size() > 0) {
                for (int i = 0; i < toRemove.size(); i++) {
                    String key = toRemove.get(i);
                    transaction.remove(getChildFragmentManager().findFragmentByTag(key));
                }
                // The key list is trimmed at once, while the fragment removals take effect only
                // when the commit executes.
                fragmentKeys.removeAll(toRemove);
            }
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so any key other than back is reported as handled without being passed
        // on.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseFragment topFragment = topFragment();
            // The top fragment gets the first chance; if it declines, one level is popped, and
            // with only the root left false is returned so the caller can handle back.
            if (topFragment == null || !topFragment.onKeyDown(keyCode, event)) {
                if (fragmentKeys.size() > 1) {
                    popBack();
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment topFragment = topFragment();
        // Returns false when the stack has no top fragment.
        return topFragment != null ? topFragment.onOptionsItemSelected(item) : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the key list with the one written under the same key in
            // onSaveInstanceState.
            fragmentKeys = savedInstanceState.getStringArrayList("KEY_KEY_LIST");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the tags lets topFragment and popToFragment find the restored child fragments
        // after recreation.
        outState.putStringArrayList("KEY_KEY_LIST", fragmentKeys);
        super.onSaveInstanceState(outState);
    }
}
