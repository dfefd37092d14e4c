/*
 * Shows PuzzleFragment full screen in the content area, with the action bar hidden.
 */
package com.calrelor.ginger.ui.puzzle;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class PuzzleActivity extends MiBaseActivity {
    private final static String logTag = "Ginger.PuzzleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        // After recreation the fragment manager restores any existing fragment here, so a new
        // PuzzleFragment is added only when none is present.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            Fragment pf = Fragment.instantiate(this, PuzzleFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, pf).commit();
        }
    }
}
