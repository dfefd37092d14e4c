/*
 * Tests how StubActivity routes at launch, based on the stored last version name, login user id
 * and token. A version not yet shown opens WelcomeActivity for a result, a stored user with a
 * token opens HomeTabActivity, and an empty token opens LoginActivity. launch writes all three
 * settings before building the activity, because the route is chosen during setup.
 */
package com.calrelor.ginger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.ui.account.LoginActivity;
import com.calrelor.ginger.ui.whatsnew.WelcomeActivity;
import com.calrelor.ginger.ui.whatsnew.WhatsnewLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's routing: what's new once per version, then login or home. */
@RunWith(RobolectricTestRunner.class)
public class StubActivityTest {

    private static ShadowActivity launch(String lastVersion, long uid, String token) {
        CommonConfig settings = AppFacade.getInstance().getSettings();
        settings.putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, lastVersion);
        settings.putCommValue(CommonConfigKey.COMM_LOGIN_USERID, uid);
        settings.putCommValue(CommonConfigKey.COMM_TOKEN, token);
        // setup() runs the activity up to resume, so the intent it started is already recorded
        // when the shadow comes back.
        return shadowOf(Robolectric.buildActivity(StubActivity.class).setup().get());
    }

    @Test
    public void firstRunShowsTheWelcomeForResultAndRecordsTheVersion() {
        // An empty version and uid -1 make a first run; afterwards the stored version is 1.5.5,
        // the value the other tests pass to skip the welcome.
        ShadowActivity stub = launch("", -1, "");
        ShadowActivity.IntentForResult next = stub.getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(WhatsnewLogic.SHOWN_REQUEST_CODE, next.requestCode);
        assertEquals("1.5.5", AppFacade.getInstance().getSettings()
                .getCommString(CommonConfigKey.COMM_LAST_VERSION_NAME, ""));
    }

    @Test
    public void storedLoginGoesHome() {
        Intent next = launch("1.5.5", 51, "token").getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means the assertion passes only if the extra was really set to
        // false.
        assertFalse(next.getBooleanExtra("intent_from_notification", true));
    }

    @Test
    public void noLoginGoesToLogin() {
        // A real uid with an empty token still counts as logged out.
        Intent next = launch("1.5.5", 52, "").getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
