/*
 * Hosts the home screen inside a NavigationFragment whose root is a MainFragment, and at start
 * runs two background tasks. One is a version check, limited to once an hour, that can offer an
 * update download through UpdateService. The other is location tracking that saves each fix with
 * App.saveLocation. The time an update dialog was last built is kept in shared preferences and
 * gates later checks. Activity results not addressed to a fragment are forwarded to the navigation
 * fragment, and dispatchIntent passes intents to the main fragment's buy-car tab.
 */
package com.galtanex.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.VersionBean;
import com.galtanex.app.fragment.MainFragment;
import com.galtanex.app.fragment.NavigationFragment;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.service.UpdateService;
import com.galtanex.app.ui.MessageDialog;
import com.galtanex.app.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends BaseFragmentActivity {

    NavigationFragment navigationFragment;
    MainFragment mainFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.auto_complete_list;
    }

    @Override
    protected void initLayout() {
        // The navigation fragment gets MainFragment as its root before the transaction is
        // committed, then replaces whatever container1 holds, under the tag FRAGMENT_TAG.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        navigationFragment = new NavigationFragment();
        mainFragment = new MainFragment();
        navigationFragment.setRootFragment(mainFragment);
        fragmentTransaction.replace(R.id.container1, navigationFragment, "FRAGMENT_TAG");
        fragmentTransaction.commit();

        checkUpdate();
        //启动定位
        startLocation();
    }
    /**
     * Stores the time in milliseconds under "time" in the "updateShowTime" preferences; commit
     * writes synchronously.
     */
    private void saveUpdateTime(long time){
        SharedPreferences sp = getSharedPreferences("updateShowTime",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time",time);
        editor.commit();
    }
    //自动升级
    private void checkUpdate(){
        long time = System.currentTimeMillis();
        long updateTime = getLastUpdateTime();
        //每小时检查一次升级
        if((time-updateTime)>=60*60*1000){
            String url = ApiUrls.VERSION_URL;
            Map<String,String> params = RequestParams.getCommonParams();
            params.put("client",RequestParams.clientType);
            ApiRequester.post(url,params,new ResponseCallback(null,null){
              @Override
              public void onSuccess(String data) {
                  super.onSuccess(data);
                  // 解析得到更新对象
                  VersionBean verbean = JsonUtil.fromJson(data,VersionBean.class);
                  final VersionBean.VersionInfoBean versionInfo =  verbean.getVersion_info();
                  /* 核查版本是否一致 */
                  if (!App.getVersionName().equals(versionInfo.getVersion_id())) {
                      final MessageDialog dialog = new MessageDialog(MainActivity.this);
                      String contentText = versionInfo.getUpdate_content();
                      if (TextUtils.isEmpty(contentText)) {
                          contentText = "发现新版本V" + versionInfo.getVersion_id();
                      }
                      dialog.getMessageText().setText(contentText);
                      dialog.getOkButton().setText("立即升级");
                      dialog.getCancelButton().setText("下次再说");
                      // With is_update set to "1" the cancel button is hidden, leaving only the
                      // upgrade button.
                      if (versionInfo.getIs_update().equals("1")) {// 强制更新
                          dialog.getCancelButton().setVisibility(View.GONE);
                      }

                      dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // Keep the extra key "updataurl" exactly as spelled, since it is the
                              // name under which the service is given the download path.
                              Intent intent = new Intent(MainActivity.this,UpdateService.class);
                              intent.putExtra("updataurl",versionInfo.getDownload_path());
                              startService(intent);
                              dialog.dismiss();
                          }
                      });

                      // The time is saved only when versions differ, so with matching versions
                      // nothing is stored and the next launch checks again; after an offer, checks
                      // are skipped for the next hour.
                      saveUpdateTime(System.currentTimeMillis());
                  }
              }
            });
        }
    }

    private long getLastUpdateTime(){
        SharedPreferences sp = getSharedPreferences("updateShowTime",MODE_PRIVATE);
        long time = sp.getLong("time",0);
        return time;
    }

    private LocationManager locationManager;
    private String locationProvider;
    //启动定位
    private void startLocation(){
        // Either permission is enough to go on; only when both are missing does location tracking
        // give up for this session.
        int hasGps = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasNetWork = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(hasGps != PackageManager.PERMISSION_GRANTED && hasNetWork != PackageManager.PERMISSION_GRANTED){
            Log.w("location","获取定位权限失败");
            return;
        }

        //获取LocationManager对象
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //选择可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // getProviders(true) lists only enabled providers, and GPS is preferred over the network
        // provider when both are enabled.
        if(providers.contains(LocationManager.GPS_PROVIDER)){
            locationProvider = LocationManager.GPS_PROVIDER;
        }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }else{
            Log.w("location","没有位置提供器可供使用");
            return;
        }

        // The cached fix is only logged, not saved; App.saveLocation is reached only through the
        // listener.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if(location!=null){
            Log.w("location","第一次请求的信息");
        }else{
            Log.w("location","无法获得当前位置");
        }
        // Registers the listener with a minimum interval of 60000 ms and a minimum distance of
        // 1000 m between updates.
        locationManager.requestLocationUpdates(locationProvider,60000,1000,locationListener);
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.w("location",location.getLongitude()+"_"+location.getLatitude());
            App.saveLocation(location);
            //位置信息变化时触发
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            //位置提供器状态变更时触发
        }

        @Override
        public void onProviderEnabled(String provider) {
            //位置提供器被打开时触发
        }

        @Override
        public void onProviderDisabled(String provider) {
            //位置提供器关闭时触发
        }
    };

    /**
     * Forwards to the main fragment created in initLayout, so calling it before initLayout has run
     * would find mainFragment null.
     */
    public void dispatchIntent(Intent intent) {
        mainFragment.openBuyCarTab(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of a fragment's own requests (its index above the low 16 bits) were delivered by super already
        if (navigationFragment != null && (requestCode >> 16) == 0) {
            navigationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager is set only after startLocation passed its permission check, and the
        // same check guards removeUpdates here.
        if(locationManager!=null){
            int hasGps = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasNetWork = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(hasGps == PackageManager.PERMISSION_GRANTED || hasNetWork == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

}
