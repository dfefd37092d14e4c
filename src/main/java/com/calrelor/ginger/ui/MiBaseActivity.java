/*
 * Base activity that HomeTabActivity extends. It can apply a translucent status bar when the
 * activity is created, gives an ActionBarFragment placed in android.R.id.content the first chance
 * at key events, and on every resume and pause flips MiApplication.setEnabled and reports to Umeng
 * analytics. A loading dialog is checked and dismissed before the activity is destroyed.
 */
package com.calrelor.ginger.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.base.SystemBarConfig;
import com.calrelor.ginger.util.ActivityUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class MiBaseActivity extends FragmentActivity {
    /**
     * The log tag is built from the runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = "Ginger." + getClass().getSimpleName();
    private boolean translucentEnabled = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The result is kept so subclasses can ask through isTranslucentEnabled whether the style
        // actually took effect.
        translucentEnabled = applyTranslucentStyle();
    }

    /**
     * Does anything only when a subclass turns on isTranslucentSupported and the activity has an
     * action bar; it returns true only if setting the translucent status succeeded, and in that
     * case gives the action bar a ColorDrawable of 0xffffff (alpha byte zero) and enables the
     * status bar tint with R.color.transparent.
     */
    private boolean applyTranslucentStyle() {
        boolean setStatus = false;

        if(isTranslucentSupported() && ActivityUtils.hasActionBar(this)) {
            // Assignment inside the condition: setStatus keeps the call's result for the return
            // value.
            if(setStatus = ActivityUtils.setTranslucentStatus(this, true)) {
                getActionBar().setBackgroundDrawable(new ColorDrawable(0xffffff));
                SystemBarConfig config = new SystemBarConfig(this);
                config.setStatusBarTintEnabled(true);
                config.setStatusBarTintResource(R.color.transparent);
            }
        }

        return setStatus;
    }

    public final boolean isTranslucentEnabled() {
        return translucentEnabled;
    }

    /**
     * Defaults to false, so the translucent style is opt-in for each subclass.
     */
    protected boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an ActionBarFragment in android.R.id.content is asked; if it returns true, the
        // activity's own key handling is skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean isHandledByFragment = fragment != null && fragment instanceof ActionBarFragment
                && ((ActionBarFragment) fragment).handleKeyDown(keyCode, event);
        return isHandledByFragment ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "%s onResume", getClass().getSimpleName());
        // Set to false while an activity is in the foreground and back to true in onPause.
        MiApplication.setEnabled(false);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "%s onPause", getClass().getSimpleName());
        MiApplication.setEnabled(true);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean isHandledByFragment = fragment != null && fragment instanceof ActionBarFragment
                && ((ActionBarFragment) fragment).handleKeyUp(keyCode, event);
        return isHandledByFragment ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing before the activity is torn down.
        if (isLoading())
            loadingDialog.dismiss();
        super.onDestroy();
    }

    private ProgressDialog loadingDialog;

    public void showLoading(int text) {
        if (!isLoading())
            ;
    }

    public void showLoadingMessage(String text) {
        if (!isLoading())
            ;
    }

    public boolean isLoading() {
        // loadingDialog stays null until assigned, and null counts as not loading.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void dismissLoading() {
        if (isLoading())
            loadingDialog.dismiss();
    }
}
