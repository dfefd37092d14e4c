/*
 * Two-step phone verification shared by registration and password reset. The resend view asks the
 * server to send a code, and the next button asks it to check the entered code; both send
 * SmsCodeTask requests through the API queue. The type extra picks the action string and the
 * title. A small state machine of send, resend and countdown, changed through findMenuItem,
 * controls the resend view's text, color and enabled flag. While in countdown, countdownHandler
 * polls every 800 ms and switches to resend after about 59 seconds. onApiResult, registered under
 * API_ID_SMS_CODE from onCreate to onDestroy, updates the state and, after a verified check, opens
 * the profile or reset screen with the phone and code.
 */
package com.calrelor.ginger.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.SmsCodeTask;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SmsCodeFragment extends ActionBarFragment implements ApiListener{
    public static final String EXTRA_PHONE = "PHONE";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_INVITE_CODE = "INVITE_CODE";

    /**
     * Values of EXTRA_TYPE. Any value other than TYPE_RESET_PASSWORD gets the registration action
     * and title, but after a verified check only TYPE_REGISTER opens the profile screen.
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_RESET_PASSWORD = 1;

    /**
     * Held in the state field and changed only through findMenuItem; the resend click acts only in
     * the first two states.
     */
    private static final int STATE_SEND_CODE = 1;   // 发送短信
    private static final int STATE_RESEND = 2;      // 重新获取验证码
    private static final int STATE_COUNTDOWN = 3;   // 重新获取验证码的倒计时状态

    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private Button nextButton;
    private TextView resendView;
    private TextView agreementView;
    /**
     * Wall-clock start of the countdown. Remaining seconds are derived from the elapsed time, so a
     * late tick does not stretch the countdown.
     */
    private long countdownStartTime;
    private int type = TYPE_REGISTER;
    private int state = STATE_SEND_CODE;

    /**
     * One watcher is shared by both fields, so every edit re-evaluates the phone and the code
     * together, whichever field changed.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        // One-shot flags so each analytics event fires at most once for this fragment instance.
        private boolean isEnterPhoneNum = false;
        private boolean isEnterIDCode = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isEnterPhoneNum && phoneEdit.getText().length() > 0) {
                MobclickAgent.onEvent(getActivity(), "EnterPhoneNum");
                isEnterPhoneNum = true;
            }
            if (!isEnterIDCode && codeEdit.getText().length() > 0) {
                MobclickAgent.onEvent(getActivity(), "EnterIDCode");
                isEnterIDCode = true;
            }
            // Next is enabled only when the phone has exactly 11 characters and the code is
            // non-empty. A 10-digit phone keeps it disabled.
            if (phoneEdit.getText().length() == 11 && codeEdit.getText().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

    /**
     * Created with the default constructor, so it runs on the thread that built the fragment.
     * Every message uses what 0, which lets removeMessages(0) cancel the whole tick chain.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (state == STATE_COUNTDOWN) {
                // The cast applies to the millisecond difference before the division, so count is
                // 59 minus whole elapsed seconds. For example, 2500 ms elapsed gives 59 - 2 = 57,
                // and 59000 ms gives 0, which switches to resend.
                int count = 60 - 1 - (int) (
                        System.currentTimeMillis() - countdownStartTime) / 1000;
                if (count <= 0) {
                    findMenuItem(STATE_RESEND);
                } else {
                    resendView.setText(getString(R.string.reg_resend_code_countdown, count));
                    // 800 ms is shorter than a second, so no displayed value is skipped, although
                    // some are shown twice.
                    sendEmptyMessageDelayed(0, 800);
                }
            }
        }
    };
    /**
     * Sent with every SmsCodeTask; createContentView sets it from the type before any request can
     * be made.
     */
    String action = "";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        type = getActivity().getIntent().getIntExtra(EXTRA_TYPE,
                TYPE_REGISTER);
        if (type == TYPE_RESET_PASSWORD) {
            action = "reset_pass";
        } else {
            action = "reg";
        }

        View v = inflater.inflate(R.layout.reg_input_sms_code, container, false);
        phoneEdit = (ClearEditText) v.findViewById(R.id.phone);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (ClearEditText) v.findViewById(R.id.code);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        nextButton = (Button) v.findViewById(R.id.next);
        resendView = (TextView) v.findViewById(R.id.resend);
        agreementView = (TextView) v.findViewById(R.id.user_agreement_tv);

        nextButton.setEnabled(false);
        // Also cancels any pending countdown tick, through findMenuItem.
        findMenuItem(STATE_SEND_CODE);
        phoneEdit.setExternalTextWatcher(inputWatcher);
        codeEdit.setExternalTextWatcher(inputWatcher);
        // The prefilled phone is appended after both watchers are attached.
        String phone = getActivity().getIntent().getStringExtra(EXTRA_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.append(phone);
        }


        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (getActivity(), UserAgreementActivity.class);
                startActivity(intent);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressRes(R.string.requesting);
                // The "check" request carries the entered code; onApiResult tells it apart from a
                // send because its action is not "send".
                SmsCodeTask task = new SmsCodeTask("check",
                        phoneEdit.getText().toString(),
                        action,
                        codeEdit.getText().toString());
                AppFacade.getInstance().getApiQueue().enqueue(task);
                MobclickAgent.onEvent(getActivity(), "ClickNext");
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks in the countdown state match no case, so they do nothing and record no
                // analytics event.
                switch (state) {
                case STATE_RESEND:
                case STATE_SEND_CODE:
                    if (phoneEdit.getText().length() == 11) {
                        showProgressRes(R.string.requesting);
                        // The "send" request carries an empty code.
                        SmsCodeTask task = new SmsCodeTask("send",
                                phoneEdit.getText().toString(),
                                action,
                                "");
                        AppFacade.getInstance().getApiQueue().enqueue(task);

                        // The countdown starts as soon as the request is queued. onApiResult
                        // restarts it on success, which resets the start time, or switches to
                        // resend on failure.
                        findMenuItem(STATE_COUNTDOWN);
                        codeEdit.requestFocus();
                    } else {
                        ToastUtils.showToast(R.string.reg_wrong_phone_num);
                    }
                    MobclickAgent.onEvent(getActivity(), "SendIDCode");
                    break;
                }

            }
        });

        if (type == TYPE_RESET_PASSWORD) {
            setTitleRes(R.string.forget_password);
        } else {
            setTitleRes(R.string.reg);
        }

        setNavigationListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });
        return v;
    }

    /**
     * Clears any pending tick before changing state, so at most one tick chain runs. A value
     * outside the three states is stored but changes nothing on screen.
     */
    private void findMenuItem(int state) {
        this.countdownHandler.removeMessages(0);
        this.state = state;
        switch (this.state) {
        case STATE_SEND_CODE: // 发送验证码
            initCustomActionBar();
            break;
        case STATE_RESEND:   // 重新获取验证码
            showResend();
            break;
        case STATE_COUNTDOWN:  // 获取验证码倒计时
            showCountdown();
            break;
        }
    }

    private void initCustomActionBar() {
        resendView.setText(R.string.reg_send_code);
        resendView.setTextColor(getResources().getColor(R.color.app_theme_color));
        resendView.setEnabled(true);
    }

    private void showCountdown() {
        // If the fragment is detached, the state still becomes countdown, but no text is set and
        // no tick is scheduled.
        if (getActivity() != null) {
            resendView.setText(
                    getString(R.string.reg_resend_code_countdown,
                            59));
            resendView.setTextColor(getResources().getColor(R.color.grey_normal));

            countdownStartTime = System.currentTimeMillis();
            countdownHandler.sendEmptyMessageDelayed(0, 800);
            resendView.setEnabled(false);
        }
    }

    private void showResend() {
        resendView.setText(R.string.reg_resend_code);
        resendView.setTextColor(getResources().getColor(R.color.app_theme_color));
        resendView.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppFacade.getInstance().getApiQueue()
                .addListener(ProtocolConstants.API_ID_SMS_CODE, this);
        MobclickAgent.onEvent(getActivity(), "VisitIDPage");
    }

    @Override
    public void onDestroy() {
        // Cancels the pending tick so the handler stops touching views once the fragment is
        // destroyed.
        this.countdownHandler.removeMessages(0);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_SMS_CODE, this);
        super.onDestroy();
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // Runs for every SMS result, whether it came from send or check.
        dismissProgress();
        if (errorType == 0 && errorCode == 0) {
            SmsCodeTask sms = (SmsCodeTask) api;
            // A success code without a response body is handled like a failure and offers resend
            // without a toast.
            if (sms.context.response == null) {
                findMenuItem(STATE_RESEND);
                return;
            }
            if (sms.getAction().equals("send")) {
                findMenuItem(STATE_COUNTDOWN);
                ToastUtils.showToast(R.string.reg_req_sms_suc);
            } else {
                // 获取短信验证码成功，到下一步填写个人信息，或者（重置密码）
                findMenuItem(STATE_SEND_CODE);

                // After a check, the state always returns to send. An unverified code only shows a
                // toast and stays on this screen.
                if(!sms.isVerified()){
                    ToastUtils.showToast(R.string.reg_sms_code_wrong);
                } else if (type == TYPE_REGISTER) { // 注册
                    Intent intent = new Intent(getActivity(), RegInputProfileActivity.class);
                    // These keys match ResetPasswordFragment's extras. INVITE_CODE is copied from
                    // this activity's own intent and can be null.
                    intent.putExtra("SMS_CODE", codeEdit.getText().toString());
                    intent.putExtra("PHONE", phoneEdit.getText().toString());
                    intent.putExtra("INVITE_CODE",
                            getActivity().getIntent().getStringExtra(EXTRA_INVITE_CODE));
                    startActivity(intent);
                } else if (type == TYPE_RESET_PASSWORD) {   // 重置密码
                    Intent intent = new Intent(getActivity(), ResetPwdActivity.class);
                    intent.putExtra(ResetPasswordFragment.EXTRA_SMS_CODE, codeEdit.getText().toString());
                    intent.putExtra(ResetPasswordFragment.EXTRA_PHONE, phoneEdit.getText().toString());
                    startActivity(intent);
                }
            }

        } else {
            // A server-supplied error text is preferred; otherwise a generic failure toast is
            // shown. Either way the view becomes resend.
            if (api.context.response != null
                    && !TextUtils.isEmpty(api.context.response.error)) {
                ToastUtils.showToast(api.context.response.error);
            } else {
                ToastUtils.showToast(R.string.request_failed);
            }
            findMenuItem(STATE_RESEND);
        }
    }
}
