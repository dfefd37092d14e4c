/*
 * Checks the five-slide onboarding screen for a logged-in user. Each tap on the slide container
 * brings up the next slide once the earlier animation has had time to end. After the fourth tap
 * the container stops taking taps, and only the last slide's button can finish the screen. That
 * button must set the whats-new flag in the draft store.
 */
package com.calrelor.ginger.ui.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.config.MemoryConfigStore.MemoryConfigKey;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The five onboarding slides that Settings' "welcome" item opens. */
@RunWith(RobolectricTestRunner.class)
public class WhatsnewSlidesTest {

    @Test
    public void tapsPageThroughTheFiveSlidesAndTheLastButtonRecordsWhatsNew() {
        // User id 51 and a token make the user look logged in, and KEY_WHATS_NEW is set to false
        // first so the final check can show that the last button turned it true.
        CommonConfig settings = AppFacade.getInstance().getSettings();
        settings.putCommValue(CommonConfigKey.COMM_LOGIN_USERID, 51L);
        settings.putCommValue(CommonConfigKey.COMM_TOKEN, "token");
        AppFacade.getInstance().getDraftStore().put(MemoryConfigKey.KEY_WHATS_NEW, false);

        ActivityController<WhatsnewActivity> controller = Robolectric.buildActivity(WhatsnewActivity.class).setup();
        WhatsnewActivity activity = controller.get();
        // The first child of the content view is the container that takes the taps and whose
        // enabled state gates paging.
        ViewGroup slides = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // What each tap brings up: slide 2 over slide 1, then slides 3, 4 and 5.
        for (int shown : new int[]{R.id.whatsnew_2_bg_2, R.id.whatsnew_3_area_4, R.id.whatsnew_4_2b, R.id.whatsnew_5_btn}) {
            // Five fake seconds let each slide's animation run to the end; the container must be
            // enabled again before the next tap and the new view fully opaque afterwards.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(slides.isEnabled());
            slides.performClick();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            View view = slides.findViewById(shown);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(1f, view.getAlpha(), 0.01f);
        }
        assertFalse(slides.isEnabled());

        slides.findViewById(R.id.whatsnew_5_btn).performClick();
        assertTrue(activity.isFinishing());
        // The flag is read only after pause, stop and destroy, so the test passes whether it is
        // written on the click or at any point during teardown.
        controller.pause().stop().destroy();
        assertEquals(true, AppFacade.getInstance().getDraftStore().get(MemoryConfigKey.KEY_WHATS_NEW, false));
    }
}
