/*
 * Shows one page-by-page list of reminders, chosen by a type passed in at creation and sent to the
 * server as the "sold" parameter. requestReminds posts the current page number; on success it adds
 * the results to a list shared with the adapter and advances the page. Pull-down refresh and
 * refreshList reset the page to 1, so the next response replaces the list. Pull-up requests the
 * next page. enableEditMode and refreshList switch the adapter's select mode on and off.
 */
package com.galtanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtanex.app.R;
import com.galtanex.app.adapter.RemindAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.RemindBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserRemindFragment extends BaseFragment {
    PullToRefreshListView listView;

    RemindAdapter adapter;

    /**
     * Holds the next page to ask for. It starts at 1 and is advanced only in onSuccess, so a
     * failed request leaves it unchanged.
     */
    int page = 1;
    int type = 0;

    /**
     * The adapter is built on this list at creation. The callback changes it in place and then
     * calls notifyDataSetChanged.
     */
    List<RemindBean.RemindListBean> reminders = new ArrayList<>();

    /**
     * The type goes into the arguments bundle, which the framework restores when it re-creates the
     * fragment, and onCreate reads it from there.
     */
    public static UserRemindFragment newInstance(int type) {
        UserRemindFragment instance = new UserRemindFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    private void requestReminds(boolean showLoader) {
        // Every request first allows loading more again. Only an empty response after the first
        // page turns this off.
        listView.setHasMoreData(true);
        adapter.setSelectMode(false);

        String url = ApiUrls.remindListUrl;
        Map<String, String> params = RequestParams.getCommonParams();
        params.put("sold", type + "");
        params.put("page", page + "");
        // When showLoader is false, null is passed in place of the activity, which is how the
        // background pull-to-refresh requests are made.
        ApiRequester.post(url, params, new ResponseCallback(showLoader ? getActivity() : null, null) {
            @Override
            public void onFailure() {
                super.onFailure();
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                RemindBean bean = JsonUtil.fromJson(response, RemindBean.class);
                // A response for page 1 replaces the list instead of adding to it, which is what
                // makes pull-down and refreshList act as a full reload.
                if (page == 1) {
                    reminders.clear();
                }
                // An empty first page still leaves more data allowed. For example, if page 3 comes
                // back empty, no more data is flagged, and page still moves to 4 below.
                if (bean.getRemind_list().size() == 0 && page != 1) {
                    listView.setHasMoreData(false);
                }
                reminders.addAll(bean.getRemind_list());
                adapter.notifyDataSetChanged();
                page++;
                // Both completion calls are made because the same callback serves pull-down,
                // pull-up and direct loads.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }
        });
    }

    public boolean enableEditMode(){
        adapter.setSelectMode(true);
        return true;
    }

    public boolean refreshList(boolean needLoad){
        // The checked flags are cleared item by item. The adapter calls sit inside the loop, so
        // with an empty list select mode is not switched off here.
        for(int i =0; i < reminders.size(); i++){
            reminders.get(i).setChecked(false);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }

        // Reloading starts again at page 1 and shows the loader.
        if(needLoad) {
            page = 1;
            requestReminds(true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type keeps its default of 0.
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getActivity(), R.layout.fragment_appointment, null);
        listView = findView(R.id.lv);
        adapter = new RemindAdapter(getActivity(), reminders);
        listView.setAdapter(adapter);
        // The first page loads as soon as the view is built, with the loader shown.
        requestReminds(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                page = 1;
                requestReminds(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                // Pull-up reuses the page number already advanced by the last success, which makes
                // it load the next page.
                requestReminds(false);
            }
        });

        return rootView;
    }

}
