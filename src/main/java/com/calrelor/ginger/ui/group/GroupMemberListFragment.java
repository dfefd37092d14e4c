/*
 * Shows a group's members for member type 1 in a vertical list and handles deleting selected
 * members. The group id comes from the activity intent, and the group's owner id comes from the
 * group info store. Both go to GroupMemberListAdapter, which is registered on the user and group
 * member stores so it reloads on changes, and is removed in onDestroy. initCustomActionBar
 * installs a delete menu that puts the adapter in selection mode and swaps in a confirm menu.
 * Confirming enqueues one DeleteGroupMemberApi per selected id, with each result arriving in
 * onApiResult. The navigation icon and the back key leave selection mode before leaving the
 * screen.
 */
package com.calrelor.ginger.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.group.DeleteGroupMemberApi;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.util.Set;

public class GroupMemberListFragment extends ActionBarFragment implements ApiListener {
    private RecyclerView memberListView;
    private GroupMemberListAdapter memberAdapter;
    private GroupInfo groupInfo;

    private long groupId;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // In selection mode the navigation icon only restores the delete menu and clears
                // the selection; otherwise it closes the activity.
                if (memberAdapter.isSelectionMode()){
                    initCustomActionBar();
                    memberAdapter.setSelectionMode(false);
                }
                else{
                    getActivity().finish();
                }
                return true;
            }
        });
        Intent intent = getActivity().getIntent();
        // -1 when the intent lacks the extra; getGroupInfo must still return a record, because
        // getOwnerId is called on it directly.
        groupId = intent.getLongExtra(GroupIntentKeys.EXTRA_GROUP_ID, -1);

        View view = inflater.inflate(R.layout.group_member_list_ui, container, false);
        memberListView = (RecyclerView) view.findViewById(R.id.member_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        memberListView.setLayoutManager(layoutManager);
        groupInfo =  AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupId);
        // Member type 1, so the adapter does not insert an owner row.
        memberAdapter = new GroupMemberListAdapter(groupId, groupInfo.getOwnerId(), 1);
        memberListView.setAdapter(memberAdapter);
        // The adapter listens to both stores so name, avatar and membership changes reload the
        // list; onDestroy removes both registrations.
        AppFacade.getInstance().getUserStore().addListener(memberAdapter);
        AppFacade.getInstance().getGroupMemberStore().addListener(memberAdapter);
        return view;
    }

    private void initCustomActionBar(){
        addTextMenuByRes(0, R.string.group_member_delete_member, new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // More than one row is required, so a list with a single row never enters
                // selection mode.
                if (memberAdapter.getItemCount() > 1){
                    memberAdapter.setSelectionMode(true);
                    showConfirmMenu();
                }
                return true;
            }

        });
        setTitleRes(R.string.group_member_list_title);
    }

    private void showConfirmMenu(){
        addTextMenuByRes(0, R.string.ok, new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The result listener is added at confirm time, before any request is queued, and
                // is removed only in onDestroy.
                AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_DELETE_GROUP_MEMBER, GroupMemberListFragment.this);

                Set<Long> ids = memberAdapter.getSelectedIds();
                // With nothing selected, confirming just returns to the delete menu without
                // sending requests.
                if (ids == null || ids.size() == 0){
                    initCustomActionBar();
                    memberAdapter.setSelectionMode(false);
                }
                else {
                    showProgressRes(R.string.requesting);

                    // One request per selected id; onApiResult then runs once per request, so the
                    // progress closes on the first result and each success resets the selection.
                    for (long id : ids) {
                        DeleteGroupMemberApi api = new DeleteGroupMemberApi(groupId, id);
                        AppFacade.getInstance().getApiQueue().enqueue(api);
                    }
                }
                return true;
            }
        });
        // While confirming, the title reads cancel.
        setTitleRes(R.string.cancel);
    }
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean keyUsed = false;

        // Back in selection mode behaves like the navigation icon; every other key goes to the
        // base fragment.
        if (KeyEvent.KEYCODE_BACK == keyCode && memberAdapter.isSelectionMode()) {
            initCustomActionBar();
            memberAdapter.setSelectionMode(false);
            keyUsed = true;
        } else {
            keyUsed = super.handleKeyDown(keyCode, event);
        }
        return keyUsed;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        AppFacade.getInstance().getUserStore().removeListener(memberAdapter);
        AppFacade.getInstance().getGroupMemberStore().removeListener(memberAdapter);

        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_DELETE_GROUP_MEMBER, this);
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // Closed for every result, including ones handed to the error handler.
        dismissProgress();
        // Results are read only when handleError did not take them. The cast assumes every errorType
        // delivered here is a DeleteGroupMemberApi.
        if (!NetworkErrorHandler.handleError(getActivity(), api.context, errorType, errorCode, null)) {
            DeleteGroupMemberApi deleteApi = (DeleteGroupMemberApi)api;
            if (deleteApi.getSuccess()){
                ToastUtils.showToast(R.string.group_member_delete_member_suc);
                initCustomActionBar();
                // Leaving selection mode also clears selectedIds, so later results find an empty
                // selection.
                memberAdapter.setSelectionMode(false);
            }
            else{
                ToastUtils.showToast(R.string.request_failed);
            }
        }
    }
}
