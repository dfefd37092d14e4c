/*
 * Hosts the personal-info fragment full screen in the content view and records an analytics event
 * each time the activity is created.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;
import com.calrelor.ginger.ui.settings.PersonalInfoKeys;
import com.umeng.analytics.MobclickAgent;

public class PersonalInfoActivity extends MiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added to this activity's own intent before the fragment is created, so
        // anything reading that intent afterwards sees it set to true.
        getIntent().putExtra(PersonalInfoKeys.FROM_ACTIVITY_EXTRA, true);
        // After recreation the fragment manager restores the earlier fragment. Adding only when
        // the container is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment f = Fragment.instantiate(this, PersonalInfoFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
        // This runs on every onCreate, including recreation after a configuration change.
        MobclickAgent.onEvent(this, "GuestProfileModel");
    }
}
