package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class ChooseGroupTagActivity extends MiBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // Add the fragment only when none is present. After a restore the manager re-adds it, so
        // adding here would duplicate it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, ChooseGroupTagFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
