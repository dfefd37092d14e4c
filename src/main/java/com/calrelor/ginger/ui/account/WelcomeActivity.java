/*
 * Hosts WelcomeFragment, adding it only on first creation, and on back sends the task to the
 * background instead of finishing. The fragment wires four buttons through one click listener.
 * Login enqueues a LoginTask with fixed arguments and sets a transition animation, register opens
 * the home tabs, and verify enqueues an SmsCodeTask that sends a code.
 */
package com.calrelor.ginger.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.LoginTask;
import com.calrelor.ginger.model.account.SmsCodeTask;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.MiBaseActivity;

public class WelcomeActivity extends MiBaseActivity implements ApiListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // After recreation the fragment manager restores the existing fragment, so adding it here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WelcomeFragment())
                    .commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Back keeps the task alive in the background, so this press does not destroy the welcome
        // screen.
        moveTaskToBack(true);
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {

    }

    public static class WelcomeFragment extends ActionBarFragment {

        private Button loginButton;
        private Button registerButton;

        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and register are exclusive branches, but the final and verify checks below
                // are separate ifs, evaluated on every click.
                if (v.getId() == R.id.welcome_btn_login) {
                    LoginTask whoTask = new LoginTask("12300000001","", "PASSWORD");
                    AppFacade.getInstance().getApiQueue().enqueue(whoTask);
                    getActivity().overridePendingTransition(R.anim.push_up_in, 0);
                }
                else if(v.getId() == R.id.welcome_btn_reg){
                    startActivity(new Intent(getActivity(), HomeTabActivity.class));
                }

                if (v.getId() == R.id.welcome_btn_final) {
                }

                if (v.getId() == R.id.welcome_btn_verify) {
                        SmsCodeTask smsCodeTask = new SmsCodeTask("send","12300000002","reg","");
                        AppFacade.getInstance().getApiQueue().enqueue(smsCodeTask);
                }
            }
        };

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_welcome, container, false);
            loginButton = (Button)root.findViewById(R.id.welcome_btn_login);
            registerButton = (Button)root.findViewById(R.id.welcome_btn_reg);

            loginButton.setOnClickListener(clickListener);
            registerButton.setOnClickListener(clickListener);

            // These two buttons are not kept in fields; they are looked up and wired directly.
            root.findViewById(R.id.welcome_btn_verify).setOnClickListener(clickListener);
            root.findViewById(R.id.welcome_btn_final).setOnClickListener(clickListener);
            return root;
        }
    }

}
