/*
 * Shows the user's bargain records as two tabbed lists, each a UserBargainFragment page, and lets
 * the user select and delete records in the visible tab. initContent first checks login; without
 * it, the login screen starts and this activity finishes. The right title button's label doubles
 * as the mode flag. enterEditMode shows the edit bar and tells the current fragment to allow
 * selection, updateSelection stores the chosen ids, and deleteSelected posts them. A tab change,
 * the 完成 button or a successful delete all return through exitEditMode, which clears the selection
 * and resets the current fragment.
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
import com.galtanex.app.fragment.UserBargainFragment;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.LineTab;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

/**
 * 个人中心，砍价记录
 *
 */

public class UserBargainActivity extends BaseActivity {

    private LineTab tabLayout;
    private ViewPager viewPager;
    Fragment[] fragments;

    private TextView editButton;
    private TextView editNumText;
    /**
     * Id string that deleteSelected sends as car_id; an empty string means nothing is selected.
     */
    private String selectedId = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_bargain;
    }

    /**
     * Reads editButton, which is set in getRightView, and the fragments array, so both must exist
     * before the first call. needRefresh is true only after a successful delete, so the fragment
     * reloads only when server data has changed.
     */
    public void exitEditMode(boolean needRefresh){
        editButton.setText("编辑");
        selectedId = "";
        editNumText.setText(String.format("已选%s条", ""+0));
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
        ((UserBargainFragment)fragments[viewPager.getCurrentItem()]).resetAndLoad(needRefresh);

    }

    @Override
    protected void initContent() {
        super.initContent();

        if (!isLoggedIn()){
            LoginHelper.startLogin(this);
            finish();
            return;
        }

        tabLayout = (LineTab) findViewById(R.id.tab);
        viewPager = ((ViewPager)findViewById(R.id.viewPager));

        editNumText = (TextView) findViewById(R.id.tv_edit_num);

        // Index 0 belongs to the 在售 tab and index 1 to the 已下架 tab, matching the titles below;
        // each fragment receives its own index.
        fragments = new Fragment[2];
        fragments[0] = UserBargainFragment.newInstance(0);
        fragments[1] = UserBargainFragment.newInstance(1);

        viewPager.setAdapter(new FragmentTabAdapter(this, fragments, new String[]{"在售","已下架"}));
        tabLayout.setViewPager(viewPager);
        // A limit of 2 covers both pages, so the tab not shown is kept rather than rebuilt.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        setBackEnabled(false);
        setTitleText("砍价记录");
        // Sets the starting view state: label 编辑, count zero, edit bar hidden and no reload.
        exitEditMode(false);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Changing tabs drops the selection made in the previous tab, so a delete only
                // sends ids chosen in the tab now shown.
                exitEditMode(false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected View getRightView() {
        editButton = (TextView) createTextButton("编辑",this);

        return editButton;
    }

    public void enterEditMode(){
        editButton.setText("完成");
        findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
        ((UserBargainFragment)fragments[viewPager.getCurrentItem()]).enableEditMode();
    }

    public void updateSelection(int selected, String selectedId){
        this.selectedId = selectedId;
        // For example, selected = 3 shows 已选3条.
        editNumText.setText(String.format("已选%s条", ""+selected));
    }

    private void deleteSelected(){
        // With nothing selected, only a toast appears and no request is sent.
        if (TextUtils.isEmpty(selectedId)){
            ToastUtils.showMessage("请选择要取消记录");
        }else{
            String url = ApiUrls.deleteBargain;
            Map<String, String> params = RequestParams.getCommonParams();
            params.put("car_id", selectedId);

            ApiRequester.post(url, params, new ResponseCallback(this, "删除数据中") {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    exitEditMode(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_right:
                TextView button = (TextView) v;
                // The label decides the action: 编辑 enters edit mode, and 完成 leaves it without
                // reloading.
                if (button.getText().toString().equals("编辑")){
                    enterEditMode();
                }else if (button.getText().toString().equals("完成")){
                    exitEditMode(false);
                }
                break;
            case R.id.tv_edit_submit:
                deleteSelected();
                break;
            default:
                break;
        }
    }
}
