/*
 * Edits a group's welcome message. onCreate looks up the group by the intent's id, finishes the
 * activity when no group is found, sets the title and adds an OK menu item. That item sends a
 * GroupEditRequest carrying only the trimmed message. A text watcher enables OK only while the
 * trimmed text differs from the stored message. Leaving by the navigation button or the back key
 * asks for confirmation when there are unsaved changes. onApiResult, registered only between
 * onResume and onPause, shows a toast on success and finishes the activity after a short delay.
 */
package com.calrelor.ginger.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.group.GroupEditRequest;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.MaxLengthTextWatcher;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.ui.base.ToastUtils;

public class SetGroupWelcomeFragment extends ActionBarFragment implements
    ApiListener {
  private static final String TAG = "Ginger.SetGroupWelcomeFragment";

  /**
   * MaxLengthTextWatcher enforces this limit and also updates lengthTextView.
   */
  private static final int MAX_WELCOME_LENGTH = 50;

  private GroupInfo groupInfo;

  private EditText inputEditText;
  private TextView lengthTextView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing intent extra passes -1L to the lookup.
    groupInfo = AppFacade
        .getInstance()
        .getGroupInfoStore()
        .getGroupInfo(
            getActivity().getIntent().getLongExtra(
                "intent_group_id", -1L));
    // finish() does not stop the fragment from running, which is why createContentView still
    // checks groupInfo for null.
    if (groupInfo == null) {
      LogUtils.warn(TAG, "Error Group Id!");
      getActivity().finish();
    } else {
      if (TextUtils.isEmpty(getActivity().getIntent().getStringExtra(
          "intent_title"))) {
        setTitleRes(R.string.title_update_group_welcome);
      } else {
        setTitle(getActivity().getIntent().getStringExtra(
            "intent_title"));
      }

      setNavigationListener(new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (confirmQuitIfChanged()) {
            getActivity().finish();
          }
          return true;
        }
      });
      addTextMenuByRes(0, R.string.ok, new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
          showProgressRes(R.string.group_edit_loading_tips);
          // Only the welcome-message argument is set; the other three arguments are null.
          GroupEditRequest request =
              new GroupEditRequest(groupInfo.getGroupId(), null, null,
                  inputEditText.getText().toString().trim(), null);
          AppFacade.getInstance().getApiQueue().enqueue(request);
          return true;
        }
      });

    }
  }

  @Override
  public void onResume() {
    // Registering in onResume and removing in onPause means that update results arriving while the
    // fragment is paused are not delivered to it.
    AppFacade.getInstance().getApiQueue()
        .addListener(ProtocolConstants.API_ID_UPDATE_GROUP, this);
    super.onResume();
  }

  @Override
  public void onPause() {
    AppFacade.getInstance().getApiQueue()
        .removeListener(ProtocolConstants.API_ID_UPDATE_GROUP, this);
    super.onPause();
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.group_welcome_edit_ui, container, false);
    inputEditText = (EditText) rootView.findViewById(R.id.input_edittext);
    lengthTextView =
        (TextView) rootView.findViewById(R.id.input_length);
    // Prefilling uses append, which leaves the cursor after the existing message.
    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getWelcomeMsg())) {
      inputEditText.append(groupInfo.getWelcomeMsg());
    }
    // Added after the prefill, so inserting the stored message does not fire this watcher or
    // change the menu state.
    inputEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (hasWelcomeChanged()){
          setMenuEnabled(0, true);
        } else {
          setMenuEnabled(0, false);
        }
      }
    });
    inputEditText.addTextChangedListener(new MaxLengthTextWatcher(inputEditText, lengthTextView,
        MAX_WELCOME_LENGTH));
    return rootView;
  }

  @Override
  public boolean handleKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back key when the confirmation dialog is shown instead of leaving.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      if (!confirmQuitIfChanged()) {
        return true;
      }
    }
    return super.handleKeyDown(keyCode, event);
  }

  /**
   * Counts as unchanged when both the stored message and the trimmed input are empty, or when the
   * trimmed input equals the stored message. For example, stored "Hi" and input "  Hi " is
   * unchanged, while stored "Hi" and input "Hey" is changed.
   */
  private boolean hasWelcomeChanged() {
    if ((TextUtils.isEmpty(groupInfo.getWelcomeMsg()) && TextUtils
        .isEmpty(inputEditText.getText().toString().trim()))
        || inputEditText.getText().toString().trim()
            .equals(groupInfo.getWelcomeMsg())) {
      return false;
    }
    return true;
  }

  /**
   * 
   * @return true if no changes are made, otherwise false
   */
  private boolean confirmQuitIfChanged() {
    // Returns false at once when the dialog is shown. The dialog's OK button finishes the activity
    // later, and Cancel keeps the editor open.
    boolean result = false;
    if (hasWelcomeChanged()) {
      new MiAlertDialog.MiAlertDialogBuilder(getActivity())
          .setMessage(getString(R.string.quit_edit))
          .setNegativeButton(getString(R.string.cancel), null)
          .setPositiveButton(getString(R.string.ok),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  getActivity().finish();
                }
              }).create().show();
    } else {
      result = true;
    }
    return result;
  }

  @Override
  public void onApiResult(ApiBase api, int errorType, int errorCode) {
    // Dismissed first, so the progress indicator is cleared on both the error path and the success
    // path.
    dismissProgress();
    if (NetworkErrorHandler.handleError(getActivity(), api.context, errorType,
        errorCode, null)) {
      return;
    }
    /**
     * delay time for editing completion prompt
     */
    long delayDuration = 600;
    // The activity finishes 600 ms after the success toast is shown.
    ToastUtils.show(getActivity(), R.string.group_edit_ok);
    getHandler().postDelayed(new Runnable() {

      @Override
      public void run() {
        getActivity().finish();
      }
    }, delayDuration);
  }
}
