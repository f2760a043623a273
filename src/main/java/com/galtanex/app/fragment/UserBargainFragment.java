/*
 * Shows a paged bargain list in a pull-to-refresh list, filtered by a value from the "type"
 * argument that is sent as "sold". Every response goes into one shared bargains list that the
 * adapter also shows; page 1 clears it first and each success moves the page counter forward.
 * Pulling down reloads from page 1, pulling up loads the next page, and resetAndLoad clears check
 * marks and edit mode and can reload with a dialog.
 */
package com.galtanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtanex.app.R;
import com.galtanex.app.adapter.BargainAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.BargainBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserBargainFragment extends BaseFragment {
    PullToRefreshListView listView;
    BargainAdapter adapter;
    /**
     * Page to request next, starting at 1; a failed request leaves it unchanged, so the same page
     * is retried.
     */
    int page = 1;
    /**
     * Value from the "type" argument, sent as the sold parameter.
     */
    int viewType = 0;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    List<BargainBean.BargainListBean> bargains = new ArrayList<>();

    /**
     * Keeps the type in the arguments so that onCreate can read it after recreation.
     */
    public static UserBargainFragment newInstance(int type){
        UserBargainFragment fragment = new UserBargainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadBargains(final boolean showDialog){
        // Paging is re-enabled before each request and switched off only when a later page is
        // empty.
        listView.setHasMoreData(true);
        adapter.setEditMode(false);
        String url = ApiUrls.BARGAIN_URL;
        Map params = RequestParams.getCommonParams();
        params.put("sold",viewType+"");
        params.put("page", page+"");
        // A dialog is shown only for explicit loads; pull refreshes pass null.
        ApiRequester.post(url, params, new ResponseCallback(showDialog ? getActivity()  : null, null){
            @Override
            public void onFailure() {
                super.onFailure();
                // Both indicators are stopped because either pull may have started this request.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                BargainBean bargainBean = JsonUtil.fromJson(response, BargainBean.class);
                if (page == 1) {
                    bargains.clear();
                }
                // An empty response for any page after the first means no more data; for example,
                // page 2 with 0 items stops pull-up.
                if (bargainBean.getBargain_list().size() == 0 && page != 1) {
                    listView.setHasMoreData(false);
                }
                bargains.addAll(bargainBean.getBargain_list());
                adapter.notifyDataSetChanged();
                page ++;
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }
        });
    }

    public boolean enableEditMode(){
        adapter.setEditMode(true);
        return true;
    }

    public boolean resetAndLoad(boolean needLoad){
        // Unchecks every item and leaves edit mode before the optional reload.
        for (int i = 0; i < bargains.size(); i++) {
            bargains.get(i).setChecked(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
        if (needLoad){
            // Resetting to page 1 makes the success handler clear the list before adding results.
            page = 1;
            loadBargains(true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            viewType = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the appointment list, with its list view at id lv.
        rootView = View.inflate(getActivity(), R.layout.fragment_appointment,null);
        listView = (PullToRefreshListView) findView(R.id.lv);
        adapter = new BargainAdapter(getActivity(), bargains);
        listView.setAdapter(adapter);
        // First load shows a dialog; the refresh listener is attached afterwards.
        loadBargains(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                page = 1;
                loadBargains(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadBargains(false);
            }
        });
        return rootView;
    }

}
