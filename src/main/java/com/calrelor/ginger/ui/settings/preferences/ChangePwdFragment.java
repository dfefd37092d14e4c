/*
 * Shows a password-change screen and sends the new password to the server. On creation it reads
 * the stored PWD config value: if that value is non-empty, an old-password row is shown and must
 * match; otherwise the row is hidden. Text watchers on both fields call updateOkButton so the OK
 * button only enables for plausible input. On click, the old input's MD5 hex digest is compared
 * with the stored value and the new password is checked for length and format. A SetUserInfo
 * request is then enqueued, with this fragment registered as its listener, and onApiResult reports
 * the outcome and closes the activity on success.
 */
package com.calrelor.ginger.ui.settings.preferences;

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
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolSetUserInfoReq;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.util.GeneralUtils;

public class ChangePwdFragment extends ActionBarFragment implements ApiListener {
    private ClearEditText oldPwdInput;
    private ClearEditText newPwdInput;
    private CheckBox oldPwdCheckBox;
    private CheckBox newPwdCheckBox;
    private Button okButton;
    private View oldPwdLayout;
    /**
     * True when the stored PWD value is non-empty; it decides both whether the old-password row is
     * shown and whether the click handler checks it.
     */
    private boolean hasOldPwd;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleRes(R.string.settings_change_pwd_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        View v = inflater.inflate(R.layout.settings_change_pwd, container, false);
        oldPwdInput = (ClearEditText) v.findViewById(R.id.old_pwd);
        newPwdInput = (ClearEditText) v.findViewById(R.id.new_pwd);
        oldPwdLayout = v.findViewById(R.id.old_pwd_view);
        oldPwdCheckBox = (CheckBox) v.findViewById(R.id.old_pwd_checkbox);
        newPwdCheckBox = (CheckBox) v.findViewById(R.id.new_pwd_checkbox);
        okButton = (Button) v.findViewById(R.id.ok_btn);
        String oldpwd = AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.PWD, "");
        // Any non-empty stored value, whatever its content, counts as an existing password; a
        // missing key yields the empty default and so false.
        hasOldPwd = oldpwd.length() > 0;

        // These setups must run after hasOldPwd is assigned, because setupOldPwdCheck and
        // updateOkButton read it.
        setupOldPwdCheck();
        setupNewPwdCheck();
        setupOkButton();

        return v;
    }

    private void setupOldPwdCheck() {
        // With no stored password, the row is hidden and no watcher is attached, so the old field
        // never triggers updateOkButton.
        if (!hasOldPwd) {
            oldPwdLayout.setVisibility(View.GONE);
        } else {

            oldPwdInput.setExternalTextWatcher(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateOkButton();
                }
            });
            // The field starts masked, matching the checkbox being reset to unchecked just below.
            oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            oldPwdCheckBox.setChecked(false);
            oldPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the text in plain form through the visible-password variation;
                    // unchecked switches back to masked input.
                    if (isChecked) {
                        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                }
            });
        }
    }

    private void updateOkButton() {
        // A length that differs after trim means leading or trailing whitespace, e.g. " abc123"
        // has length 7 but trims to 6, so the button is disabled. The old field is only tested for
        // whitespace, never for length.
        if (hasOldPwd && oldPwdInput.getText().length() != oldPwdInput.getText().toString().trim().length()) {
            okButton.setEnabled(false);
        } else if (newPwdInput.getText().length() != newPwdInput.getText().toString().trim().length()) {
            okButton.setEnabled(false);
        } else if (newPwdInput.getText().length() < 6) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the API queue, since the click handler registered this fragment for
        // set-user-info results.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
    }

    private void setupNewPwdCheck() {
        newPwdInput.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkButton();
            }
        });

        newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPwdCheckBox.setChecked(false);
        newPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }

    private void setupOkButton() {
        // Disabled until a watcher sees valid input, so an untouched form cannot be submitted.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check old pwd
                if (hasOldPwd) {
                    String storedPwd = AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.PWD, "");
                    // The typed text is encoded with the platform default charset before hashing,
                    // and the hex digest is compared as a string with the stored value.
                    String digest = GeneralUtils.md5Hex(oldPwdInput.getText().toString().getBytes());
                    if (!storedPwd.equals(digest)) {
                        ToastUtils.showToast(R.string.settings_change_pwd_wrong);
                        return;
                    }
                }

                // set new pwd
                String newPwd = newPwdInput.getText().toString();
                // Repeats the length check with the upper bound of 16 that updateOkButton lacks.
                // For example, 17 characters enable the button but are rejected here with a toast.
                if (newPwd.length() < 6 || newPwd.length() > 16) {
                    ToastUtils.showToast(R.string.reg_pwd_length_error);
                } else if (!newPwd.matches(getString(R.string.pwd_regex))) {
                    ToastUtils.showToast(R.string.reset_pwd_format_error);
                } else {
                    // The listener is registered just before enqueueing, so onApiResult only runs
                    // after a submission.
                    AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SET_USER_INFO, ChangePwdFragment.this);
                    SetUserInfo req = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
                    req.setPassword(newPwd);
                    AppFacade.getInstance().getApiQueue().enqueue(req);
                    // The progress indicator stays up until onApiResult dismisses it.
                    showProgressRes(R.string.requesting);
                }
            }
        });
    }

    @Override
    public void onApiResult(ApiBase req, int errorType, int errorCode) {
        ProtocolSetUserInfoReq realReq;
        // Assumes every result for this API id carries a ProtocolSetUserInfoReq as its request.
        realReq = (ProtocolSetUserInfoReq) req.context.request;

        // Results for set-user-info requests that carry no password are ignored, leaving the
        // progress shown.
        if (realReq.password == null) {
            return;
        }

        dismissProgress();
        // When handleError returns true, it has already reported the failure, so nothing more is
        // done.
        if (NetworkErrorHandler.handleError(getActivity(), req.context, errorType, errorCode,
                getString(R.string.request_failed))) {
            return;
        }
        // The result is treated as a success only when the SetUserInfo reply says so; any other
        // reply shows the generic failure toast and keeps the screen open.
        if (((SetUserInfo) req).isSuccess()) {
            ToastUtils.showToast(R.string.settings_change_pwd_ok);
            getActivity().finish();
        } else {
            ToastUtils.showToast(getString(R.string.request_failed));
        }
    }
}
