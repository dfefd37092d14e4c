/*
 * Shows the user agreement read from the user_agreement.txt asset. onCreate sets the title and a
 * back action that finishes the activity, createContentView inflates the layout and keeps its text
 * view, and onViewCreated fills that view from the asset once the view exists.
 */
package com.calrelor.ginger.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserAgreementFragment extends ActionBarFragment {

    private final static String TAG = "Ginger.UserAgreementFragment";
    private TextView agreementTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.reg_user_agreement);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_agreement_ui, container, false);
        agreementTextView = (TextView) v.findViewById(R.id.user_agreement_tv);
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The reader uses the platform default charset. Each line is appended with "\n", so
            // the text always ends with a newline.
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("user_agreement.txt") );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            while((line = bufReader.readLine()) != null) {
                agreementTextView.append(line + "\n");
            }
            bufReader.close();
            return;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "read user agreement txt fail: %s", e, e.getMessage());
        }
    }

}
