/*
 * Lets the logged-in user edit their nickname and save it to the server through a SetUserInfo
 * request. onCreate loads the user and adds the Save menu item, which starts out disabled.
 * createContentView fills the input with the current nickname, and its text watcher turns Save on
 * only when the trimmed text is non-empty and differs from the stored nickname. On save, the value
 * sent is kept in pendingNickname. When onApiResult reports success, that value is written into
 * the local User, which is saved before the activity finishes. The API listener is removed on each
 * result and again in onDestroy.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;

public class NicknameEditFragment extends ActionBarFragment implements ApiListener {

    private ClearEditText nicknameInput;
    private User user;

    private final String logTag = "Ginger." + getClass().getSimpleName();
    /**
     * The exact nickname sent with the latest save request. It is set before the request is
     * enqueued so onApiResult can apply the same value locally once the server accepts it.
     */
    private String pendingNickname;

    @Override
    public void onApiResult(ApiBase cmd, int errorType, int errorCode) {
        LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d", errorType, errorCode);
        // Unregisters as soon as a result arrives, so each save click, which registers again, is
        // matched with one result.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
        dismissProgress();
        // A false return from handleError is treated as success; otherwise the local user is left
        // unchanged and the screen stays open.
        if (!NetworkErrorHandler.handleError(getActivity(), cmd.context, errorType, errorCode,
                getString(R.string.upload_fail)))
        {
            user.setNickname(pendingNickname);
            AppFacade.getInstance().getUserStore().saveUser(user);
            // Posting defers finish() until after this callback has returned, instead of closing
            // the activity from inside the result dispatch.
            getHandler().post(new Runnable(){
                @Override
                public void run()
                {
                    NicknameEditFragment.this.getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetches the record for the login user id; a null result makes the screen close at once,
        // and none of the menu setup happens.
        user =
                AppFacade.getInstance().getContactService()
                .getUser(AppFacade.getInstance().getLoginUserId(), null);
        if (user == null) {
            LogUtils.warn(logTag, "Get Self UserInfo FAIL");
            getActivity().finish();
        }
        else {
            // The title shows the "cancel" string, and the navigation listener below gives that
            // button its cancel behaviour.
            setTitleRes(R.string.cancel);
            addTextMenuByRes(0, R.string.save, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Trims the text and turns inner newlines into spaces, so a multi-line entry
                    // is sent on one line: "Ann\nLee  " becomes "Ann Lee".
                    String newNick = nicknameInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(newNick)) {
                        newNick = newNick.replace('\n', ' ');
                    }
                    pendingNickname = newNick;
                    showProgressRes(R.string.uploading);
                    // The listener is registered before the request is enqueued, so it is already
                    // in place when the result is delivered.
                    AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SET_USER_INFO, NicknameEditFragment.this);
                    SetUserInfo apiCmd = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
                    apiCmd.setNickname(newNick);
                    AppFacade.getInstance().getApiQueue().enqueue(apiCmd);
                    return true;
                }
            });
            // Save starts disabled; only the text watcher in createContentView enables it.
            setMenuEnabled(0, false);
            setNavigationListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Applies the same rule as the text watcher: a discard confirmation appears
                    // only for a non-empty nickname that differs from the stored one. Empty or
                    // unchanged text closes the screen at once.
                    String newNick = nicknameInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(newNick)
                            && !user.getNickname().equals(newNick))
                    {
                        new MiAlertDialog.MiAlertDialogBuilder(getActivity())
                                .setMessage(getString(R.string.quit_edit))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                getActivity().finish();
                                            }
                                        })
                                .create().show();
                    }
                    else {
                        getActivity().finish();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nickname_input_ui, container, false);
        nicknameInput = (ClearEditText) view.findViewById(R.id.nickname);
        // Pre-fills the input with the stored nickname, so the watcher's comparison starts from
        // "unchanged" and Save stays off.
        nicknameInput.append(user.getNickname());
        nicknameInput.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // The comparison uses the trimmed text but does not replace newlines, so "Ann Lee "
            // counts as unchanged when the stored nickname is "Ann Lee".
            @Override
            public void afterTextChanged(Editable s) {
                String newNick = s.toString().trim();
                if (!TextUtils.isEmpty(newNick)
                        && !user.getNickname().equals(newNick))
                {
                    setMenuEnabled(0, true);
                }
                else {
                    setMenuEnabled(0, false);
                }
            }
        });
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters in case the fragment is destroyed while a save request is still pending, so
        // no result is delivered to a dead fragment.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
        super.onDestroy();
    }
}
