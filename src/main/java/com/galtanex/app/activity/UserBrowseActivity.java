/*
 * Shows the user's browse history as one pull-to-refresh list that pages through server results,
 * and lets the user select and delete entries. initContent checks login, binds BrowseListAdapter
 * to browseList and loads page 1 with a loading indicator. A pull down reloads from page 1, and a
 * pull up fetches the next page. The right title button's label drives edit mode, which toggles
 * the adapter's edit state; updateSelection stores the ids that deleteSelected posts, and a
 * successful delete leaves edit mode and reloads from page 1.
 */
package com.galtanex.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.adapter.BrowseListAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.BrowseBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人中心，浏览记录
 *
 */

public class UserBrowseActivity extends BaseActivity {

    private PullToRefreshListView listView;
    /**
     * Next page to request. It starts at 1 and advances only after a successful load, so a failed
     * request asks for the same page again.
     */
    private int page = 1;
    /**
     * Backing list shared with the adapter: a page-1 load clears it, and every later load appends
     * to it.
     */
    List<BrowseBean.BrowseListBean> browseList = new ArrayList<>();
    BrowseListAdapter adapter;

    private TextView editButton;
    private TextView editNumText;
    private String selectedId = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_browse;
    }

    /**
     * This screen holds its list directly rather than in fragments, so leaving edit mode switches
     * the adapter off and clears each item's check through resetChecked.
     */
    public void exitEditMode(boolean needRefresh){
        editButton.setText("编辑");
        selectedId = "";
        editNumText.setText(String.format("已选%s条", ""+0));
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
        adapter.setEditMode(false);
        resetChecked(needRefresh);
    }

    /**
     * 重置选择
     * @param needRefresh 是否重新刷新数据
     */
    public boolean resetChecked(boolean needRefresh){
        for (int i=0; i<browseList.size(); i++){
            browseList.get(i).setChecked(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }

        if (needRefresh){
            // Reset before loading so the success handler replaces the old rows instead of
            // appending to them.
            page = 1;
            loadData(true);
        }

        return true;
    }

    @Override
    protected void initContent() {
        super.initContent();

        if (!isLoggedIn()){
            LoginHelper.startLogin(this);
            finish();
            return;
        }

        listView = (PullToRefreshListView) findViewById(R.id.lv);

        editNumText = (TextView) findViewById(R.id.tv_edit_num);

        adapter = new BrowseListAdapter(this, browseList);
        listView.setAdapter(adapter);

        setBackEnabled(false);
        setTitleText("浏览记录");

        // Only this first load passes true; loads started by a pull pass false.
        loadData(true);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadData(false);
            }
        });

        // The edit bar starts hidden here, because initContent does not call exitEditMode on this
        // screen.
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
    }

    public void updateSelection(int selected, String selectedId){
        this.selectedId = selectedId;
        editNumText.setText(String.format("已选%s条", ""+selected));
    }

    @Override
    protected View getRightView() {
        editButton = (TextView) createTextButton("编辑",this);

        return editButton;
    }

    public void enterEditMode(){
        editButton.setText("完成");
        findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
    }

    private void loadData(final boolean showLoading){
        // Each load turns more data back on, so a list that reached its end can page again after a
        // refresh.
        listView.setHasMoreData(true);

        String url = ApiUrls.browseList;
        Map<String, String> params = RequestParams.getCommonParams();
        params.put("page", ""+page);

        // The callback receives this activity only when showLoading is true; pull-triggered loads
        // give it null.
        ApiRequester.post(url, params, new ResponseCallback(showLoading?this:null, null) {
            @Override
            public void onFailure() {
                super.onFailure();
                // Both refresh indicators are stopped, because either pull could have started this
                // load.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                BrowseBean model = JsonUtil.fromJson(response, BrowseBean.class);
                // page == 1 marks a fresh load, so old rows are dropped before the new ones are
                // added.
                if (page == 1) browseList.clear();

                // An empty first page means there are no records and shows a toast. An empty later
                // page means the end was reached and stops further pull-up loading.
                if (model.getBrowse_list().size() == 0) {
                    if (page == 1)
                        ToastUtils.showMessage("没有找到记录");
                    else
                        listView.setHasMoreData(false);
                }
                browseList.addAll(model.getBrowse_list());
                adapter.notifyDataSetChanged();
                // Trace: after pages 1 and 2 load, page is 3. A pull down sets it back to 1, and
                // the next success clears the list and leaves page at 2.
                page++;

                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }
        });
    }

    private void deleteSelected(){
        if (TextUtils.isEmpty(selectedId)){
            ToastUtils.showMessage("请选择要取消记录");
        }else{
            String url = ApiUrls.deleteBrowse;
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
