/*
 * Collects a new password, checks its length and pattern locally, then queues a ResetPasswordTask
 * built from the phone and SMS code carried in the hosting activity's intent. The fragment listens
 * for account API results from onCreate until onDestroy. onApiResult acts only on results whose
 * task reports a password reset, and it dismisses the progress indicator that the finish button
 * started. On success it shows a toast and launches StubActivity, and when the user is logged in
 * it also stores an MD5 hex of the entered password in the push config.
 */
package com.calrelor.ginger.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.AccountTask;
import com.calrelor.ginger.model.account.ResetPasswordTask;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.util.GeneralUtils;

public class ResetPasswordFragment extends ActionBarFragment
implements ApiListener {

    /**
     * Intent extra keys read by the finish button; SmsCodeFragment fills them from its fields when
     * it opens the reset screen after a verified code.
     */
    public static final String EXTRA_SMS_CODE = "SMS_CODE";
    public static final String EXTRA_PHONE = "PHONE";

    private CheckBox showPasswordCheckBox;
    private ClearEditText passwordEdit;
    private Button finishButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setTitleRes(R.string.reg_reset_pwd_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        View v = inflater.inflate(R.layout.forget_pwd, container, false);

        passwordEdit = (ClearEditText) v.findViewById(R.id.pwd);
        showPasswordCheckBox = (CheckBox) v.findViewById(R.id.pwd_checkbox);
        finishButton = (Button) v.findViewById(R.id.finish);

        // Only tracks whether the field is empty; the length and pattern rules are applied later,
        // when the button is clicked.
        passwordEdit.setExternalTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入密码后，启用完成按钮
                finishButton.setEnabled(
                        passwordEdit.getText().toString().length() > 0);
            }
        });

        // Starts masked to match the unchecked box set next; the listener swaps between this
        // combination and one that adds the visible-password variation flag.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPasswordCheckBox.setChecked(false);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = passwordEdit.getText().toString();
                // Lengths 6 through 16 inclusive pass. For example, 5 or 17 characters show the
                // length toast and nothing is sent. A password of valid length that does not match
                // the regex from the string resource gets the format toast instead.
                if ( pwd.length() < 6 || pwd.length() > 16 ) {
                    ToastUtils.showToast(R.string.reg_pwd_length_error);
                    return;
                }
                else if( !pwd.matches(getString(R.string.pwd_regex)) ){
                    ToastUtils.showToast(R.string.reset_pwd_format_error);
                    return;
                }

                // Dismissed in onApiResult, but only when the result is a password reset.
                showProgressRes(R.string.requesting);

                // getStringExtra returns null when an extra is absent, and these values go into
                // the task unchanged.
                String smsCode = getActivity().getIntent()
                    .getStringExtra(EXTRA_SMS_CODE);
                String phone = getActivity().getIntent()
                        .getStringExtra(EXTRA_PHONE);
                ResetPasswordTask task = new ResetPasswordTask(
                        phone, smsCode,
                        passwordEdit.getText().toString());
                // The reply arrives later through onApiResult, because this fragment is registered
                // for API_ID_ACCOUNT.
                AppFacade.getInstance().getApiQueue().enqueue(task);
            }
        });
        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so results keep arriving even while the
        // view is being recreated.
        AppFacade.getInstance().getApiQueue()
        .addListener(ProtocolConstants.API_ID_ACCOUNT, this);

    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue()
        .removeListener(ProtocolConstants.API_ID_ACCOUNT, this);
        super.onDestroy();
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // Every API_ID_ACCOUNT result comes here, so this filters out account results other than a
        // password reset. The cast assumes each such result is an AccountTask.
        if (((AccountTask) api).isResetPass()) {
            dismissProgress();
            // A false return from handleError leads into the success path; errors it handles skip
            // the toast and navigation.
            if (!NetworkErrorHandler.handleError(getActivity(), api.context,
                    errorType, errorCode, null)) {
                ToastUtils.showToast(R.string.reg_reset_pwd_ok);
                // 重置密码成功
                StubActivity.launch(getActivity());
                // Stores the MD5 hex of the field's current text, encoded with the platform
                // default charset, under PWD, and only when a session is already logged in.
                if (AppFacade.getInstance().isLoggedIn()) {
                    AppFacade.getInstance().getPushConfig()
                            .put(ConfigStore.ConfigKey.PWD, GeneralUtils.md5Hex(passwordEdit.getText().toString().getBytes()));
                }
            }
        }
    }
}
