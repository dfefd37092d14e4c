/*
 * Builds the screen that lists the user's groups: a RecyclerView with a vertical linear layout and
 * a GroupListAdapter, which is registered with the group info store so that store changes refresh
 * the list. The navigation button finishes the host activity. The registration made in
 * createContentView is undone in onDestroy.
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
import com.calrelor.ginger.ui.ActionBarFragment;

public class GroupListFragment extends ActionBarFragment {

    private RecyclerView recyclerView;

    private GroupListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setTitleRes(R.string.contact_list_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });
        recyclerView = (RecyclerView)inflater.inflate(R.layout.group_list_fragment, parent, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupListAdapter();
        recyclerView.setAdapter(adapter);
        AppFacade.getInstance().getGroupInfoStore().addListener(adapter);
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the adapter stops the store from keeping and calling the adapter of a destroyed
        // screen.
        AppFacade.getInstance().getGroupInfoStore().removeListener(adapter);
    }
}
