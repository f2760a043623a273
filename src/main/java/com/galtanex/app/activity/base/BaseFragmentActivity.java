/*
 * Base for every screen. onCreate sets the layout from getLayoutId, records the instance in a
 * shared static list and then calls the initLayout hook, and onDestroy removes it from that list
 * again. Helpers start other screens and show a placeholder toast if launching throws. The back
 * key goes first to a fragment tagged "FRAGMENT_TAG", then to an exit dialog at the task root, and
 * otherwise to onBackPressed. getRequestParams reads a "reqData" JSON extra into a SuffixKeyMap
 * and looks entries up by URL suffix.
 */
package com.galtanex.app.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.galtanex.app.R;
import com.galtanex.app.activity.App;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.bridge.SuffixKeyMap;
import com.galtanex.app.fragment.BaseFragment;
import com.galtanex.app.util.DialogUtil;
import com.galtanex.app.util.UiUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础Activity类
 *
 **/
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Entries are added in onCreate and removed in onDestroy, so the list holds live instances in
     * creation order.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();

    protected final String className = this.getClass().getSimpleName();
    private int defaultBarColor = R.color.action_bar_background;

    protected static int defaultRequestCode = 10001;

    /**
     * 展示Toast
     */
    public static void showToast(String message) {
        UiUtils.showToast(message);
    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller. When needOnClick is true, the view
     * must exist in the current layout.
     */
    public <T extends View> T findViewByIdAndListen(int resId, boolean needOnClick) {
        View v = findViewById(resId);
        if (needOnClick) {
            v.setOnClickListener(this);
        }
        return (T) v;
    }

    /**
     * Uses request code 0, so results come back to onActivityResult with requestCode 0. Any launch
     * exception shows a toast and is logged.
     */
    public void startPage(Class<?> cls) {
        try {
            Intent intent = new Intent(BaseFragmentActivity.this, cls);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            BaseFragmentActivity.showToast("该功能尚未开发,敬请期待");
            Log.e("transfer", e.toString());
        }

    }

    public void startPageForResult(Class<?> cls, int request) {
        try {
            Intent intent = new Intent(BaseFragmentActivity.this, cls);
            startActivityForResult(intent, request);
        } catch (Exception e) {
            BaseFragmentActivity.showToast("该功能尚未开发,敬请期待");
            Log.e("transfer", e.toString());
        }

    }

    /**
     * Uses startActivity, so no result comes back from this launch.
     */
    public void startPageWithBundle(Class<?> cls, Bundle bundle) {
        try {
            Intent intent = new Intent(BaseFragmentActivity.this, cls);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            BaseFragmentActivity.showToast("该功能尚未开发,敬请期待");
            Log.e("transfer", e.toString());
        }

    }

    /**
     * The extra is stored under tag with value as its content. Note that the parameter order is
     * value, then tag.
     */
    public void startPageWithExtra(Class<?> cls, String value, String tag) {
        try {
            Intent intent = new Intent(BaseFragmentActivity.this, cls);
            intent.putExtra(tag, value);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            BaseFragmentActivity.showToast("该功能尚未开发,敬请期待");
            Log.e("transfer", e.toString());
        }

    }

    /**
     * Only the first back press (repeat count 0) is offered, and only to the fragment tagged
     * "FRAGMENT_TAG", cast to BaseFragment. The fragment's return value decides whether the key is
     * consumed.
     */
    protected boolean dispatchKeyToFragment(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BaseFragment fragment = (BaseFragment) this.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
            if (fragment != null) {
                return fragment.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    public Map<String, String> getRequestParams(String url) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null
                && bundle.containsKey("reqData")) {
            String jsParams = bundle.getString("reqData");
            SuffixKeyMap paramsMap = null;
            // paramsMap is replaced by a fresh map before parsing, so malformed JSON leaves it
            // empty rather than null. The lookup then runs on that empty map.
            try {
                paramsMap = new SuffixKeyMap();
                JSONObject jsonObject = new JSONObject(jsParams);
                paramsMap = JsBridgeHandler.parseParamMap(jsonObject, paramsMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (paramsMap != null) {
                return paramsMap.findByUrlSuffix(url);
            }
        }
        // When there is no "reqData" extra, or parseParamMap returns null, the lookup runs on an
        // empty map.
        return new SuffixKeyMap().findByUrlSuffix(url);
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract int getLayoutId();

    protected int instanceHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceHash = this.hashCode();
        // A zero layout id skips setContentView, but initLayout still runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // The instance is recorded before initLayout, so subclass setup can already see itself in
        // the list.
        activityStack.add(this);

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
        Log.i(className, activityStack.toString());
    }

    @Override
    public void finish() {
        // The keyboard is hidden before every finish, including the confirm-dialog path.
        UiUtils.hideKeyboard(this);
        super.finish();
    }

    public boolean isLoggedIn() {
        return App.getInstance().isUserLoggedIn();
    }

    protected void initLayout() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        // Other keys, and repeated back events, fall through to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            keyHandled = dispatchKeyToFragment(keyCode, event);
            if (!keyHandled) {
                // The dialog appears only at the task root and when shouldConfirmExit allows it.
                // Confirm finishes the screen, and cancel does nothing. In every branch the key
                // counts as handled.
                if (this.isTaskRoot() && shouldConfirmExit()) {
                    DialogUtil
                            .showConfirmDialog(
                                    BaseFragmentActivity.this,
                                    getString(R.string.confirm_exist),
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            BaseFragmentActivity.this.finish();
                                        }
                                    },
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    }).show();
                } else {
                    onBackPressed();
                }
                keyHandled = true;
            }
        } else {
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    /**
     * Subclasses return false to leave the root screen without the confirm dialog.
     */
    protected boolean shouldConfirmExit() {
        return true;
    }

}
