package com.galtanex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import java.io.Serializable;

/**
 * 基础Fragment类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The inflated root, set by each subclass in onCreateView; the find helpers search inside it.
     */
    protected View rootView;

    private String fragmentKey;

    /**
     * rootView must be set first. Called before onCreateView, this throws.
     */
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * With needOnClick, the view's clicks go to this fragment's onClick, and the view must exist.
     */
    public <T extends View> T findViewByIdAndListen(int id, boolean needOnClick) {
        View v = rootView.findViewById(id);
        if (needOnClick) {
            v.setOnClickListener(this);
        }
        return (T) v;
    }

    /**
     * Started from the fragment itself, so its onActivityResult gets the result.
     */
    public void startForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    /**
     * Serializable lets TagBean values travel in the Intent.
     */
    public void startForResultWithExtra(Class<?> cls, int requestCode, Serializable value, String key) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(key, value);
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 返回true表示已处理按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False lets the activity go on with its own back handling.
        return false;
    }

    /**
     * Receives the data handed back when the navigation stack pops back to this fragment.
     */
    public void onReturnData(Bundle bundle) {
    }

    public void setFragmentKey(String fragmentKey) {
        this.fragmentKey = fragmentKey;
    }

    /**
     * Called whenever the fragment comes back into view, e.g. after returning from the login.
     */
    public void refreshUserName() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a return from another activity.
        refreshUserName();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not call onResume, so a shown fragment refreshes here
        // too.
        if (!hidden) {
            refreshUserName();
        }
    }
}
