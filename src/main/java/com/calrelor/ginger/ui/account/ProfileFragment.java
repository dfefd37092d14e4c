/*
 * Collects the last registration details (an avatar, nickname, sex and birth date), then submits
 * them with the phone, SMS code and invite code read from the hosting activity's intent. Each
 * picker or text change stores its value and calls updateSubmitState, which enables finish only
 * when all four are filled and the avatar file exists. Finish shows progress and enqueues a
 * RegisterTask on the shared queue, and onApiResult handles only register results, opening
 * StubActivity on success. Analytics events mark the visit, nickname entry, sex choice, birthday
 * choice and avatar upload.
 */
package com.calrelor.ginger.ui.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.account.AccountTask;
import com.calrelor.ginger.model.account.RegisterTask;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.base.ClearEditText;
import com.calrelor.ginger.ui.base.ImagePicker;
import com.calrelor.ginger.widget.ListDialog;
import com.calrelor.ginger.widget.MiToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.GregorianCalendar;

public class ProfileFragment extends ActionBarFragment implements ApiListener {

    public static final String EXTRA_INVITE_CODE = "INVITE_CODE";
    public static final String EXTRA_SMS_CODE = "SMS_CODE";
    public static final String EXTRA_PHONE = "PHONE";

    private SimpleDraweeView avatarView;
    private ClearEditText nicknameInput;
    private TextView sexView;
    private TextView birthView;
    private Button finishButton;

    /**
     * These defaults seed the date picker; the month uses Calendar numbering from 0, so month 0
     * with day 1 opens the picker on 1 January 1990.
     */
    private int birthYear = 1990;
    private int birthMonth = 0;
    private int birthDay = 1;
    // -1 until chosen; 1 for male, 0 for female
    private int sex = -1;

    /**
     * Read once from the activity intent when the view is built; any missing extra stays null and
     * is passed on to RegisterTask as null.
     */
    private String smsCode;
    private String inviteCode;
    private String phone;
    /**
     * Null until the picker returns a file; updateSubmitState keeps finish disabled while it is
     * null or missing on disk.
     */
    private File avatarFile;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar:
                    pickAvatar();
                    break;

                case R.id.birth:
                    showBirthPicker();
                    break;

                case R.id.sex:
                    showSexPicker();
                    break;

                case R.id.finish:
                    submitProfile();
                    break;
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleRes(R.string.reg_input_profile);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        // prepare fundamental fields.
        smsCode = getActivity().getIntent().getStringExtra(EXTRA_SMS_CODE);
        phone = getActivity().getIntent().getStringExtra(EXTRA_PHONE);
        inviteCode = getActivity().getIntent().getStringExtra(EXTRA_INVITE_CODE);
        //init the UI
        View root = inflater.inflate(R.layout.reg_input_profile, container, false);
        avatarView = (SimpleDraweeView)root.findViewById(R.id.avatar);
        nicknameInput = (ClearEditText)root.findViewById(R.id.nickname);
        sexView = (TextView)root.findViewById(R.id.sex);
        birthView = (TextView)root.findViewById(R.id.birth);
        finishButton = (Button)root.findViewById(R.id.finish);

        finishButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        // The nickname input also gets the shared click listener, but its id matches no case
        // there, so tapping it triggers nothing extra.
        nicknameInput.setOnClickListener(clickListener);
        sexView.setOnClickListener(clickListener);
        birthView.setOnClickListener(clickListener);

        nicknameInput.setExternalTextWatcher(new TextWatcher() {

            // Per-watcher flag so the EnterNickName event fires on the first edit only, not on
            // every keystroke.
            private boolean tracked = false;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!tracked) {
                    MobclickAgent.onEvent(getActivity(), "EnterNickName");
                    tracked = true;
                }
                updateSubmitState();
            }
        });

        // Sets the button state once at start, since no watcher or picker callback has run yet.
        updateSubmitState();

        return root;
    }

    private void submitProfile() {
        showProgressRes(R.string.requesting);
        // set(year, month, day) changes only the date fields, so the hour, minute and second of
        // the current moment remain in the millisecond value sent.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(birthYear, birthMonth, birthDay);
        // This relies on finish being enabled only after updateSubmitState saw avatarFile non-null
        // and existing on disk.
        RegisterTask registerTask = new RegisterTask(phone, avatarFile.getAbsolutePath(), nicknameInput.getText().toString(),
                smsCode, calendar.getTimeInMillis(), sex, inviteCode);
        AppFacade.getInstance().getApiQueue().enqueue(registerTask);
    }

    private void showBirthPicker() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker month is 0-based, so the label adds one: picking month 2, day 5 of
                // 1995 shows "1995-3-5" while birthMonth stores 2.
                birthView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                birthYear = year;
                birthMonth = monthOfYear;
                birthDay = dayOfMonth;
                updateSubmitState();
                MobclickAgent.onEvent(getActivity(), "ClickBirthday");
            }
        }, birthYear, birthMonth, birthDay);
        dialog.setTitle(R.string.reg_input_title_birth);
        dialog.show();
    }

    /**
     * Keeps the sex tip toast to the first choice made during this fragment's life.
     */
    private boolean sexTipShown;
    private void showSexPicker() {
        ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.reg_input_title_sex));
        final int[] icons = {R.drawable.reg_male_icon, R.drawable.reg_female};
        final int[] labels = {R.string.reg_input_sex_male, R.string.reg_input_sex_female};
        builder.addItems(icons, labels);
        builder.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int item) {
                sexView.setText(getString(labels[item]));
                // Item 0 is the male row and maps to sex 1; the female row maps to 0, matching the
                // encoding of the sex field.
                if (item == 0) {
                    sex = 1;
                } else {
                    sex = 0;
                }
                updateSubmitState();
                if (!sexTipShown) {
                    MiToast.show(getActivity(), R.string.reg_sex_tips, Toast.LENGTH_LONG);
                    sexTipShown = true;
                }
                MobclickAgent.onEvent(getActivity(), "SelectSex");
            }
        });
        // Pre-checks male only when sex is 1; both female and the unchosen -1 pre-check the female
        // row.
        builder.setCheckedIndex(sex == 1 ? 0 : 1);
        builder.create().show();
    }

    private void pickAvatar() {
        // Each pick targets a new cache file named reg_ plus the current milliseconds with a .jpg
        // suffix, so repeated picks do not share a path.
        ImagePicker.getInstance().showPicker(this, MiApplication.getCacheDirectory() + "/reg_" + System.currentTimeMillis() + ".jpg", 5, new ImagePicker.PickCallback() {
            @Override
            public void onFileSelected(File file) {
                avatarFile = file;
                avatarView.setImageURI(Uri.fromFile(avatarFile));
                updateSubmitState();
                MobclickAgent.onEvent(getActivity(), "EndUploadAvatar");
            }
        });
        // Logged when the picker opens, before any file is chosen; EndUploadAvatar fires later, in
        // the callback.
        MobclickAgent.onEvent(getActivity(), "ClickUploadAvatar");
    }

    private void updateSubmitState() {
        // All four checks must hold; the nickname, birth and sex texts count only when they
        // contain a non-space character after trimming.
        finishButton.setEnabled(avatarFile != null && avatarFile.exists() && nicknameInput.getText()
                .toString().trim().length() > 0 && birthView.getText().toString().trim().length() > 0 && sexView.getText().toString().trim().length() > 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result through to the shared ImagePicker, which opened its pick with this
        // fragment.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_ACCOUNT, this);
        MobclickAgent.onEvent(getActivity(), "VisitUserInfo");
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_ACCOUNT, this);
        super.onDestroy();
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {
        AccountTask accountTask = (AccountTask)apiBase;
        // Other account tasks share the listener id, so only register results dismiss progress and
        // are handled.
        if(accountTask.isReg()){
            dismissProgress();
            if (!NetworkErrorHandler.handleError(getActivity(),apiBase.context, errorType, errorCode, getString(R.string.request_failed))) {
              // handle success
              StubActivity.launch(getActivity());
           }
        }

    }
}
