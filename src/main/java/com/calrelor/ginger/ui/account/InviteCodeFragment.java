/*
 * Lets the user enter an invite code and checks it with the server before registration continues.
 * Typing toggles the next button, and a click shows progress and enqueues an InviteCodeCheckTask
 * on the shared API queue. The queue reports back through onApiResult, because the fragment
 * registers itself for the invite-code API id when its view is built and unregisters in onDestroy.
 * A code reported as available opens the SMS-code step with the code attached; every other outcome
 * only shows a toast.
 */
package com.calrelor.ginger.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.InviteCodeCheckTask;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.ui.base.ToastUtils;

public class InviteCodeFragment extends ActionBarFragment implements ApiListener {

    private ClearEditText codeInput;
    private Button nextButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleRes(R.string.reg_invite_code_title);
        // The back navigation closes the whole hosting activity rather than popping a fragment.
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        View root = inflater.inflate(R.layout.reg_input_invite_code, container, false);
        codeInput = (ClearEditText)root.findViewById(R.id.code);
        nextButton = (Button)root.findViewById(R.id.next);

        watchCodeInput();
        bindNextButton();

        // Registration happens in createContentView, so results arrive only after the view exists;
        // onDestroy removes the same id and listener pair.
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_CHECK_INVITE_CODE, this);
        return root;
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_CHECK_INVITE_CODE, this);
        super.onDestroy();
    }

    private void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressRes(R.string.requesting);
                // The code is trimmed before sending, matching the trim used to enable the button,
                // so "  ab " goes out as "ab".
                InviteCodeCheckTask checkTask = new InviteCodeCheckTask(codeInput.getText().toString().trim());
                AppFacade.getInstance().getApiQueue().enqueue(checkTask);
            }
        });
    }

    private void watchCodeInput() {
        codeInput.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables next only when the text has a non-space character: "   " leaves it
                // disabled, while " x" enables it.
                nextButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }


    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {
        // Progress is dismissed before any branch so it never stays on screen, whether the result
        // is an error or an answer.
        dismissProgress();
        // A true return means the handler already reported a network or protocol error, so the
        // task result is not read.
        if (NetworkErrorHandler.handleError(getActivity(), apiBase.context, errorType, errorCode, null)) {
            return;
        }
        // The cast relies on only invite-code checks arriving on this listener id.
        InviteCodeCheckTask checkTask = (InviteCodeCheckTask)apiBase;
        switch (checkTask.getResult()) {
            case ProtocolConstants.InviteCodeResult.available:
                Intent intent = new Intent(getActivity(), RegInputSmsCodeActivity.class);
                intent.putExtra("INVITE_CODE", checkTask.getInviteCode());
                startActivity(intent);
                break;
            case ProtocolConstants.InviteCodeResult.expired:
                ToastUtils.showToast(R.string.invite_code_expired);
                break;
            case ProtocolConstants.InviteCodeResult.used:
                ToastUtils.showToast(R.string.invite_code_used);
                break;
            case ProtocolConstants.InviteCodeResult.wrong:
                ToastUtils.showToast(R.string.invite_code_wrong);
                break;
            // Any result value outside the four known ones falls back to a generic failure toast.
            default:
                ToastUtils.showToast(R.string.request_failed);
                break;
        }
    }

}
