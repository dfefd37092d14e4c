/*
 * Drives home into a forced sign-out. One account is registered with the test backend, and home
 * opens with the intent the launcher itself starts. The test waits for the startup requests to
 * finish, then swaps in a bad token so the next resume sync is rejected. It waits for the process
 * kill and checks that the launcher is started again on a cleared task.
 */
package com.calrelor.ginger.ui.home;

import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/**
 * A reply with code 3003 signs the user out from home. Signing out closes the databases and ends
 * the process, so this runs alone in its JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSignOutTest {

    @Test
    public void aReplyWithCode3003SignsOutToTheLauncher() throws Exception {
        TestBackend.start();
        TestBackend.register(1);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        StubActivity stub = Robolectric.buildActivity(StubActivity.class).setup().get();
        // The launcher's first started intent is reused, so home opens with the extras the app
        // itself hands it.
        Intent intent = shadowOf(stub).getNextStartedActivity();
        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class, intent).setup();
        // The startup requests must drain first, so that none of them is still running on the
        // valid token when it is swapped out below.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);

        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, "expired");
        home.pause().resume(); // the resume sync now answers 3003
        waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(StubActivity.class.getName(), next.getComponent().getClassName());
        // The launcher must come back with CLEAR_TOP so that no screen of the signed-out session
        // stays above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
