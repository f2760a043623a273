/*
 * Shows the user's price-drop reminders as two tabbed lists, each a UserRemindFragment page, and
 * lets the user select and delete reminders in the visible tab. initContent sends a logged-out
 * user to login and finishes; otherwise it builds the tabs and starts in view mode. The right
 * title button's label is the mode flag: enterEditMode shows the edit bar and enables selection in
 * the current fragment, updateSelection stores the chosen ids, and deleteSelected posts them.
 * Leaving edit mode clears the selection and passes needRefresh to the current fragment's
 * refreshList.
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
import com.galtanex.app.fragment.UserRemindFragment;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.LineTab;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

/**
 * 个人中心，降价提醒
 *
 */

public class UserRemindActivity extends BaseActivity {

    private LineTab tabLayout;
    private ViewPager viewPager;
    Fragment[] fragments;

    private TextView editButton;
    private TextView editNumText;
    /**
     * Id string posted as car_id on delete; an empty string means no reminder is selected.
     */
    private String selectedId = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_remind;
    }

    /**
     * Relies on editButton from getRightView and on the fragments array. needRefresh is true only
     * after a successful delete; tab changes and the 完成 button pass false.
     */
    public void exitEditMode(boolean needRefresh){
        editButton.setText("编辑");
        selectedId = "";
        editNumText.setText(String.format("已选%s条", ""+0));
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
        ((UserRemindFragment)fragments[viewPager.getCurrentItem()]).refreshList(needRefresh);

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

        // Index 0 matches the 在售 tab and index 1 the 已下架 tab; each fragment is created with its
        // own index.
        fragments = new Fragment[2];
        fragments[0] = UserRemindFragment.newInstance(0);
        fragments[1] = UserRemindFragment.newInstance(1);

        viewPager.setAdapter(new FragmentTabAdapter(this, fragments, new String[]{"在售","已下架"}));
        tabLayout.setViewPager(viewPager);
        // A limit of 2 covers both pages, so neither tab's page is dropped when the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        setBackEnabled(false);
        setTitleText("降价提醒");
        // Starting state: label 编辑, count zero, edit bar hidden and the fragment told not to
        // reload.
        exitEditMode(false);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // A tab change ends edit mode, so ids chosen in the previous tab cannot be deleted
                // from the new one.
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
        ((UserRemindFragment)fragments[viewPager.getCurrentItem()]).enableEditMode();
    }

    public void updateSelection(int selected, String selectedId){
        this.selectedId = selectedId;
        // Only the count is displayed; for example, 4 shows 已选4条, while the id string is kept for
        // deleteSelected.
        editNumText.setText(String.format("已选%s条", ""+selected));
    }

    private void deleteSelected(){
        // Without a selection, only a toast is shown and nothing is posted.
        if (TextUtils.isEmpty(selectedId)){
            ToastUtils.showMessage("请选择要取消记录");
        }else{
            String url = ApiUrls.deleteRemind;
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
                // The current label picks the action: 编辑 enters edit mode, and 完成 exits without a
                // reload.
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
