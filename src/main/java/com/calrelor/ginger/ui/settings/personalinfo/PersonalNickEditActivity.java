/*
 * Hosts the nickname edit fragment full screen in the content view, marking its own intent as
 * coming from an activity.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;
import com.calrelor.ginger.ui.settings.PersonalInfoKeys;

public class PersonalNickEditActivity extends MiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on this activity's own intent before the fragment is created, so any
        // later read of that intent sees it set to true.
        getIntent().putExtra(PersonalInfoKeys.FROM_ACTIVITY_EXTRA, true);
        // Only adds the fragment when the container is empty, because after recreation the
        // fragment manager has already restored it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment f = Fragment.instantiate(this, NicknameEditFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
    }
}
