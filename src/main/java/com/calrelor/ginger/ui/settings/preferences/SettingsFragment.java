/*
 * Builds the settings screen. createContentView looks up each row, sets titles, shows the stored
 * phone number and hides the clear-cache row. The bind methods then attach a listener to each row.
 * The fragment listens for logout results from onCreate to onDestroy. It listens to app config
 * changes between onResume and onPause so the version row's red point can follow the new-version
 * flag. Logging out runs through a confirmation dialog, a progress indicator and a LogoutTask.
 * onApiResult retries failed logouts, then exits the app.
 */
package com.calrelor.ginger.ui.settings.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.LogoutTask;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.NotificationSettings;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.settings.item.SettingsSwitchItem;
import com.calrelor.ginger.ui.settings.item.SettingsTextItem;
import com.calrelor.ginger.ui.whatsnew.WhatsnewActivity;
import com.calrelor.ginger.widget.MiAlertDialog;

public class SettingsFragment extends ActionBarFragment implements ApiListener, BaseStorage.RedPointListener {

    private SettingsTextItem  changePasswordItem;
    private SettingsSwitchItem notifySwitch;
    private SettingsTextItem phoneItem;
    private SettingsTextItem clearCacheItem;
    private SettingsTextItem aboutItem;
    private SettingsTextItem versionItem;
    private SettingsTextItem welcomeItem;
    private Button logoutButton;

    /**
     * Number of logout retries already sent; onApiResult compares it with 3.
     */
    private int failedLogoutAttempts = 0;

    

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The title and back navigation are set here rather than in onCreate, so they are applied
        // together with the view.
        setTitleRes(R.string.settings_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                getActivity().finish();
                return true;
            }
        });

        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        phoneItem = (SettingsTextItem) view.findViewById(R.id.phone);
        // The phone row only displays the number; it gets no click listener and its arrow is
        // hidden.
        phoneItem.setArrowVisible(false);
        changePasswordItem = (SettingsTextItem) view.findViewById(R.id.change_pwd);
        clearCacheItem = (SettingsTextItem) view.findViewById(R.id.clear_cache);
        versionItem = (SettingsTextItem) view.findViewById(R.id.version);
        aboutItem = (SettingsTextItem) view.findViewById(R.id.about);
        welcomeItem = (SettingsTextItem) view.findViewById(R.id.welcome);
        notifySwitch = (SettingsSwitchItem) view.findViewById(R.id.notify);
        logoutButton = (Button) view.findViewById(R.id.logout_btn);

        phoneItem.setTitle(getString(R.string.settings_phone));
        clearCacheItem.setTitle(getString(R.string.settings_clear_cache));
        clearCacheItem.setVisibility(View.GONE);
        notifySwitch.setTitle(getString(R.string.settings_notify));
        // Shows an empty string when no phone number is stored under COMM_PHONE.
        phoneItem.setContent(AppFacade.getInstance().getSettings().getCommString(
                CommonConfig.CommonConfigKey.COMM_PHONE, ""));


        bindAboutItem();
        bindVersionItem();
        bindChangePasswordItem();
        bindNotifySwitch();
        bindLogoutButton();
        bindWelcomeItem();
        return view;
    }

    private void bindChangePasswordItem() {
        changePasswordItem.setTitle(getString(R.string.settings_change_pwd));

        changePasswordItem.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent =  new Intent(getActivity(), SettingsChangePasswordActivity.class);
                        startActivity(intent);
                    }
                }
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppFacade.getInstance().getApiQueue()
            .removeListener(ProtocolConstants.API_ID_LOGOUT, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime of the fragment, so a logout result is still received
        // while the fragment is paused.
        AppFacade.getInstance().getApiQueue()
            .addListener(ProtocolConstants.API_ID_LOGOUT, this);
    }

    @Override
    public void onResume() {
        // The red-point listener is active only while the fragment is resumed, so onChange
        // refreshes the version row only in the foreground.
        AppFacade.getInstance().getAppConfig().addListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        AppFacade.getInstance().getAppConfig().removeListener(this);
        super.onPause();
    }

    private void bindNotifySwitch() {
        // The switch starts from NotificationSettings, and each toggle writes the new value as
        // ENABLE_NOTIFY into the push config.
        notifySwitch.setChecked(NotificationSettings.isNotifyEnabled());
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.ENABLE_NOTIFY, Boolean.valueOf(b));
            }
        });
    }

    private void bindAboutItem() {
        aboutItem.setTitle(getString(R.string.settings_about));
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PreferencesAboutActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void bindVersionItem() {
        versionItem.setTitle(getString(R.string.settings_version));
        versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PreferencesVersionActivity.class);
                getActivity().startActivity(intent);
                // Opening the version page clears the new-version red point at the settings-about
                // location. Through onChange, that hides the row's dot while this fragment is
                // still listening.
                AppFacade.getInstance().getAppConfig().unmarkLocation(
                        RedPointStore.RedPointBusiness.RP_Business_New_Version,
                        RedPointStore.RedPointLocation.RP_Location_SETTING_ABOUT);
            }
        });
        refreshVersionRedPoint();
    }
    private void bindWelcomeItem() {
        welcomeItem.setTitle(getString(R.string.settings_welcome));
        welcomeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context, where the other rows use getActivity().
                Intent intent = new Intent(v.getContext(), WhatsnewActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    private void bindLogoutButton() {
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiAlertDialog.MiAlertDialogBuilder ddb = new MiAlertDialog.MiAlertDialogBuilder(getActivity());
                ddb.setTitle(getString(R.string.settings_logout_title));
                ddb.setMessage(getString(R.string.settings_logout_msg));
                ddb.setPositiveButton(getString(R.string.settings_logout_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress indicator stays up until onApiResult reaches a
                                // final outcome, across any retries.
                                showProgressRes(R.string.requesting);
                                AppFacade.getInstance().getApiQueue().enqueue(new LogoutTask());
                            }
                        });
                ddb.setNegativeButton(getString(R.string.settings_logout_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            // nop
                            }
                        });
                ddb.create().show();
            }
        });
    }
    // Retries the logout up to three times before leaving the app anyway
    @Override
    public void onApiResult(ApiBase cmd, int errorType, int errorCode) {
        // The cast relies on this fragment being registered only for API_ID_LOGOUT results.
        LogoutTask task = (LogoutTask) cmd;
        // Tracing failures: the first request fails and attempts becomes 1, the second fails and
        // it becomes 2, the third fails and it becomes 3. When the fourth request fails, attempts
        // >= 3, so at most four requests are sent and the app exits whatever the result.
        if (task.isLoggedOut() || failedLogoutAttempts >= 3) {
            dismissProgress();
            MiApplication.exitApp(getActivity());
        }
        else {
            failedLogoutAttempts++;
            AppFacade.getInstance().getApiQueue().enqueue(new LogoutTask());
        }
    }
    

    private void refreshVersionRedPoint() {
        // The dot's visibility mirrors the new-version red-point flag for the settings-about
        // location.
        if (AppFacade.getInstance().getAppConfig()
                .hasRedPoint(RedPointStore.RedPointBusiness.RP_Business_New_Version,
                        RedPointStore.RedPointLocation.RP_Location_SETTING_ABOUT))
        {
            versionItem.setRedPointVisible(true);
        }
        else {
            versionItem.setRedPointVisible(false);
        }
    }
    @Override
    public void onChange(BaseStorage.ChangeEvent2 evt) {
        refreshVersionRedPoint();
    }

}
