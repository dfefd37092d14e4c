package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class ChooseGroupAttitudeActivity extends MiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // Add the fragment only on first creation. After a restore, the fragment manager has
        // re-added it, and adding again would stack a copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, ChooseGroupAttitudeFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
