/*
 * Full-screen host for VideoPreviewFragment, with the action bar hidden.
 */
package com.calrelor.ginger.ui.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.MiBaseActivity;

public class VideoPreviewActivity extends MiBaseActivity {

    @Override
    protected boolean isTranslucentSupported() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        // Adds the fragment only when the content container is empty. After recreation the
        // fragment manager restores the old one, and adding again would stack a duplicate.
        if (null == getSupportFragmentManager().findFragmentById(android.R.id.content)) {
            Fragment fragment = Fragment.instantiate(this, VideoPreviewFragment.class.getName(), null);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

}
