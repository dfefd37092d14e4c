/*
 * Lets the user edit an existing group's avatar, intro text and join permission, then sends only
 * the changed values as a GroupEditRequest through the app's API queue. onCreate looks the group
 * up by the id in the launching intent, and createContentView fills the views from that stored
 * group. Each edit path (intro input result, image pick, permission choice) calls updateSaveState,
 * which enables the single action-bar button only while hasChanges sees a difference from the
 * stored group. The update result is listened for only between onResume and onPause; on success
 * the fragment shows a toast and then finishes the activity. Back presses and taps on the title
 * area go through canLeave, which asks for confirmation while edits are pending.
 */
package com.calrelor.ginger.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.GroupEditRequest;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.BaseInputActivity;
import com.calrelor.ginger.ui.base.ImagePicker;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.ListDialog;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UpdateGroupCardFragment extends ActionBarFragment implements ApiListener {
	private final static String TAG = "Ginger.UpdateGroupCardFragment";

	private ViewGroup headerView;
	private SimpleDraweeView groupAvatarView;
	private SimpleDraweeView userAvatarView;
	private TextView declarationView;
	private TextView permissionView;
	private TextView nameView;
	/**
	 * Newly picked avatar image; it stays null until the picker returns a file, and its path goes
	 * into the request only when it is set.
	 */
	private File avatarFile;
	private GroupInfo groupInfo;
	/**
	 * Permission code being edited, compared with groupInfo's stored value to detect a change: 0
	 * shows the "nothing" label, 2 shows "only boy", and any other value shows "only girl" (the
	 * selection dialog writes 1 for that choice).
	 */
	private int permission = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives id -1; if the store returns null the activity is finished, and
		// createContentView then skips filling the views because groupInfo is null.
		groupInfo = AppFacade.getInstance().getGroupInfoStore()
				.getGroupInfo(getActivity().getIntent().getLongExtra("intent_group_id", -1));
		if (groupInfo == null) {
			LogUtils.warn(TAG, "Error Group ID!");
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		// The listener is registered here and removed in onPause, so update results that arrive
		// while the fragment is paused are not delivered to it.
		AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_UPDATE_GROUP, this);
		super.onResume();
	}

	@Override
	public void onPause() {
		AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_UPDATE_GROUP, this);
		super.onPause();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.create_group_fragment, container, false);

		headerView = (ViewGroup) v.findViewById(R.id.header);
		groupAvatarView = (SimpleDraweeView) v.findViewById(R.id.group_avatar);
		userAvatarView = (SimpleDraweeView) v.findViewById(R.id.user_avatar);
		declarationView = (TextView) v.findViewById(R.id.group_declaration_tv);
		permissionView = (TextView) v.findViewById(R.id.group_permission_tv);
		nameView = (TextView) v.findViewById(R.id.group_name_tv);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// square header, as wide as the screen minus the side paddings
		ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
		// For example, a 1080 px wide screen with a padding_normal of 16 px gives 1080 - 32 = 1048
		// px for both width and height.
		layoutParams.width = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.padding_normal) * 2;
		layoutParams.height = layoutParams.width;
		headerView.setLayoutParams(layoutParams);

		if (groupInfo != null) {
			nameView.setText(groupInfo.getSubject());
			declarationView.setText(groupInfo.getIntro());
			// Every change to the intro text re-checks the save button, including text set from
			// the input activity's result.
			declarationView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateSaveState();
				}
			});
			// Opens BaseInputActivity with the current intro and a 15-character limit; its answer
			// comes back to onActivityResult under request code 3.
			declarationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), BaseInputActivity.class);
					intent.putExtra("intent_input_text", declarationView.getText().toString());
					intent.putExtra("intent_max_length", 15);
					startActivityForResult(intent, 3);
					getActivity().overridePendingTransition(0, 0);
				}
			});
			// ProtocolConstants.DEFAULT_URI is the fallback argument passed with the stored avatar
			// string.
			groupAvatarView.setImageURI(GeneralUtils.parseUri(groupInfo.getAvatar(),
					ProtocolConstants.DEFAULT_URI));
			groupAvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					initCustomActionBar();
				}
			});
			// The owner's avatar is left unset when the owner is not in the local user store.
			User user = AppFacade.getInstance().getUserStore().getUser(groupInfo.getOwnerId());
			if (user != null) {
				userAvatarView.setImageURI(GeneralUtils.parseUri(user.getAvatarUrl(),
						ProtocolConstants.DEFAULT_URI));
			}
			permission = groupInfo.getPermission();
			if (permission == 0) {
				permissionView.setText(R.string.group_permission_nothing);
				permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_normal));
			} else if (permission == 2) {
				permissionView.setText(R.string.group_permission_only_boy);
				permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_blue));
			} else {
				permissionView.setText(R.string.group_permission_only_girl);
				permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_red));
			}

			v.findViewById(R.id.group_permission_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(getActivity());
					builder.setTitle(getString(R.string.group_permission_title));
					// The label order fixes the index mapping used below: index 0 → permission 1
					// (red), 1 → 2 (blue), 2 → 0 (normal).
					final int[] labels = {R.string.group_permission_only_girl,
							R.string.group_permission_only_boy, R.string.group_permission_nothing};
					builder.addLabels(labels);
					builder.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
						@Override
						public void onItemSelected(int index) {
							permissionView.setText(getString(labels[index]));
							if (index == 0) {
								permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_red));
								permission = 1;
							} else if (index == 1) {
								permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_blue));
								permission = 2;
							} else {
								permissionView.setTextColor(getActivity().getResources().getColor(R.color.group_permission_normal));
								permission = 0;
							}
							updateSaveState();
						}
					});
					// Reverse of that mapping, so the current choice is pre-checked; any value
					// other than 0 or 2 checks index 0.
					if (permission == 0) {
						builder.setCheckedIndex(2);
					} else if (permission == 2) {
						builder.setCheckedIndex(1);
					} else {
						builder.setCheckedIndex(0);
					}
					builder.create().show();
				}
			});
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleRes(R.string.title_update_group_info);
		setNavigationListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (canLeave()) {
					getActivity().finish();
				}
				return true;
			}
		});

		addTextMenuByRes(0, R.string.next, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showProgressRes(R.string.group_edit_loading_tips);
				// The avatar path is sent only when an image was picked and the trimmed intro is
				// always sent. The permission is sent only when it differs from the stored value:
				// for example, stored 0 and chosen 2 sends 2, while chosen 0 sends null.
				GroupEditRequest request = new GroupEditRequest(groupInfo.getGroupId(), avatarFile == null ? null
						: avatarFile.getAbsolutePath(), declarationView.getText().toString().trim(), null,
						permission == groupInfo.getPermission().intValue() ? null : Integer.valueOf(permission));
				AppFacade.getInstance().getApiQueue().enqueue(request);
				return true;
			}
		});
		// The button starts disabled and is enabled only once an edit makes hasChanges true.
		setMenuEnabled(0, false);
	}

	/**
	 * Picks a new group avatar image.
	 */
	private void initCustomActionBar() {
		// The picker writes to a timestamped .jpg under StoragePaths.tempDir with request code 7.
		// onActivityResult forwards any code other than 2 or 3 back to the picker, which then
		// calls onFileSelected.
		ImagePicker.getInstance().showPicker(this, StoragePaths.tempDir + System.currentTimeMillis() + ".jpg",
				7, new ImagePicker.PickCallback() {
			@Override
			public void onFileSelected(File file) {
				avatarFile = file;
				groupAvatarView.setImageURI(Uri.fromFile(avatarFile));
				updateSaveState();
				MobclickAgent.onEvent(getActivity(), "UploadGroupAvatarSuccess");
			}
		});
	}

	/**
	 * Returns true when nothing has changed. Otherwise it shows a confirmation dialog whose OK
	 * button finishes the activity, and it returns false so the caller does not finish it too.
	 */
	private boolean canLeave() {
		if (hasChanges()) {
			new MiAlertDialog.MiAlertDialogBuilder(getActivity()).setMessage(getString(R.string.quit_edit))
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).create().show();
			return false;
		} else {
			return true;
		}
	}

	private void updateSaveState() {
		if (hasChanges()) {
			setMenuEnabled(0, true);
		} else {
			setMenuEnabled(0, false);
		}
	}

	/**
	 * Counts as a change when the picked file exists, the permission differs, or the trimmed intro
	 * is non-empty and differs from the stored intro. Clearing the intro to empty is not counted,
	 * and stored "hi" with text "  hi " compares equal after trimming.
	 */
	private boolean hasChanges() {
		if ((avatarFile != null && avatarFile.exists())
				|| permission != groupInfo.getPermission().intValue()
				|| (!TextUtils.isEmpty(declarationView.getText().toString().trim()) && !declarationView.getText()
				.toString().trim().equals(groupInfo.getIntro()))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setTitle(CharSequence titleText) {
		((TextView) getView().findViewById(R.id.actionbar_title_tv)).setText(titleText);
	}

	@Override
	public void setTitleRes(int titleResId) {
		((TextView) getView().findViewById(R.id.actionbar_title_tv)).setText(titleResId);
	}

	@Override
	public void setNavigationListener(final MenuItem.OnMenuItemClickListener listener) {
		// Tapping the title area calls the listener with a null MenuItem.
		getView().findViewById(R.id.action_bar_title_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuItemClick(null);
				}
			}
		});
	}

	@Override
	public void addTextMenuWithStyle(int menuId, String title, final MenuItem.OnMenuItemClickListener listener,
			int alignment) {
		((TextView) getView().findViewById(R.id.actionbar_btn_tv)).setText(title);
		getView().findViewById(R.id.actionbar_btn_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuItemClick(null);
				}
			}
		});
	}

	@Override
	public void setMenuEnabled(int menuId, boolean enabled) {
		// menuId is ignored; this always toggles the single actionbar_btn_tv button.
		getView().findViewById(R.id.actionbar_btn_tv).setEnabled(enabled);
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while canLeave is showing its confirmation dialog.
		if (KeyEvent.KEYCODE_BACK == keyCode && !canLeave()) {
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int rsltCode, Intent data) {
		LogUtils.verbose(TAG, "on activity result, requestCode %d, resultCode %d", requestCode, rsltCode);
		super.onActivityResult(requestCode, rsltCode, data);
		// Request code 3 is the intro input, code 2 passes RESULT_OK up to the activity, and any
		// other code belongs to the image picker.
		if (3 == requestCode) {
			if (rsltCode == Activity.RESULT_OK) {
				String text = data.getStringExtra("intent_input_text");
				if (!TextUtils.isEmpty(text)) {
					// Newlines are replaced with spaces, so "a\nb" becomes "a b" and the intro
					// stays on one line.
					text = text.replace('\n', ' ');
				}
				declarationView.setText(text);
				MobclickAgent.onEvent(getActivity(), "InputGroupInfo");
			}
		} else if (2 == requestCode) {
			if (rsltCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} else {
			ImagePicker.getInstance().onActivityResult(requestCode, rsltCode, data);
		}
	}

	@Override
	public void onApiResult(ApiBase api, int errorType, int errorCode) {
		dismissProgress();
		// The progress dialog is dismissed for every result. When handleError returns false the
		// edit counts as successful: a toast is shown and the activity finishes 600 ms later.
		if (!NetworkErrorHandler.handleError(getActivity(), api.context, errorType, errorCode, null)) {
			ToastUtils.show(getActivity(), R.string.group_edit_ok);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().finish();
				}
			}, 600L);
		}
	}
}
