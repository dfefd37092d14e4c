/*
 * Shows the installed version name. It also shows a link to the newer version when the push config
 * holds a non-empty NEW_VERSION string. Tapping the link calls OnlineConfigLogic.checkUpdate with
 * the activity and true. When no new version is stored, the link view is hidden.
 */
package com.calrelor.ginger.ui.settings.preferences;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.OnlineConfigLogic;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.PlatformInfo;

public class VersionFragment extends ActionBarFragment {
    private static final String logTag =
        "Ginger.PreferencesVersionFragment";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.settings_version);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                getActivity().finish();
                return true;
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferences_version_ui, container, false);
        TextView tv = (TextView) view.findViewById(R.id.version_tv);
        // Formats the current_version string with the version name from PlatformInfo.
        tv.setText(getString(R.string.current_version, PlatformInfo.getVersionName()));
        String newVersion = AppFacade.getInstance().getPushConfig()
                .getString(ConfigStore.ConfigKey.NEW_VERSION, "");
        // A missing or empty NEW_VERSION value hides the update link entirely.
        if (TextUtils.isEmpty(newVersion)) {
            tv = (TextView) view.findViewById(R.id.check_update_tv);
            tv.setVisibility(View.GONE);
        }
        else {
            tv = (TextView) view.findViewById(R.id.check_update_tv);
            tv.setText(getString(R.string.new_version, newVersion));
            // Underlines the text so the new-version line reads as a link.
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnlineConfigLogic.checkUpdate(getActivity(), true);
                }
            });
            tv.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
