/*
 * Shows a paged collection list in a pull-to-refresh list, with a value from the "type" argument
 * sent as "sold". The adapter and the response handler share one collections list: page 1 clears
 * it, each success appends the results and advances the page counter. Pulling down restarts at
 * page 1 and pulling up requests the next page. A host can turn on edit mode or call resetAndLoad
 * to clear check marks and optionally reload.
 */
package com.galtanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtanex.app.R;
import com.galtanex.app.adapter.CollectionAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.CollectionBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCollectionFragment extends BaseFragment {
    PullToRefreshListView listView;
    CollectionAdapter adapter;
    /**
     * Next page to fetch, starting at 1; only a successful response advances it, so a failure
     * retries the same page.
     */
    int page = 1;
    /**
     * Value from the "type" argument, sent to the server as sold.
     */
    int viewType = 0;
    /**
     * Shared with the adapter, so changes must be followed by notifyDataSetChanged.
     */
    List<CollectionBean.CollectionListBean> collections = new ArrayList<>();

    /**
     * The type is stored in the arguments so onCreate can restore it after recreation.
     */
    public static UserCollectionFragment newInstance(int type){
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadCollections(final boolean showDialog){
        // Paging is turned back on for each request and turned off only when a page after the
        // first comes back empty.
        listView.setHasMoreData(true);
        adapter.setEditMode(false);
        String url = ApiUrls.COLLECTION_URL;
        Map params = RequestParams.getCommonParams();
        params.put("sold",viewType+"");
        params.put("page", page+"");
        // A dialog appears only when showDialog is true; pull refreshes pass null instead of the
        // activity.
        ApiRequester.post(url, params, new ResponseCallback(showDialog ? getActivity()  : null, null){
            @Override
            public void onFailure() {
                super.onFailure();
                // Both refresh indicators are stopped, since either pull direction may have
                // started this request.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                CollectionBean collectionBean = JsonUtil.fromJson(response, CollectionBean.class);
                if (page == 1) {
                    collections.clear();
                }
                // An empty page after the first ends paging; for example, page 4 with 0 items
                // disables pull-up, while an empty page 1 leaves the list empty.
                if (collectionBean.getCollection_list().size() == 0 && page != 1) {
                    listView.setHasMoreData(false);
                }
                collections.addAll(collectionBean.getCollection_list());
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
        // Clears every item's check mark and leaves edit mode before the optional reload.
        for (int i = 0; i < collections.size(); i++) {
            collections.get(i).setChecked(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
        if (needLoad){
            // Restarting at page 1 makes the response replace the list instead of appending to it.
            page = 1;
            loadCollections(true);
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
        // Reuses the appointment layout, which holds the list view at id lv.
        rootView = View.inflate(getActivity(), R.layout.fragment_appointment,null);
        listView = (PullToRefreshListView) findView(R.id.lv);
        adapter = new CollectionAdapter(getActivity(), collections);
        listView.setAdapter(adapter);
        // Initial load with a dialog, run before the refresh listener is attached.
        loadCollections(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                page = 1;
                loadCollections(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadCollections(false);
            }
        });
        return rootView;
    }

}
