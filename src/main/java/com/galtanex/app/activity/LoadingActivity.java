/*
 * Shows a startup splash that, once permissions are granted, registers for push messages, fetches
 * a list of startup advert images and cycles through them two seconds apart before opening
 * MainActivity. initLayout runs app initialization and starts the permission check.
 * PermissionHelper then calls back onPermissionGranted, which starts initPushAndTimer, or
 * onPermissionDenied, which checks again. An eight-second fallback opens the main screen when no
 * advert URL has arrived, and the skip text opens it at once. The slideshow task shares adUrls,
 * adIndex and countdown with the advert request callback.
 */
package com.galtanex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ContextHttpCallback;
import com.galtanex.app.ui.MessageDialog;
import com.galtanex.app.util.ImageLoader;
import com.galtanex.app.util.PermissionHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件登录页面（闪屏页）
 */
public class LoadingActivity extends BaseFragmentActivity implements PermissionHelper.PermissionCallback{
    private ImageView splashView;
    private TextView skipView;

    private ImageLoader imageLoader;

    /**
     * Replaced by the advert count plus one when adverts load, so the starting value of 4 only
     * matters if the slideshow starts without that reply.
     */
    private int countdown = 4;//剩余轮播次数，每次间隔2秒
    private ArrayList<String> adUrls = new ArrayList<>();//图片轮播路径
    private int adIndex = 0;//图片轮播的当前序号
    Handler handler = new Handler();

    //注册推送并加载广告
    private void initPushAndTimer() {
        XGPushConfig.enableDebug(this,true);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                Log.w("dddddd","push成功");
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.w("dddddd","失败");
            }
        });
        loadAdverts();

        //八秒后没有获得数据则直接进入APP
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing() && adUrls.size()==0){
                    goToMain();
                }
            }
        },8000);
    }

    private void goToMain(){
        // finish removes the splash so that Back from MainActivity does not return to it.
        startPage(MainActivity.class);
        finish();
    }

    //轮播广告页面
    private void loadAdverts(){
        String url = ApiUrls.STARTUP_ADVERT_URL;
        Map<String,String> params = RequestParams.getCommonParams();
        params.put("chanerl_type",RequestParams.clientType);
        ApiRequester.post(url, params, new ContextHttpCallback(this) {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject rootObj = new JSONObject(data);
                    JSONArray advertList = rootObj.getJSONArray("startupadvert_list");
                    // Skips the slideshow when the splash is already finishing, for example after
                    // the skip button or the eight-second fallback.
                    if(!isFinishing()){
                        for(int i=0;i<advertList.length();i++){
                            JSONObject obj = advertList.getJSONObject(i);
                            if (obj.has("pic_path")) {
                                adUrls.add(obj.getString("pic_path"));
                            }
                        }

                        // Posting the task and setting countdown to size+1 gives one tick per
                        // advert plus a final tick that leaves. With 2 URLs, ticks at about 10,
                        // 2010 and 4010 ms bring countdown to 2, 1 and 0, and the last tick opens
                        // MainActivity.
                        handler.postDelayed(slideshowTask, 10);
                        countdown = adUrls.size()+1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    //轮播任务
    Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            // Checks the index against the list size, so once every advert has been shown the
            // remaining tick only counts down.
            if(adUrls.size() >0 && adUrls.size()>adIndex) {
                //播放广告
                imageLoader.loadImage(adUrls.get(adIndex), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        splashView.setImageBitmap(bitmap);
                        // adIndex advances only when a bitmap arrives, so a failed load leaves it
                        // unchanged and the next tick asks for the same URL again.
                        adIndex++;
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            //循环播放
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 2000);
            } else {
                if(!isFinishing()){
                    goToMain();
                }
            }
        }
    };

    @Override
    public void showPermissionDialog(String message) {
        MessageDialog dialog = new MessageDialog(this);

        dialog.setMessage(message);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up, if the app cannot write system settings, the OK button opens
                // this app's details page in system settings; on older versions it does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(LoadingActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the splash without opening the main screen.
                finish();
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    protected PermissionHelper permissionHelper;

    @Override
    protected void initLayout() {
        super.initLayout();
        //初始化应用程序数据
        AppInitializer.init();

        findViewByIdAndListen(R.id.iv_loading,true);
        splashView = (ImageView)findViewById(R.id.iv_loading);
        skipView = (TextView)findViewByIdAndListen(R.id.tv_time,true);
        skipView.setText("跳过");

        permissionHelper = PermissionHelper.getInstance();
        permissionHelper.checkPermissions(this,999,this);

        imageLoader = new ImageLoader(this);
    }

    @Override
    public void onPermissionGranted() {
        initPushAndTimer();
    }

    @Override
    public void onPermissionDenied() {
        // A denial reruns the same check with the same request code, so push registration and
        // adverts wait for a later grant.
        permissionHelper.checkPermissions(this,999,this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_time:
                // Skip leaves at once; the pending fallback and the slideshow both check
                // isFinishing before opening the main screen.
                goToMain();
                break;

        }
    }

    @Override//用户按下允许或拒绝时回调的函数。
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the user's answer to PermissionHelper, with this activity as the callback that
        // receives the outcome.
        permissionHelper.handleRequestResult(this,permissions,grantResults,this);
    }
}
