/*
 * Shows the logged-in user's avatar and nickname and lets the user change both. Tapping the avatar
 * opens ImagePicker. A selected file is sent in a SetUserInfo request with its absolute path as
 * the avatar value and is remembered in pendingAvatarFile. On a successful onApiResult, the file's
 * file URI is stored in the local User and saved. Tapping the nickname opens
 * PersonalNickEditActivity. The fragment listens to the user store from onCreate to onDestroy, and
 * each onChange reloads the user and redraws both rows.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ImagePicker;
import com.calrelor.ginger.ui.settings.item.SettingsIconItem;
import com.calrelor.ginger.ui.settings.item.SettingsTextItem;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.io.File;

public class PersonalSettingsFragment extends ActionBarFragment implements ApiListener, BaseStorage.RedPointListener {

    private SettingsIconItem avatarItem;
    private SettingsTextItem nicknameItem;

    private User user;
    private final String logTag = "Ginger." + getClass().getSimpleName();
    /**
     * The image file whose upload is in flight, or the file returned by a camera capture;
     * onApiResult clears it once a request ends.
     */
    private File pendingAvatarFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user =
                AppFacade.getInstance().getContactService()
                .getUser(AppFacade.getInstance().getLoginUserId(), null);
        if (user == null) {
            LogUtils.warn(logTag, "Get Self UserInfo FAIL");
            getActivity().finish();
        }
        else {
            setTitleRes(R.string.title_personal_setting);
            setNavigationListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    getActivity().finish();
                    return true;
                }
            });
            // The store listener is only added when the user was found, which matches the removal
            // in onDestroy.
            AppFacade.getInstance().getUserStore().addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getUserStore().removeListener(this);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
        super.onDestroy();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.personal_settings_ui, container, false);
        avatarItem = (SettingsIconItem) view.findViewById(R.id.info_item);
        nicknameItem = (SettingsTextItem) view.findViewById(R.id.nick_item);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarItem.setTitle(getString(R.string.avatar));
        nicknameItem.setTitle(getString(R.string.nickname));

        avatarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the upload progress is showing, so a second avatar
                // request cannot start before the first result.
                if (!isProgressShowing()) {
                    // The target file name is built from the current time in milliseconds, giving
                    // each pick its own temporary path under tempDir.
                    ImagePicker.getInstance().showPicker(PersonalSettingsFragment.this,
                            StoragePaths.tempDir + System.currentTimeMillis() + ".jpg",
                            5,
                            new ImagePicker.PickCallback() {
                        @Override
                        public void onFileSelected(File file) {
                            // A missing or absent file only shows a toast; no request is sent and
                            // the pending file is left unchanged.
                            if (file != null && file.exists()) {
                                showProgressRes(R.string.uploading);
                                AppFacade.getInstance().getApiQueue()
                                    .addListener(ProtocolConstants.API_ID_SET_USER_INFO, PersonalSettingsFragment.this);
                                SetUserInfo apiCmd = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
                                // The server receives the local absolute path of the image as the
                                // avatar value.
                                apiCmd.setAvatarUrl(file.getAbsolutePath());
                                AppFacade.getInstance().getApiQueue().enqueue(apiCmd);
                                pendingAvatarFile = file;
                            }
                            else {
                                ToastUtils.show(getActivity(),
                                            R.string.avatar_select_fail);
                            }
                        }
                    });
                }
            }
        });

        // The nickname is edited in a separate activity; any store change that follows reaches
        // this screen through onChange.
        nicknameItem.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(getActivity(), PersonalNickEditActivity.class);
                        startActivity(intent);
                    }
                }
        );
        updateUserInfoViews();
    }

    /**
     * An empty or null avatar URL falls back to ProtocolConstants.DEFAULT_URI; otherwise the
     * stored string is parsed as a Uri.
     */
    private void updateUserInfoViews() {
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            avatarItem.setIcon(Uri.parse(user.getAvatarUrl()));
        }
        else {
            avatarItem.setIcon(ProtocolConstants.DEFAULT_URI);
        }
        nicknameItem.setContent(user.getNickname());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        LogUtils.debug(logTag, "selected item %d", item.getItemId());
        // Item 1 starts a camera capture and keeps the returned file as the pending avatar; item 2
        // opens the image chooser. Any other id goes to the superclass.
        switch (item.getItemId()){
            case 1:
                pendingAvatarFile = ImageUtils.startCameraCapture(this);
                break;
            case 2:
                ImageUtils.pickImage(this);
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }
    @Override
    public void onChange(BaseStorage.ChangeEvent2 evt) {
        // Reloads the user from the contact service instead of keeping the old object, so the rows
        // show whatever the store now holds.
        user =
                AppFacade.getInstance().getContactService()
                .getUser(AppFacade.getInstance().getLoginUserId(), null);
        updateUserInfoViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info(logTag, "on activity result, requestCode %d, resultCode %d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ImagePicker, which is how its
        // PickCallback.onFileSelected is reached after the picker returns.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApiResult(ApiBase cmd, int errorType, int errorCode) {
        LogUtils.info(logTag, "onNetworkResp errorType:%d, errorCode:%d", errorType, errorCode);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
        dismissProgress();
        // There are three outcomes. A handled error drops the pending file. Success with no
        // pending file only logs a warning. Success with a file saves its URI.
        if (NetworkErrorHandler.handleError(getActivity(), cmd.context, errorType, errorCode,
                getString(R.string.upload_fail)))
        {
            pendingAvatarFile = null;
        }
        else if (pendingAvatarFile == null) {
            LogUtils.warn(logTag, "upload avatar fail, file empty!!!");
        }
        else {
            user.setAvatarUrl(Uri.fromFile(pendingAvatarFile).toString());
            AppFacade.getInstance().getUserStore().saveUser(user);
            pendingAvatarFile = null;
        }
    }
}
