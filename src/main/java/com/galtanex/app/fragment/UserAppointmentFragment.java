/*
 * Shows a paged list of appointments in a pull-to-refresh list, filtered by a view type from the
 * "type" argument. The list view's adapter and the fetch callback share one appointments list:
 * each successful response is appended, page 1 clears the list first, and the page counter moves
 * forward. Pulling down restarts at page 1 and pulling up fetches the next page. enableEditMode
 * and resetAndLoad let a host turn on edit mode, clear check marks and reload.
 */
package com.galtanex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtanex.app.R;
import com.galtanex.app.adapter.AppointmentAdapter;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.AppointmentBean;
import com.galtanex.app.net.ApiRequester;
import com.galtanex.app.net.ResponseCallback;
import com.galtanex.app.ui.refresh.PullToRefreshBase;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAppointmentFragment extends BaseFragment {
    PullToRefreshListView listView;
    AppointmentAdapter adapter;
    /**
     * Next page to request, starting at 1; it advances only on success, so a failed request
     * retries the same page.
     */
    int page = 1;
    /**
     * Read from the "type" argument and sent as view_state.
     */
    int viewType = 0;
    /**
     * The same list object is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    List<AppointmentBean.AppointmentListBean> appointments = new ArrayList<>();

    /**
     * Stores the type in the arguments, where onCreate reads it back, including after recreation.
     */
    public static UserAppointmentFragment newInstance(int type){
        UserAppointmentFragment fragment = new UserAppointmentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadAppointments(final boolean showDialog){
        // More data is re-enabled before each request and turned off only when a later page comes
        // back empty.
        listView.setHasMoreData(true);
        adapter.setEditMode(false);
        String url = ApiUrls.APPOINTMENT_URL;
        Map params = RequestParams.getCommonParams();
        params.put("view_state",viewType+"");
        params.put("page", page+"");
        // Passing the activity shows a dialog; pull refreshes pass null and rely on the list's own
        // indicator.
        ApiRequester.post(url, params, new ResponseCallback(showDialog ? getActivity()  : null, null){
            @Override
            public void onFailure() {
                super.onFailure();
                // Both indicators are stopped because either pull direction may have started this
                // request.
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                AppointmentBean appointmentBean = JsonUtil.fromJson(response, AppointmentBean.class);
                if (page == 1) {
                    appointments.clear();
                }
                // An empty page past the first ends paging; for example, page 3 with 0 items stops
                // pull-up, while an empty page 1 just shows an empty list.
                if (appointmentBean.getAppointment_list().size() == 0 && page != 1) {
                    listView.setHasMoreData(false);
                }
                appointments.addAll(appointmentBean.getAppointment_list());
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
        for (int i = 0; i < appointments.size(); i++) {
            appointments.get(i).setChecked(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
        if (needLoad){
            // Resetting to page 1 makes the reload replace the list instead of appending to it.
            page = 1;
            loadAppointments(true);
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
        rootView = View.inflate(getActivity(), R.layout.fragment_appointment,null);
        listView = (PullToRefreshListView) findView(R.id.lv);
        adapter = new AppointmentAdapter(getActivity(), appointments);
        listView.setAdapter(adapter);
        // First load shows a dialog; it runs before the refresh listener is attached.
        loadAppointments(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                page = 1;
                loadAppointments(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                loadAppointments(false);
            }
        });
        return rootView;
    }

}
