/*
 * Shows a group's profile card (avatar, subject, id, first tag, intro, gender marker, join
 * permission and a row of member avatars) and drives the main button to the chat, to the join
 * queue, or to a disabled state. onCreate reads the group id from the launching intent, fetches
 * group info only when it is not cached, always fetches the member list, and registers on the API
 * queue and on the user, member and group-info stores; onDestroy removes those listeners. Store
 * changes and most API results lead into refreshGroupInfo, which rebinds every view from the
 * cached GroupInfo and then rebuilds the member row. The overflow menu depends on membership and
 * ownership: members get a notify entry, owners get welcome and card-edit entries, and other
 * members get a quit entry.
 */
package com.calrelor.ginger.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.GroupMember;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.CheckCanJoinGroupApi;
import com.calrelor.ginger.model.group.DeleteGroupMemberApi;
import com.calrelor.ginger.model.group.GetGroupInfoApi;
import com.calrelor.ginger.model.group.GetGroupMembersApi;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.model.settings.SetContactSettingsTask;
import com.calrelor.ginger.model.tag.TagUpdateNotifier;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ApiListener for queued request results and RedPointListener for store change events,
 * and both paths end in a view refresh.
 */
public class GroupProfileFragment extends ActionBarFragment implements ApiListener, BaseStorage.RedPointListener {
    /**
     * Group shown here; -1 when the intent carries no id, in which case onCreate finishes the
     * activity.
     */
    private long groupId;
    /**
     * Last GroupInfo read from the store, null until the store has the group; the change from null
     * to non-null inside refreshGroupInfo triggers the join-eligibility check.
     */
    private GroupInfo groupInfo;
    private SimpleDraweeView avatarView;
    private TextView subjectView;
    private TextView idView;
    private TextView tagView;
    private TextView boyPermissionView;
    private TextView girlPermissionView;
    private View memberView;
    private LinearLayout memberListLayout;
    /**
     * Kept from createContentView so refreshMemberList can inflate avatar items later, including
     * from posted runnables.
     */
    private LayoutInflater inflater;
    /**
     * Width in pixels that one member avatar takes in the row: icon size plus small padding on
     * both sides, set in createContentView.
     */
    private int avatarSize;
    private TextView introView;
    private Button enterButton;
    private TextView femaleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which finishes the host activity below without registering
        // any listener.
        groupId = getActivity().getIntent().getLongExtra(
                "intent_group_id", -1);
        setTitleRes(R.string.create_group_title);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                getActivity().finish();
                return true;
            }
        });

        LogUtils.info(logTag, "go to group profile, groupId %d", groupId);
        if (groupId == -1) {
            getActivity().finish();
        } else {
            // Cached info lets the card render at once; otherwise a fetch is queued and the
            // progress indicator stays up until the first API result calls dismissProgress.
            groupInfo = AppFacade.getInstance().getGroupInfoStore()
                    .getGroupInfo(groupId);
            if (groupInfo == null) {
                List<Long> groupIds = new ArrayList<>();
                groupIds.add(groupId);
                AppFacade.getInstance().getApiQueue()
                        .enqueue(new GetGroupInfoApi(groupIds, "profile"));
                showProgressRes(R.string.requesting);

            }
            // Members are refreshed even when group info is cached, so the avatar row follows the
            // server list.
            GetGroupMembersApi api = new GetGroupMembersApi(groupId);
            AppFacade.getInstance().getApiQueue().enqueue(api);
            // Covers group info, members, join eligibility and notify settings; the delete-member
            // listener is added only when the user confirms quitting.
            AppFacade.getInstance().getApiQueue()
                    .addListener(ProtocolConstants.API_ID_GET_GROUP_INFO, this);
            AppFacade.getInstance().getApiQueue()
                    .addListener(ProtocolConstants.API_ID_GET_GROUP_MEMBERS, this);
            AppFacade.getInstance().getApiQueue()
                    .addListener(ProtocolConstants.API_ID_CHECK_CAN_JOIN_GROUP, this);
            AppFacade.getInstance().getApiQueue()
                    .addListener(ProtocolConstants.API_ID_CONTACT_SETTINGS, this);
            // Every store change arrives in onChange, which re-reads everything through
            // refreshGroupInfo.
            AppFacade.getInstance().getUserStore().addListener(this);
            AppFacade.getInstance().getGroupMemberStore().addListener(this);
            AppFacade.getInstance().getGroupInfoStore().addListener(this);

            // Callers can ask for the welcome-message editor to open straight away on top of this
            // profile.
            if (getActivity().getIntent().getBooleanExtra(
                    "intent_jump_to_set_welcome", false)) {
                Intent intent = new Intent(getActivity(),
                        SetGroupWelcomeActivity.class);
                intent.putExtra("intent_group_id", groupId);
                intent.putExtra("intent_title",
                        getString(R.string.cancel));
                startActivity(intent);
            }
            // For a cached group the user is not a member of, the join check is sent here; when
            // info was not cached, refreshGroupInfo sends it once the info first arrives.
            if (groupInfo != null && !groupInfo.getIsMember()) {
                CheckCanJoinGroupApi checkApi = new CheckCanJoinGroupApi(groupId);
                AppFacade.getInstance().getApiQueue().enqueue(checkApi);
            }
        }
    }

    /**
     * Eligibility defaults to true when no extra info or no can-join flag is stored yet, so the
     * join button stays enabled until a check result says otherwise.
     */
    private boolean canJoinGroup() {
        GroupExtraInfo info = AppFacade.getInstance().getGroupExtraStore()
                .getGroupExtraInfo(groupId);
        if (info == null || info.getCanJoin() == null) {
            return true;
        } else {
            return info.getCanJoin();
        }
    }

    /**
     * Adds overflow entry 1 with a label chosen from the current notify state; it is added again
     * after each contact-settings result so the label follows the new state.
     */
    private void addMsgNotifyMenu() {
        addOverflowMenuByRes(1,
                GroupHelper.isMsgNotifyOn(groupId) ? R.string.group_menu_msg_notify_open
                        : R.string.group_menu_msg_notify_close,
                new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The task is built from the notify state at click time; the progress
                        // indicator is cleared in onApiResult when the settings result returns.
                        showProgressRes(R.string.requesting);
                        SetContactSettingsTask task = new SetContactSettingsTask(
                                GroupHelper.isMsgNotifyOn(groupId), groupId,
                                "group");
                        AppFacade.getInstance().getApiQueue().enqueue(task);
                        return true;
                    }

                });
    }

    /**
     * Quit entry for members who are not the owner; nothing is sent until the user confirms in the
     * dialog.
     */
    private void addQuitMenu() {
        addOverflowMenuByRes(2,
                R.string.group_member_quit,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        MiAlertDialog.MiAlertDialogBuilder builder = new MiAlertDialog.MiAlertDialogBuilder(
                                getActivity());
                        builder.setMessage(
                                getString(R.string.group_member_quit_msg));
                        builder.setTitle(
                                getString(R.string.group_member_quit_title));
                        builder.setNegativeButton(
                                getString(R.string.group_member_quit_cancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int w) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(
                                getString(R.string.group_member_quit_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Listening for the delete result starts only on
                                        // confirmation; onApiResult then either returns to the
                                        // home tabs or shows a failure toast.
                                        AppFacade
                                                .getInstance()
                                                .getApiQueue()
                                                .addListener(
                                                        ProtocolConstants.API_ID_DELETE_GROUP_MEMBER,
                                                        GroupProfileFragment.this);
                                        // Removes the logged-in user from this group.
                                        DeleteGroupMemberApi api = new DeleteGroupMemberApi(
                                                groupId, AppFacade
                                                .getInstance()
                                                .getLoginUserId());
                                        AppFacade.getInstance().getApiQueue()
                                                .enqueue(api);
                                    }
                                }).create().show();
                        return true;
                    }
                });
    }

    /**
     * Owner-only entries that open the welcome editor and the group card editor for this group id.
     */
    private void addOwnerMenus() {
        addOverflowMenuByRes(2,
                R.string.group_menu_owner_welcome,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(
                                new Intent(getActivity(),
                                        SetGroupWelcomeActivity.class).putExtra(
                                        "intent_group_id", groupId));
                        return true;
                    }
                }
        );
        addOverflowMenuByRes(3,
                R.string.group_menu_owner_edit,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startActivity(
                                new Intent(getActivity(),
                                        UpdateGroupCardActivity.class).putExtra(
                                        "intent_group_id", groupId));
                        return true;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(logTag, "onDestroy");
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_GET_GROUP_INFO, this);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_JOIN_GROUP, this);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_GET_GROUP_MEMBERS, this);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_DELETE_GROUP_MEMBER, this);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_CHECK_CAN_JOIN_GROUP, this);
        AppFacade.getInstance().getApiQueue()
                .removeListener(ProtocolConstants.API_ID_CONTACT_SETTINGS, this);
        AppFacade.getInstance().getUserStore().removeListener(this);
        AppFacade.getInstance().getGroupMemberStore().removeListener(this);
        AppFacade.getInstance().getGroupInfoStore().removeListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.group_info_fragment, container,
                false);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        subjectView = (TextView) view.findViewById(R.id.subject);
        idView = (TextView) view.findViewById(R.id.id);
        tagView = (TextView) view.findViewById(R.id.tag);
        boyPermissionView = (TextView) view
                .findViewById(R.id.permission_only_boy);
        girlPermissionView = (TextView) view
                .findViewById(R.id.permission_only_girl);
        memberView = view.findViewById(R.id.member_view);
        memberListLayout = (LinearLayout) view.findViewById(R.id.member_list);
        introView = (TextView) view.findViewById(R.id.intro_tv);
        enterButton = (Button) view.findViewById(R.id.enter_button);
        femaleView = (TextView) view.findViewById(R.id.female_tv);
        // The list is not laid out yet at this point, so refreshMemberList posts itself and reads
        // avatarSize only after it is set below.
        refreshGroupInfo();
        // Example: a 48px icon with 8px padding gives 48 + 2 * 8 = 64px per avatar.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.icon_size_m);
        avatarSize += getResources().getDimensionPixelSize(
                R.dimen.padding_small) * 2;

        memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        GroupMemberListActivity.class);
                intent.putExtra("intent_group_id", groupId);
                startActivity(intent);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until group info is loaded; members go to the chat and everyone
                // else to the queue screen.
                if (groupInfo != null) {
                    if (groupInfo.getIsMember()) {
                        enterChat();
                    } else {
                        // The queue screen gets only the group id.
                        Intent intent = new Intent(v.getContext(), GroupQueueActivity.class);
                        intent.putExtra("intent_group_id", groupId);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Opens the group chat as talker type 1 with the id from the loaded info, so groupInfo must be
     * non-null here.
     */
    private void enterChat() {
        LogUtils.debug(logTag, "enterChat activity:" + (getActivity() == null));
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chat_talker", groupInfo.getGroupId());
        intent.putExtra("chat_talkertype", 1);
        startActivity(intent);
    }

    /**
     * Re-reads the group from the store and rebinds every view; when the store has no entry it
     * clears groupInfo and leaves the views as they were.
     */
    private void refreshGroupInfo() {
        GroupInfo info = AppFacade.getInstance().getGroupInfoStore()
                .getGroupInfo(groupId);
        if (info == null) {
            groupInfo = null;
        } else {
            // First time the info becomes available, for example after the fetch queued in
            // onCreate, ask the server whether the user may join.
            if (groupInfo == null) {
                CheckCanJoinGroupApi checkApi = new CheckCanJoinGroupApi(groupId);
                AppFacade.getInstance().getApiQueue().enqueue(checkApi);
            }
            groupInfo = info;
            if (groupInfo.getAvatar() != null) {
                avatarView.setImageURI(Uri.parse(groupInfo.getAvatar()));
            }
            subjectView.setText(groupInfo.getSubject());
            idView.setText(getString(R.string.group_profile_id, groupId));

            // Only the first parsed tag id is shown; its name is set once the tag helper reports
            // tags ready, and the app name is used when the tag is unknown or there are no tags.
            List<Long> tagIds = TagUtils.parseIds(groupInfo.getTags());
            if (tagIds != null && tagIds.size() > 0) {
                final long tagId = tagIds.get(0);
                AppFacade.getInstance().getTagHelper()
                        .ensureTag(tagId, new TagUpdateNotifier.TagCallback() {
                            @Override
                            public void onTagsReady() {
                                Tag tag = AppFacade.getInstance()
                                        .getTagManager().getTag(tagId);
                                if (tag != null) {
                                    tagView.setText(tag.getName());
                                } else {
                                    tagView.setText(R.string.app_name);
                                }
                            }
                        });
            } else {
                tagView.setText(R.string.app_name);
            }
            if (TextUtils.isEmpty(groupInfo.getIntro())) {
                introView.setText(R.string.group_card_default_intro);
            } else {
                introView.setText(groupInfo.getIntro());
            }
            // Menus are added only for members; the owner is found by comparing the owner id with
            // the logged-in user id.
            if (groupInfo.getIsMember() != null && groupInfo.getIsMember()) {
                addMsgNotifyMenu();
                if (groupInfo.getOwnerId() != AppFacade.getInstance()
                        .getLoginUserId()) {
                    addQuitMenu();
                } else {
                    addOwnerMenus();
                }
            }
            // A null ratio counts as 0; when member count is unknown or equals this count, the
            // female marker is hidden.
            int maleCount = groupInfo.getMaleRatio() == null ? 0
                    : groupInfo.getMaleRatio().intValue();
            if (groupInfo.getMemberCount() == null
                    || maleCount == groupInfo.getMemberCount()) {
                femaleView.setVisibility(View.GONE);
            } else {
                int womenTextSize = getResources().getDimensionPixelSize(R.dimen.group_info_count_size);
                int padding = getResources().getDimensionPixelSize(
                        R.dimen.padding_small);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) femaleView
                        .getLayoutParams();
                LogUtils.info(logTag, "sex size %s, rate %s", womenTextSize,
                        groupInfo.getMaleRatio());
                // The left margin scales the text size by ratio over member count, with the
                // divisor at least 1, and is then capped at size minus padding; e.g. size 40 with
                // ratio 3 and 10 members gives 40 * 3 / 10 = 12, while ratio 9 gives 36, capped to
                // 32 with 8px padding.
                params.leftMargin = (int) (womenTextSize
                        * groupInfo.getMaleRatio() / Math.max(1, groupInfo
                        .getMemberCount()));
                if (params.leftMargin > womenTextSize - padding) {
                    params.leftMargin = womenTextSize - padding;
                }
                femaleView.setLayoutParams(params);
            }

            // permission 2: boys only, 1: girls only
            if (groupInfo.getPermission() == null) {
                // No permission shows neither restriction label, and so does any value other than
                // 1 or 2 below.
                girlPermissionView.setVisibility(View.GONE);
                boyPermissionView.setVisibility(View.GONE);
            } else if (2 == groupInfo
                    .getPermission()) {
                girlPermissionView.setVisibility(View.GONE);
                boyPermissionView.setVisibility(View.VISIBLE);
            } else if (1 == groupInfo
                    .getPermission()) {
                girlPermissionView.setVisibility(View.VISIBLE);
                boyPermissionView.setVisibility(View.GONE);
            } else {
                girlPermissionView.setVisibility(View.GONE);
                boyPermissionView.setVisibility(View.GONE);
            }

            // Member type 1 is checked before membership and gets the look-at-chat label;
            // non-members get the join label or a disabled button, depending on canJoinGroup.
            if (groupInfo.getMemberType() != null
                    && groupInfo.getMemberType() == 1) {
                enterButton.setEnabled(true);
                enterButton.setText(R.string.group_profile_look_chat);
            } else if (groupInfo.getIsMember()) {
                enterButton.setEnabled(true);
                enterButton.setText(R.string.group_profile_enter_chat);
            } else {
                if (canJoinGroup()) {
                    enterButton.setEnabled(true);
                    enterButton.setText(R.string.group_profile_join_chat);
                } else {
                    enterButton.setEnabled(false);
                    enterButton.setText(R.string.group_permission_error);
                }
            }

            // The member row is rebuilt on every refresh, after groupInfo is set, because it reads
            // the owner id.
            refreshMemberList();
        }
    }

    private void refreshMemberList() {
        // wait until the list has been laid out to know how many avatars fit
        if (memberListLayout.getWidth() == 0) {
            // Re-runs this method after the view queue drains; it keeps posting while the width
            // stays 0.
            memberListLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshMemberList();
                }
            });
        } else {
            memberListLayout.removeAllViews();
            // Integer division gives how many whole avatars fit; e.g. 700px / 64px = 10.
            int viewCount = memberListLayout.getWidth() / avatarSize;
            // Members come from the store and the owner is then put at index 0, built from ids
            // alone when the store has no owner entry, so the first slot is always the owner.
            List<GroupMember> memberList = AppFacade
                    .getInstance()
                    .getGroupMemberStore()
                    .getMembers(groupId, groupInfo.getOwnerId(), 0);

            GroupMember ownmember = AppFacade.getInstance().getGroupMemberStore()
                    .getByGroupUser(groupId, groupInfo.getOwnerId());
            if (ownmember == null) {
                ownmember = new GroupMember();
                ownmember.setGroupId(groupId);
                ownmember.setUserId(groupInfo.getOwnerId());
            }
            memberList.add(0, ownmember);
            LogUtils.debug(
                    logTag,
                    "initMemberList viewCount:" + viewCount + "  memberCount:"
                            + memberList.size());
            // Shows at most viewCount avatars; the member view opens the full list.
            int num = viewCount < memberList.size() ? viewCount : memberList
                    .size();
            for (int i = 0; i < num; i++) {
                GroupMember item = memberList.get(i);
                // The owner slot uses its own layout with the avatar inside it, while other
                // members inflate a bare avatar view.
                if (i == 0) {
                    View memberItemView = inflater.inflate(
                            R.layout.group_profile_member_item_owner,
                            memberListLayout, false);
                    User user = AppFacade.getInstance().getContactService()
                            .getUser(item.getUserId(), null);
                    // Users missing from the contact cache, or without an avatar URL, get the
                    // default image.
                    if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
                        ((SimpleDraweeView) memberItemView
                                .findViewById(R.id.avatar_iv))
                                .setImageURI(Uri.parse(user.getAvatarUrl()));
                    } else {
                        ((SimpleDraweeView) memberItemView
                                .findViewById(R.id.avatar_iv))
                                .setImageURI(ProtocolConstants.DEFAULT_URI);
                    }
                    memberListLayout.addView(memberItemView);
                } else {
                    SimpleDraweeView avatarView = (SimpleDraweeView) inflater
                            .inflate(R.layout.group_profile_member_item,
                                    memberListLayout, false);
                    User user = AppFacade.getInstance().getContactService()
                            .getUser(item.getUserId(), null);
                    if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
                        avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
                    } else {
                        avatarView.setImageURI(ProtocolConstants.DEFAULT_URI);
                    }
                    memberListLayout.addView(avatarView);
                }
            }
        }
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {
        dismissProgress();
        if (apiBase.getApiId() == ProtocolConstants.API_ID_CHECK_CAN_JOIN_GROUP) {
            refreshGroupInfo();
        } else if (!NetworkErrorHandler.handleError(getActivity(),
                apiBase.context, errorType, errorCode, null)) {
            switch (apiBase.getApiId()) {
                case ProtocolConstants.API_ID_GET_GROUP_INFO:
                case ProtocolConstants.API_ID_GET_GROUP_MEMBERS:
                    refreshGroupInfo();
                    break;
                case ProtocolConstants.API_ID_JOIN_GROUP:
                    // On a successful join the chat opens straight away; otherwise a failure toast
                    // is shown.
                    boolean joinGroupSuc = ((ApiJoinGroup) apiBase)
                            .isSuccess();
                    LogUtils.debug(logTag, "onApiReqEnd joinGroupSuc:"
                            + joinGroupSuc);
                    if (joinGroupSuc) {
                        enterChat();
                    } else {
                        ToastUtils.showToast(R.string.group_profile_join_failed);
                    }
                    break;
                case ProtocolConstants.API_ID_DELETE_GROUP_MEMBER:
                    boolean quitGroupSuc = ((DeleteGroupMemberApi) apiBase)
                            .getSuccess();
                    if (quitGroupSuc) {
                        // After quitting, the app returns to the home tabs.
                        HomeTabActivity.start(getActivity());
                    } else {
                        ToastUtils.showToast(R.string.group_member_quit_failed);
                    }
                    break;
                case ProtocolConstants.API_ID_CONTACT_SETTINGS:
                    // Re-adds the notify entry so its label reflects the updated setting; this is
                    // skipped when the fragment has no activity.
                    if (getActivity() != null) {
                        addMsgNotifyMenu();
                    }
                    break;

            }
        }

    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        refreshGroupInfo();
    }
}
