/*
 * A screen for picking a group member to mention. It reads the group id from the activity intent,
 * fills the list from AtSomeoneAdapter's local data, and asks the API queue for fresh data. With
 * no local members, it first fetches group info with a progress indicator and requests the member
 * list once that succeeds; otherwise it requests members directly. New data reaches the list
 * through the adapter's own store listeners, not through this fragment. The queue and store
 * listeners added in createContentView are removed in onDestroy.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.group.GetGroupInfoApi;
import com.calrelor.ginger.model.group.GetGroupMembersApi;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AtSomeoneFragment extends ActionBarFragment implements ApiListener {

    private static final String TAG = "Ginger.ChatAtSomeoneFragment";

    private long groupId;
    private AtSomeoneAdapter adapter;
    private RecyclerView memberList;

    @Override
    protected View createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View v = null;
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Back navigation finishes the activity without setting a result, so the caller
                // gets RESULT_CANCELED rather than a nickname.
                getActivity().finish();
                return true;
            }
        });
        setTitleRes(R.string.title_at_somebody);
        // A missing extra yields -1, which the adapter then uses as the group id in its store
        // query.
        groupId = getActivity().getIntent().getLongExtra("chat_group_id", -1);

        v = inflater.inflate(R.layout.at_someone_ui, container, false);
        memberList = (RecyclerView)v.findViewById(R.id.member_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        memberList.setLayoutManager(linearLayoutManager);
        adapter = new AtSomeoneAdapter(getActivity(), groupId);
        memberList.setAdapter(adapter);

        // request to load up-to-date members
        if(adapter.getItemCount() <= 0) {
            List<Long> groupids = new ArrayList<Long>();
            groupids.add(groupId);
            AppFacade.getInstance().getApiQueue().enqueue(new GetGroupInfoApi(groupids, "profile"));
            showProgressRes(R.string.requesting);

        } else {
            GetGroupMembersApi getGroupMembersApi = new GetGroupMembersApi(groupId);
            AppFacade.getInstance().getApiQueue().enqueue(getGroupMembersApi);
        }

        AppFacade.getInstance().getApiQueue().addListener(
                ProtocolConstants.API_ID_GET_GROUP_INFO, this);
        AppFacade.getInstance().getApiQueue().addListener(
                ProtocolConstants.API_ID_GET_GROUP_MEMBERS, this);

        // register for model event
        AppFacade.getInstance().getUserStore().addListener(adapter);
        AppFacade.getInstance().getGroupMemberStore().addListener(adapter);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppFacade.getInstance().getApiQueue().removeListener(
                ProtocolConstants.API_ID_GET_GROUP_INFO, this);
        AppFacade.getInstance().getApiQueue().removeListener(
                ProtocolConstants.API_ID_GET_GROUP_MEMBERS, this);

        // unregister from model events
        AppFacade.getInstance().getUserStore().removeListener(adapter);
        AppFacade.getInstance().getGroupMemberStore().removeListener(adapter);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {

        // Progress is dismissed for every result of either API, even when none was shown. Only
        // errorType 0 with errorCode 0 counts as success. Any failure, including one from the
        // quiet member refresh, shows a toast. A successful members result needs no step here,
        // because store events refresh the adapter.
        dismissProgress();
        if (errorType == 0 && errorCode == 0) {

            switch(api.getApiId()) {
            case ProtocolConstants.API_ID_GET_GROUP_INFO:
                GetGroupMembersApi getGroupMembersApi = new GetGroupMembersApi(groupId);
                AppFacade.getInstance().getApiQueue().enqueue(getGroupMembersApi);
                break;

            default:
                break;
            }
        } else {
            ToastUtils.showToast(R.string.request_failed);
        }
    }

}
