/*
 * Second step of group creation: shows the name from the previous screen and collects a group
 * avatar, a declaration and a membership restriction. Next forwards them with the earlier tag ids
 * to ChooseGroupTagActivity. Next stays disabled until refreshSubmitState sees an existing avatar
 * file and a non-blank declaration. onActivityResult routes by request code: 3 carries the
 * declaration text, and success on 2 finishes this screen with RESULT_OK, which the name screen
 * also treats as completion. Any other code goes to ImagePicker. The title, navigation and menu
 * overrides write into views in this fragment's own layout, so they work only once getView() is
 * non-null.
 */
package com.calrelor.ginger.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.BaseInputActivity;
import com.calrelor.ginger.ui.base.ImagePicker;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.ListDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChooseGroupCardFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChooseGroupCardFragment";

    private ViewGroup headerView;
    private TextView permissionView;
    private TextView nameView;
    private TextView declarationView;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView userAvatarView;
    /**
     * Null until the ImagePicker callback delivers a file; refreshSubmitState and the Next handler
     * both depend on it.
     */
    private File avatarFile;
    /**
     * Code sent as intent_group_permission: 1 for the first label (only_girl), 2 for the second
     * (only_boy), 0 for the third (nothing), which is also the default.
     */
    private int permission = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.create_group_fragment, container, false /* attachToRoot */);
        headerView = (ViewGroup) contentView.findViewById(R.id.header);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.group_avatar);
        userAvatarView = (SimpleDraweeView) contentView.findViewById(R.id.user_avatar);
        declarationView = (TextView) contentView.findViewById(R.id.group_declaration_tv);
        permissionView = (TextView) contentView.findViewById(R.id.group_permission_tv);
        nameView = (TextView) contentView.findViewById(R.id.group_name_tv);

        // Square header as wide as the screen minus the side padding
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The header becomes a square whose side is the screen width minus padding on both sides;
        // 1080px with 32px padding gives 1016×1016. The params are changed before first layout, so
        // they take effect without a further request.
        int width = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.padding_normal) * 2;
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.width = width;
        params.height = width;

        // The subject arrives on the hosting activity's intent, as built by the name screen's
        // buildGroupName.
        nameView.setText(getActivity().getIntent().getStringExtra("intent_group_subject"));

        declarationView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the text set from the input screen's result, re-evaluates
                // whether Next may be enabled.
                refreshSubmitState();
            }
        });

        declarationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The declaration is edited on a separate input screen limited to 15 characters.
                // Its result comes back with request code 3, and the zero transitions suppress the
                // open animation.
                startActivityForResult(new Intent(getActivity(), BaseInputActivity.class)
                        .putExtra("intent_input_text", declarationView.getText().toString())
                        .putExtra("intent_max_length", 15), 3);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        contentView.findViewById(R.id.group_permission_area).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(getActivity());
                builder.setTitle(getString(R.string.group_permission_title));
                final int labels[] =
                        { R.string.group_permission_only_girl, R.string.group_permission_only_boy,
                                R.string.group_permission_nothing, };
                builder.addLabels(labels);
                builder.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(int index) {
                        permissionView.setText(getString(labels[index]));
                        if (index == 0) {
                            permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_red));
                            permission = 1;
                        }
                        else if (index == 1) {
                            permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_blue));
                            permission = 2;
                        }
                        else {
                            permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_normal));
                            permission = 0;
                        }
                    }
                });
                // The reverse mapping preselects the current choice: 0→index 2, 2→index 1, and any
                // other value→index 0.
                if (permission == 0) {
                    builder.setCheckedIndex(2);
                }
                else if (permission == 2) {
                    builder.setCheckedIndex(1);
                }
                else {
                    builder.setCheckedIndex(0);
                }
                builder.create().show();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickAvatar();
            }
        });

        // The logged-in user's avatar is shown from their stored avatar URL.
        User user = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
        userAvatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        return contentView;
    }

    /**
     * The target file name uses the current time in milliseconds, so each pick writes a new file
     * in the temp directory. Results for request codes other than 2 and 3 are forwarded to
     * ImagePicker in onActivityResult.
     */
    private void pickAvatar() {
        ImagePicker.PickCallback callback = new ImagePicker.PickCallback() {

            @Override
            public void onFileSelected(File file) {
                avatarFile = file;
                avatarView.setImageURI(Uri.fromFile(avatarFile));
                refreshSubmitState();
                MobclickAgent.onEvent(getActivity(), "UploadGroupAvatarSuccess");
            }
        };

        ImagePicker.getInstance().showPicker(this, StoragePaths.tempDir + System.currentTimeMillis() + ".jpg",
                7, callback);
        MobclickAgent.onEvent(getActivity(), "UploadGroupAvatarClick");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.info(TAG, "view width %s", view.getWidth());

        // Set here rather than in createContentView because the overrides below look views up
        // through getView(), which is null until that method returns.
        setTitleRes(R.string.title_select_group_card);
        setNavigationListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }

        });

        addTextMenuByRes(0, R.string.next, new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The tag ids are re-read from this screen's intent, so an absent one stays -1.
                // avatarFile is non-null here because refreshSubmitState enables Next only after a
                // file exists. Success comes back as request code 2.
                startActivityForResult(new Intent(getActivity(), ChooseGroupTagActivity.class)
                        .putExtra("intent_group_subject",
                                getActivity().getIntent()
                                        .getStringExtra("intent_group_subject"))
                        .putExtra("intent_group_prefix",
                                getActivity().getIntent()
                                        .getLongExtra("intent_group_prefix", -1L))
                        .putExtra("intent_group_suffix",
                                getActivity().getIntent()
                                        .getLongExtra("intent_group_suffix", -1L))
                        .putExtra("intent_group_avatar", avatarFile.getAbsolutePath())
                        .putExtra("intent_group_declaration",
                                declarationView.getText().toString().trim())
                        .putExtra("intent_group_permission", permission), 2);
                return true;
            }
        });
        // Next starts disabled, since there is no avatar or declaration yet.
        setMenuEnabled(0, false);
    }

    private void refreshSubmitState() {
        // A declaration of only spaces counts as empty after trim, and an avatar file deleted from
        // disk also keeps Next disabled.
        if (avatarFile == null || !avatarFile.exists() || declarationView.getText().toString().trim().length() <= 0) {
            setMenuEnabled(0, false);
        }
        else {
            setMenuEnabled(0, true);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) getView().findViewById(R.id.actionbar_title_tv);
        titleView.setText(title);
    }

    @Override
    public void setTitleRes(int titleId) {
        TextView titleView = (TextView) getView().findViewById(R.id.actionbar_title_tv);
        titleView.setText(titleId);
    }

    @Override
    public void setNavigationListener(final OnMenuItemClickListener listener) {
        getView().findViewById(R.id.action_bar_title_area).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(null /* item */);
                }
            }
        });
    }

    @Override
    public void addTextMenuWithStyle(int menuId, String label, final OnMenuItemClickListener listener, int style) {
        // menuId and style are ignored; the layout has a single text button, so each call rebinds
        // that one view.
        TextView menuView = (TextView) getView().findViewById(R.id.actionbar_btn_tv);
        menuView.setText(label);
        getView().findViewById(R.id.actionbar_btn_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(null /* item */);
                }
            }
        });
    }

    @Override
    public void setMenuEnabled(int menuId, boolean enabled) {
        // menuId is ignored because only one menu button exists.
        getView().findViewById(R.id.actionbar_btn_tv).setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose(TAG, "on activity result, requestCode %d, resultCode %d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Newlines are flattened to spaces, so "a\nb" becomes "a b". Null or empty text is
                // set unchanged, which clears the field and re-disables Next through the watcher.
                String declaration = data.getStringExtra("intent_input_text");
                if (!TextUtils.isEmpty(declaration)) {
                    declaration = declaration.replace('\n', ' ');
                }
                declarationView.setText(declaration);
                MobclickAgent.onEvent(getActivity(), "InputGroupInfo");
            }
        }
        else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Success is passed back so the name screen, waiting on request code 1, also
                // finishes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
        else {
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
