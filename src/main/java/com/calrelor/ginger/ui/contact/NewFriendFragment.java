/*
 * Builds the screen that lists incoming friend requests and lets the user accept them. A
 * VerifyFriendAdapter is refreshed by both the verify-friend store and the user store. Its accept
 * callback shows a progress indicator and enqueues a MakeFriend request. The result comes back in
 * onApiResult through the API queue listener for the make-friend API id. All three listeners are
 * added in createContentView and removed in onDestroy, and pausing the screen marks the request
 * list as read.
 */
package com.calrelor.ginger.ui.contact;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;

public class NewFriendFragment extends ActionBarFragment implements ApiListener {

    private RecyclerView recyclerView;

    private VerifyFriendAdapter adapter;

    /**
     * The progress indicator shown here stays up until onApiResult dismisses it. The request
     * carries the user's id and an empty second argument.
     */
    private VerifyFriendAdapter.AcceptListener acceptListener = new VerifyFriendAdapter.AcceptListener() {
        @Override
        public void onAccept(User user) {
            showProgressRes(R.string.requesting);
            MakeFriend request = new MakeFriend(user.getUserId(), "");
            AppFacade.getInstance().getApiQueue().enqueue(request);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitleRes(R.string.contact_new_friend);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });
        recyclerView = (RecyclerView)inflater.inflate(R.layout.group_list_fragment, parent, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VerifyFriendAdapter(getActivity(),acceptListener);
        recyclerView.setAdapter(adapter);
        AppFacade.getInstance().getVerifyFriendStore().addListener(adapter);
        // Rows show the nickname, avatar and friend type from user records, so changes in the user
        // store must redraw the list as well.
        AppFacade.getInstance().getUserStore().addListener(adapter);
        // api type 10: make-friend request results
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_MAKE_FRIEND, this);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getVerifyFriendStore().removeListener(adapter);
        AppFacade.getInstance().getUserStore().removeListener(adapter);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_MAKE_FRIEND, this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, so even briefly leaving the screen clears the unread flag in
        // the push config and the store's unread state.
        AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST, false);
        AppFacade.getInstance().getVerifyFriendStore().clearUnread();
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // Dismissed before anything else, so the indicator closes on the error path and on the
        // success path alike.
        dismissProgress();
        // When the handler reports that it has handled the error, nothing more is done here.
        if (NetworkErrorHandler.handleError(getActivity(), api.context, errorType, errorCode, getString(R.string.login_error))) {
            return;
        }
        MakeFriend request = (MakeFriend)api;
        // Only a failed request shows a toast here; a successful one shows nothing from this
        // method.
        if(!request.isSuccess()) {
            ToastUtils.showToast(R.string.request_failed);
        }
    }
}
