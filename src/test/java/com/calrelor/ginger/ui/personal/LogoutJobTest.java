/*
 * Registers one account, opens preferences, presses logout and confirms the dialog. It then checks
 * three things: the next screen is the launcher on a cleared task, the app no longer reports a
 * signed-in user, and the server now rejects the old account's token.
 */
package com.calrelor.ginger.ui.personal;

import static com.calrelor.ginger.Screens.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.Screens.Account;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logout, in a class of its own: the app then closes its databases and kills its process, which
 * here leaves the JVM's app state closed for any later test.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logoutSignsOutAndRestartsAtTheLauncher() throws Exception {
        Account me = Screens.register(1);
        Activity settings = new Screens().start(PreferencesSettingActivity.class, new Intent());
        settings.findViewById(R.id.logout_btn).performClick();
        // The logout button only opens a confirm dialog, and nothing happens until its positive
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_alert_positive).performClick();
        Intent stub = nextIntent(settings);
        assertEquals(StubActivity.class.getName(), stub.getComponent().getClassName());
        assertTrue((stub.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // After logout, isLoggedIn must report false, even though the test process itself keeps
        // running.
        assertFalse(AppFacade.getInstance().isLoggedIn());
        // the token is gone at the server too
        String reply = Screens.call(me, "/User/GetInfo/", "{\"user_id\":\"" + me.id + "\"}");
        assertTrue(reply, reply.contains("\"code\":3003"));
    }
}
