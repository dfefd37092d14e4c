/*
 * Screen that hosts the animated about list. It sets the title and back navigation in onCreate and
 * inflates the layout holding a CustomScrollRecyclerView. In onViewCreated it wires an
 * AboutAdapter and a vertical LinearLayoutManager to that view and starts the reveal. onDestroy
 * stops it.
 */
package com.calrelor.ginger.ui.settings.preferences;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.CustomScrollRecyclerView;

public class AboutFragment extends ActionBarFragment {
    private static final String logTag =
        "Ginger.PreferencesAboutFragment";

    private CustomScrollRecyclerView messageList;
    private AboutAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.settings_about_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                getActivity().finish();
                return true;
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferences_about_ui, container, false);
        messageList = (CustomScrollRecyclerView) view.findViewById(R.id.about_msg_list);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh adapter starts empty; DefaultItemAnimator animates each icon as the adapter
        // reports its insertion.
        adapter = new AboutAdapter();
        messageList.setAdapter(adapter);
        messageList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setNestedScrollingEnabled(false);
        // Playback starts only after the layout manager is attached, because every tick scrolls
        // through that same manager.
        adapter.startPlayback(messageList, layoutManager);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick; otherwise the chain would keep inserting items and scrolling a
        // list that belongs to a destroyed view.
        adapter.stopPlayback();
    }
}
