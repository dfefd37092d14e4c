/*
 * Hosts SearchGroupFragment as the activity's whole content. On a fresh start it is created by
 * class name with a null arguments bundle and added to android.R.id.content; a recreated activity
 * keeps the restored fragment instead.
 */
package com.calrelor.ginger.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class SearchGroupActivity extends MiBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already holds the fragment; adding again would stack a copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, SearchGroupFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
