/*
 * Shows the user's viewing appointments in two tabs, upcoming and history, each a
 * UserAppointmentFragment, and lets the user cancel a selected one. Guests are sent to login and
 * the page closes before any view is set up. The header button's text doubles as the edit state:
 * 编辑 enters edit mode on the current fragment, while 完成 or a tab switch resets it through
 * resetEdit, which also reloads that fragment. The fragment reports selections through selectCar.
 * deleteSelected posts the chosen car id and, on success, resets and reloads with update set.
 */
package com.galtanex.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.adapter.FragmentTabAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.fragment.UserAppointmentFragment;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.LineTab;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

/**
 * 预约看车记录
 */
public class UserAppointmenActivity extends BaseActivity {

    private ViewPager viewPager;
    private LineTab tabs;
    private TextView editView;
    private TextView selectedCountView;
    /**
     * Indexed by the pager's current item; both entries are UserAppointmentFragment, which the
     * casts below rely on.
     */
    Fragment[] fragments;

    /**
     * Holds only the id last passed to selectCar; empty means nothing is selected and blocks
     * deletion.
     */
    private String selectedCarId = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_appointment;
    }

    @Override
    protected void initContent() {
        super.initContent();
        if (!isLoggedIn()) {
            LoginHelper.startLogin(this);
            finish();
            return;
        }
        tabs = (LineTab) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        selectedCountView = (TextView) findViewById(R.id.tv_edit_num);

        fragments = new Fragment[]{UserAppointmentFragment.newInstance(0), UserAppointmentFragment.newInstance(1)};
        FragmentTabAdapter adapter = new FragmentTabAdapter(this, fragments, new String[]{"最近待看", "历史预约"});
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // With two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        setupRightButton();
        setTitleText("预约看车记录");
        // This needs editView, which is presumed to be created by setupRightButton through
        // getRightView. Keep it after setupRightButton.
        resetEdit(false);

        //移动到下一页时，还原编辑状态
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                resetEdit(false);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected View getRightView() {
        // Keeps a reference so the edit-mode methods can change the button text later.
        editView = (TextView) createTextButton("编辑", this);
        return editView;
    }

    public void enterEditMode() {
        editView.setText("完成");
        findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
        ((UserAppointmentFragment) fragments[viewPager.getCurrentItem()]).enableEditMode();
    }

    public void resetEdit(boolean update) {
        editView.setText("编辑");
        selectedCarId = "";
        selectedCountView.setText(String.format("已选%s条", 0 + ""));
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
        ((UserAppointmentFragment) fragments[viewPager.getCurrentItem()]).resetAndLoad(update);
    }

    public void selectCar(int count, String carId) {
        selectedCarId = carId;
        selectedCountView.setText(String.format("已选%s条", count + ""));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_right:
                // The button's text is the edit state, so changing these labels changes the
                // behaviour.
                if (((TextView) v).getText().toString().equals("编辑")) {
                    enterEditMode();
                } else if (((TextView) v).getText().toString().equals("完成")) {
                    resetEdit(false);
                }
                break;
            case R.id.tv_edit_submit:
                deleteSelected();
                break;
        }
    }

    private void deleteSelected() {
        if (TextUtils.isEmpty(selectedCarId)) {
            ToastUtils.showMessage("请选择要取消记录");
            return;
        }
        String url = ApiUrls.DELETE_APPOINTMENT;
        Map<String, String> params = RequestParams.getCommonParams();
        params.put("car_id", selectedCarId);

        ApiRequester.post(url, params, new ResponseCallback(this, "删除数据中") {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Runs only on success, so a failed request leaves edit mode and the selection as
                // they were.
                resetEdit(true);
            }
        });
    }
}
