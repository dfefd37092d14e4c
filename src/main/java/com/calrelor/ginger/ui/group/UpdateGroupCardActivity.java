package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class UpdateGroupCardActivity extends MiBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // Add only on first creation. A restored activity already holds the fragment, and another
        // add would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, UpdateGroupCardFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
