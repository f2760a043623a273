/*
 * Settings page that shows the total cache size and the app version, clears the cache on request,
 * and offers logout only to a logged-in user. Logging out shows a toast and closes the page.
 */
package com.galtanex.app.activity;

import android.view.View;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.util.CacheUtils;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;

import java.io.File;

/**
 * 我的设置界面，退出登录
 */
public class SettingActivity extends BaseActivity {

    private TextView versionView;// 版本
    private TextView cacheSizeView;// 缓存大小
    private TextView logoutView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initContent() {
        super.initContent();
        setTitleText("设置");
        versionView = (TextView) findViewById(R.id.tv_app_version);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        //显示缓存大小
        try {
            // The size covers the external cache directory and the configured app cache directory
            // together. Any exception while measuring is only printed, leaving the size text as
            // laid out.
            File defCache = new File(AppInitializer.cacheDir);
            String cacheSize = CacheUtils.getCacheSize(new File[]{getExternalCacheDir(), defCache});
            cacheSizeView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //显示app版本号
        versionView.setText(App.getVersionName());
        logoutView = (TextView) findViewById(R.id.tv_logout);

        // Logout is hidden for guests, so its click case below is reachable only while logged in.
        if (App.getInstance().isUserLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_clear_cache: //清理缓存
                CacheUtils.clearCache(this, AppInitializer.cacheDir);
                // The label is set to 0KB directly rather than measured again, and only
                // AppInitializer.cacheDir is passed to clearCache.
                cacheSizeView.setText("0KB");
                ToastUtils.showMessage("清除缓存成功");
                break;
            case R.id.tv_logout: //退出登录
                LoginHelper.logout();
                ToastUtils.showMessage("已退出登录");
                finish();
                break;
        }
    }

}
