/*
 * Hides the action bar on every creation, then fills android.R.id.content with TagEditFragment2.
 * The fragment is created by class name with null arguments, and only when the fragment manager
 * holds none there yet.
 */
package com.calrelor.ginger.ui.tag;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class TagActivity extends MiBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        // A restored activity already holds the fragment; adding again would stack a copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment content = Fragment.instantiate(this, TagEditFragment2.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
        }
    }
}
