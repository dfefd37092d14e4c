/*
 * Shows the contact list in a RecyclerView with an index bar for jumping to sections.
 * createContentView builds the adapter, which loads contacts itself, and registers that adapter
 * with the user store so store changes reload it. onDestroy unregisters the same adapter instance.
 * Picking an entry on the index bar asks the adapter for the section's first row and scrolls that
 * row to the top. onResume rebinds all rows, which also re-reads the verify unread count shown in
 * row 0.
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
import com.calrelor.ginger.ui.base.ListIndexBar;
import com.calrelor.ginger.util.LogUtils;

public class ContactListFragment extends ActionBarFragment {
    private RecyclerView recyclerView;
    private ListIndexBar indexBar;
    private ContactListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleRes(R.string.contact_list_title);

        // Navigation finishes the whole host activity, not just this fragment.
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        View view = inflater.inflate(R.layout.contact_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.contact_list);
        indexBar = (ListIndexBar) view.findViewById(R.id.indexbar);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ContactListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        indexBar.setListIndexChangedListener(new ListIndexBar.IndexChangedListener() {
            @Override
            public void onIndexChanged(String sec) {
                // The returned position already includes the verify row's offset, so it can be
                // used directly as a layout position.
                int pos = adapter.getSectionPosition(sec);
                LogUtils.error("devlog", "selected section:"+sec+ " pos:"+pos);
                // A -1 result for a section with no contacts is ignored, and the list stays where
                // it is.
                if (pos >= 0) {
                    // Stopping a running fling first keeps it from carrying the list past the
                    // target. The offset of 0 then places the section's first row at the top.
                    recyclerView.stopScroll();
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }
        });

        // The adapter itself is the store listener, so the same instance has to be removed in
        // onDestroy.
        AppFacade.getInstance().getUserStore().addListener(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebinds the rows without reloading users, so changes that made no store event still
        // appear, such as the verify count read in bindVerifyHolder.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops store events from reaching an adapter whose fragment is gone.
        AppFacade.getInstance().getUserStore().removeListener(adapter);
    }
}
