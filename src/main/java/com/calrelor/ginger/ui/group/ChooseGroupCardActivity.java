package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class ChooseGroupCardActivity extends MiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // Add only on first creation. A restored activity already has the fragment, and adding
        // again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, ChooseGroupCardFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
