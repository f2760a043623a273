/*
 * Builds the user account screen, where each entry opens another screen, a web page or the phone
 * dialer. onCreateView inflates the layout and registers this fragment as click listener on the
 * name label, the settings button and eight menu entries. onClick switches on the tapped view's id
 * to choose the destination. refreshUserName shows the signed-in user's phone number, or a sign-in
 * prompt that is clickable only while nobody is logged in.
 */
package com.galtanex.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.SettingActivity;
import com.galtanex.app.activity.UserAppointmenActivity;
import com.galtanex.app.activity.UserBargainActivity;
import com.galtanex.app.activity.UserBrowseActivity;
import com.galtanex.app.activity.UserCollectionActivity;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.activity.UserRemindActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.entity.UserInfo;

public class UserFragment extends BaseFragment {
    /**
     * Kept as a field because refreshUserName changes its text and enabled state after the view
     * has been built.
     */
    private TextView userNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The result is stored in rootView so the findViewByIdAndListen calls below can look up
        // child views inside it.
        rootView = inflater.inflate(R.layout.fragment_user, null);

        // Passing true attaches this fragment as the click listener, so a tap on the name reaches
        // the tv_user_name case in onClick.
        userNameView = findViewByIdAndListen(R.id.tv_user_name, true);

        findViewByIdAndListen(R.id.btn_setting, true);

        findViewByIdAndListen(R.id.tv_appointment, true);//用户预约
        findViewByIdAndListen(R.id.tv_bargain, true);//我的砍价
        findViewByIdAndListen(R.id.tv_remind, true);//我的提醒
        findViewByIdAndListen(R.id.tv_collection, true);//我的收藏
        findViewByIdAndListen(R.id.tv_browse, true);//浏览记录

        findViewByIdAndListen(R.id.tv_sale_progress, true);//销售进度
        findViewByIdAndListen(R.id.tv_customer, true);//电话客服
        findViewByIdAndListen(R.id.tv_feedback, true);//意见反馈

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each id listened to in onCreateView has exactly one case here, and a click from any
        // other view falls through and does nothing.
        switch (v.getId()) {
            case R.id.tv_sale_progress://销售进度
                // WebActivity receives the page to load through the "url" extra, the same key the
                // feedback case uses.
                Intent saleIntent = new Intent(getContext(), WebActivity.class);
                saleIntent.putExtra("url", ApiUrls.SELL_SCHEDULE_URL);
                startActivity(saleIntent);
                break;
            case R.id.btn_setting: //设置
                startActivity(SettingActivity.class);
                break;
            case R.id.tv_user_name: //用户登录
                startActivity(UserLoginActivity.class);
                break;
            case R.id.tv_appointment: //用户预约
                startActivity(UserAppointmenActivity.class);
                break;
            case R.id.tv_bargain: //我的砍价
                startActivity(UserBargainActivity.class);
                break;
            case R.id.tv_remind: //我的提醒
                startActivity(UserRemindActivity.class);
                break;
            case R.id.tv_collection: //我的收藏
                startActivity(UserCollectionActivity.class);
                break;
            case R.id.tv_browse: //浏览记录
                startActivity(UserBrowseActivity.class);
                break;
            case R.id.tv_customer: //电话客服
                // This uses the dial action, which opens the dialer with the number filled in and
                // leaves the user to place the call.
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:400-000-0000")));
                break;
            case R.id.tv_feedback: //意见反馈
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", ApiUrls.feedbackUrl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void refreshUserName() {
        super.refreshUserName();
        // The logged-in check decides both the label text and whether a tap can still open the
        // login screen.
        if (App.getInstance().isUserLoggedIn()) {
            UserInfo userInfo = App.getInstance().getUserInfo();
            userNameView.setText(userInfo.getPhone());
            // A disabled view receives no click events, so a logged-in user who taps their phone
            // number does not reach the login case.
            userNameView.setEnabled(false);
        } else {
            userNameView.setText("请先注册/登录");
            // Re-enabling matters because the same view may have been disabled by an earlier call
            // made while a user was logged in.
            userNameView.setEnabled(true);
        }
    }
}
