/*
 * Shows the phone and password login form and routes its buttons to login, password reset or
 * registration. Login validates both fields, shows progress and enqueues a LoginTask. The fragment
 * listens on the shared account API id from onCreate to onDestroy and, on a login result, opens
 * the home tabs or toasts an error. Password reset and registration both open
 * RegInputSmsCodeActivity, reset adding a type flag and the typed phone, and a checkbox switches
 * the password field between hidden and visible text.
 */
package com.calrelor.ginger.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.AccountTask;
import com.calrelor.ginger.model.account.LoginTask;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;

public class LoginFragment extends ActionBarFragment implements ApiListener {

    private Button  loginButton ;
    private EditText pwdInput,phoneInput;
    private Button registerButton;
    private TextView  forgetPwdView;
    private CheckBox  pwdCheckBox;

    /**
     * One listener serves three views, dispatching on view id; clicks from any other view fall
     * through with no action.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.login:
                    doLogin();
                    break;
                case R.id.forget_pwd:
                    openForgetPwd();
                    break;
                case R.id.reg:
                    openRegister();
                    break;

            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_ui, container, false);
        loginButton = (Button)root.findViewById(R.id.login);
        pwdInput = (EditText)root.findViewById(R.id.pwd);
        phoneInput = (EditText) root.findViewById(R.id.phone);
        pwdCheckBox = (CheckBox)root.findViewById(R.id.pwd_checkbox);
        registerButton = (Button)root.findViewById(R.id.reg);
        forgetPwdView = (TextView)root.findViewById(R.id.forget_pwd);


        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        forgetPwdView.setOnClickListener(clickListener);
        setupPasswordToggle();
        return root;
    }

    private void setupPasswordToggle() {
        // Starts hidden and unchecked so the field and the checkbox agree before the user touches
        // either.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdCheckBox.setChecked(false);
        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it again, keeping
                // the text class in both cases.
                if(isChecked){
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }
    private void openForgetPwd() {
        Intent intent = new Intent(getActivity(), RegInputSmsCodeActivity.class);
        intent.putExtra("TYPE",1); //重设密码
        // Passes the trimmed phone, so the reset flow receives whatever number was typed, possibly
        // an empty string.
        intent.putExtra("PHONE", phoneInput.getText().toString().trim());
        startActivity(intent);
    }
    private void openRegister() {
        startActivity(new Intent(getActivity(), RegInputSmsCodeActivity.class));
    }
    private void doLogin(){
        // Checks run in order, so an empty phone is reported before an empty password;
        // whitespace-only input does not count as empty here and passes.
        if(TextUtils.isEmpty(phoneInput.getText())){
            ToastUtils.showToast(R.string.login_phone_empty);
        }else if (TextUtils.isEmpty(pwdInput.getText())){
            ToastUtils.showToast(R.string.login_pwd_empty);
        }
        else{
            showProgressRes(R.string.requesting);
            // Phone and password are sent untrimmed, and the middle argument is always an empty
            // string here.
            LoginTask loginTask = new LoginTask(phoneInput.getText().toString(),"",pwdInput.getText().toString());
            AppFacade.getInstance().getApiQueue().enqueue(loginTask);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, from onCreate until onDestroy removes the
        // same id.
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_ACCOUNT, this);
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_ACCOUNT, this);
        super.onDestroy();
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {
        // The account API id is shared by several account tasks, so only those flagged as login
        // are handled, and progress is dismissed only in that case.
        AccountTask accountTask = (AccountTask)apiBase;
        if(accountTask.isLogin()){
            dismissProgress();
           // A true return means the error was already reported, with the login-error text passed
           // in as the message, so success handling is skipped.
           if(!NetworkErrorHandler.handleError(getActivity(),apiBase.context, errorType,errorCode,getString(R.string.login_error))){
                   // Login succeeds only when both the response and its dataNode are present. A missing
                   // response counts as failure and is toasted.
                   boolean isLogin = (null != apiBase.context.response ) ? (null != apiBase.context.response.dataNode ) : false ;
                    if(isLogin){
                        startActivity(new Intent(getActivity(),HomeTabActivity.class));
                    }else{
                        ToastUtils.showToast(R.string.login_error);
                    }
               }
        }
    }
}
