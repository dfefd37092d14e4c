/*
 * Shows one user's profile page: avatar, age band, constellation, like and hate tags, and a match
 * panel comparing that user with the logged-in user. onCreate finds the talker id and reads the
 * cached user. It then enqueues a GetUserInfo request and registers with the user store and tag
 * manager, so that onChange can reload the user, rebind the views and rebuild the menu.
 * createContentView wires the views and the click handlers that only the user's own profile gets,
 * then onViewCreated runs bindBaseInfo, which picks the control button (chat, add friend or
 * hidden) and primes the match views. Tapping the match button requests the talker's joined group
 * ids, starts a radar animation and posts a 2-second switch to the result view. handleBackPress
 * cancels that switch and closes whichever panel is open.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.contact.DeleteFriend;
import com.calrelor.ginger.model.contact.GetUserInfo;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.contact.UserLogic;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.ApiGetJoinGroupIds;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.settings.preferences.PreferencesSettingActivity;
import com.calrelor.ginger.ui.tag.TagActivity;
import com.calrelor.ginger.util.DateTimeUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.widget.TipToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 个人信息
 */
public class PersonalInfoFragment extends ActionBarFragment implements BaseStorage.RedPointListener {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name with the
     * "Ginger." prefix.
     */
    private final String logTag = "Ginger." + getClass().getSimpleName();

    /**
     * -1 means no id was supplied; onCreate then replaces it with the logged-in user's id.
     */
    private long talkerId; // 聊天对象
    /**
     * Null while the contact service has no record for talkerId; onChange reloads it whenever the
     * user store or tag manager reports a change.
     */
    private User user; // 聊天对象
    /**
     * Computed once in onCreate. It decides between the settings menu and the delete-friend menu,
     * and whether the avatar and tag areas are editable.
     */
    private boolean isSelf = false; // 是否是自己
    /**
     * True gives a back-navigation button and a nickname title; false hides the up button and uses
     * the default action bar setup.
     */
    private boolean fromActivity = false; // 是否是从activity过来的

    private ImageView avatarBgView; // 头像框背景
    private SimpleDraweeView avatarView; // 头像
    private TextView ageText; // 年龄
    private TextView constellationText; // 星座

    private View likeTagArea; // 喜欢
    private ImageView likeNextIcon; // 喜欢前进
    private View hateTagArea; // 讨厌
    private ImageView hateNextIcon; // 讨厌前进
    private ImageView comingSoonIcon; // 动态图片稍待
    private ImageButton controlButton; // 关注/聊天
    private TextView focusTextView; // 关注动画

    /**
     * Each list gets three views in createContentView, so bindTags shows at most three tags per
     * kind.
     */
    private List<TextView> likeTagViews = new LinkedList<TextView>(); // 喜欢标签
    private List<TextView> hateTagViews = new LinkedList<TextView>(); // 不喜欢标签

    private ViewGroup ctrlArea;
    private ImageView infoButton; // 匹配度按钮
    private PersonalMatchLoadingView loadingView;
    private PersonalMatchResultView resultView;

    /**
     * Only set when isSelf, inside setupMenu; it stays null on other users' pages, so
     * initCustomActionBar does nothing there.
     */
    private View unreadDot;

    /**
     * Request codes that tell the like-tag editor launch apart from the hate-tag editor launch.
     */
    private static final int REQUEST_CODE_LIKE_TAG = 1;
    private static final int REQUEST_CODE_HATE_TAG = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity's intent is read first. The fragment arguments are consulted only when
        // the intent gave no id (a negative value).
        this.talkerId = getActivity().getIntent().getLongExtra("settings_intent_personal_info_talker", -1);
        this.fromActivity = getActivity().getIntent().getBooleanExtra("settings_intent_personal_info_from_activity",
                false);
        if (talkerId < 0 && getArguments() != null) {
            this.talkerId = getArguments().getLong("settings_intent_personal_info_talker", -1);
        }
        // 如果出错
        if (this.talkerId == -1) {
            LogUtils.error(logTag, "show personal information error, talker NULL");
            // Falls back to the logged-in user, so a missing id shows the user's own profile
            // instead of an empty page.
            talkerId = AppFacade.getInstance().getLoginUserId();
        }
        // 查询用户信息
        this.user = AppFacade.getInstance().getContactService().getUser(talkerId, null);

        // 索要用户的信息
        List<Long> userIds = new ArrayList<Long>();
        userIds.add(this.talkerId);
        AppFacade.getInstance().getApiQueue().enqueue(new GetUserInfo(userIds));

        // 判断是否是自己的个人信息
        this.isSelf = (AppFacade.getInstance().getLoginUserId() == this.talkerId);
        LogUtils.info(logTag, "show personal information, talker %s, isSelf %B", talkerId, this.isSelf);

        // false skips invalidateOptionsMenu during creation; onChange calls setupMenu(true) to
        // rebuild the menu.
        setupMenu(false);

        if (fromActivity) {
            if (user != null) {
                // The title uses the cached nickname and is empty when the user has not been
                // loaded yet.
                setTitle(user.getNickname());
            } else {
                setTitle("");
            }

            setNavigationListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The first tap closes an open match panel; the activity finishes only when no
                    // panel was open.
                    if (!handleBackPress())
                        getActivity().finish();
                    return true;
                }
            });
            setUpButtonIcon(R.drawable.actionbar_back_button);
        } else {
            hideUpButton();
            setupActionBar();
        }

        // 注册观察者
        AppFacade.getInstance().getUserStore().addListener(this);
        // Both the user store and the tag manager deliver to this fragment's onChange. A change in
        // either re-reads the user and rebinds, so tag names resolve once the tags are loaded.
        AppFacade.getInstance().getTagManager().addListener(this);

        // 注册网络回调
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_GET_JOIN_GROUP_IDS, joinGroupCallback);

    }

    // 设置小红点
    private void initCustomActionBar() {
        // Skipped when the settings menu item was never inflated, as on another user's page.
        if (unreadDot != null) {
            // The dot shows while the app config holds a new-version red point for the self-page
            // settings location, and is removed from layout otherwise.
            if (AppFacade
                    .getInstance()
                    .getAppConfig()
                    .hasRedPoint(RedPointStore.RedPointBusiness.RP_Business_New_Version,
                            RedPointStore.RedPointLocation.RP_Location_SELF_PAGE_SETTINGS)) {
                unreadDot.setVisibility(View.VISIBLE);
            } else {
                unreadDot.setVisibility(View.GONE);
            }
        }
    }

    // 设置菜单项目
    private void setupMenu(boolean invalidate) {
        // 如果是自己的个人信息界面，可以修改
        if (isSelf) {
            // 右边添加菜单图标
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.contact_menu_item,
                    new LinearLayout(getActivity()), false);
            // Keeps the dot inside the custom menu item so that later red-point changes can toggle
            // it.
            unreadDot = itemView.findViewById(R.id.unread);
            ImageView menuIcon = (ImageView) itemView.findViewById(R.id.icon);
            menuIcon.setImageResource(R.drawable.actionbar_setting_icon);
            // Opening preferences also clears the new-version red point for this location, so
            // later hasRedPoint checks hide the dot.
            addViewMenu(1, itemView, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(new Intent(getActivity(), PreferencesSettingActivity.class));
                    MobclickAgent.onEvent(getActivity(), "SettingEntranceClick");
                    AppFacade
                            .getInstance()
                            .getAppConfig()
                            .unmarkLocation(RedPointStore.RedPointBusiness.RP_Business_New_Version,
                                    RedPointStore.RedPointLocation.RP_Location_SELF_PAGE_SETTINGS);
                    return true;
                }
            });
            // Sets the dot's first state as soon as the item view exists.
            initCustomActionBar();
        } else {
            // 如果是好友，可以删除好友
            if (this.user != null && "friend".equals(user.getType())
                    && user.getUserId() != null && ProtocolConstants.SYS_TALKER_ID != user.getUserId()) {
                // Offered only when the user is loaded, has type "friend" and a non-null id, and
                // is not the system talker.
                this.addOverflowMenu(1, getString(R.string.menu_delete_friend), new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        MiAlertDialog.MiAlertDialogBuilder builder = new MiAlertDialog.MiAlertDialogBuilder(
                                getActivity());
                        builder.setTitle(getString(R.string.menu_delete_friend));
                        builder.setMessage(getString(R.string.delete_friend_msg));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress indicator stays up until deleteFriendCallback
                                // dismisses it.
                                showProgressRes(R.string.requesting);
                                // 注册网络回调接口
                                AppFacade.getInstance().getApiQueue()
                                        .addListener(ProtocolConstants.API_ID_DELETE_FRIEND, deleteFriendCallback);
                                // The callback is registered just before the request is enqueued,
                                // so it is in place when the result arrives; onDestroy removes it.
                                AppFacade.getInstance().getApiQueue().enqueue(new DeleteFriend(talkerId));
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        return true;
                    }
                });
            }
        }
        // Makes the activity re-query its options menu so that the items added above appear.
        if (invalidate)
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listener removal happens only while a user is logged in.
        if (AppFacade.getInstance().isLoggedIn()) {
            AppFacade.getInstance().getUserStore().removeListener(this);
            AppFacade.getInstance().getTagManager().removeListener(this);
            AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_DELETE_FRIEND, deleteFriendCallback);
            AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_GET_JOIN_GROUP_IDS, joinGroupCallback);
        }
    }

    @Override
    public void onResume() {
        LogUtils.info(logTag, "on resume!!");
        // The red-point listener is active only while the fragment is resumed. initCustomActionBar
        // refreshes the dot in case the red point changed while paused.
        AppFacade.getInstance().getAppConfig().addListener(redPointListener);
        initCustomActionBar();
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.info(logTag, "on pause!!");
        AppFacade.getInstance().getAppConfig().removeListener(redPointListener);
        super.onPause();
    }

    // 生成视图
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.personalinfo_ui, container, false);
        avatarBgView = (ImageView) contentView.findViewById(R.id.avatar_container_bg);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.avatar_iv);
        ageText = (TextView) contentView.findViewById(R.id.age_tv);
        constellationText = (TextView) contentView.findViewById(R.id.constellation_tv);
        likeTagArea = contentView.findViewById(R.id.like_tag_area);
        likeNextIcon = (ImageView) contentView.findViewById(R.id.userinfo_like_next_iv);
        hateTagArea = contentView.findViewById(R.id.hate_tag_area);
        hateNextIcon = (ImageView) contentView.findViewById(R.id.userinfo_hate_next_iv);
        comingSoonIcon = (ImageView) contentView.findViewById(R.id.coming_soon);
        controlButton = (ImageButton) contentView.findViewById(R.id.control_btn);

        // The order of the adds fixes the slot index used by bindTags: tag 0 goes to like_tag_1,
        // tag 1 to like_tag_2, and so on.
        likeTagViews.add((TextView) contentView.findViewById(R.id.like_tag_1));
        likeTagViews.add((TextView) contentView.findViewById(R.id.like_tag_2));
        likeTagViews.add((TextView) contentView.findViewById(R.id.like_tag_3));
        hateTagViews.add((TextView) contentView.findViewById(R.id.hate_tag_1));
        hateTagViews.add((TextView) contentView.findViewById(R.id.hate_tag_2));
        hateTagViews.add((TextView) contentView.findViewById(R.id.hate_tag_3));

        focusTextView = (TextView) contentView.findViewById(R.id.focus_tv);

        ctrlArea = (ViewGroup) contentView.findViewById(R.id.ctrl_area);
        infoButton = (ImageView) contentView.findViewById(R.id.info_btn);
        // The match button listener is set on every profile; bindBaseInfo later hides ctrlArea on
        // the user's own page.
        infoButton.setOnClickListener(infoButtonListener);
        loadingView = (PersonalMatchLoadingView) contentView.findViewById(R.id.personal_match_loading_area);
        // Both match panels start hidden, and handleBackPress reads their visibility to decide
        // whether Back is consumed.
        loadingView.setVisibility(View.GONE);
        resultView = (PersonalMatchResultView) contentView.findViewById(R.id.personal_match_result_area);
        resultView.setOnClickListener(matchResultClickListener);
        resultView.setVisibility(View.GONE);

        // 如果是自己的个人信息
        if (isSelf) {
            // Own profile only: the avatar opens personal settings and each tag area opens the tag
            // editor.
            avatarView.setOnClickListener(editListener);
            likeTagArea.setOnClickListener(likeTagListener);
            hateTagArea.setOnClickListener(hateTagListener);
            hateTagArea.setBackgroundResource(R.drawable.user_info_block_background_bottom);
            controlButton.setVisibility(View.INVISIBLE);
        } else {
            // On other users' pages the tag areas have no click handler, so their forward arrows
            // are hidden.
            likeNextIcon.setVisibility(View.GONE);
            hateNextIcon.setVisibility(View.GONE);
        }

        return contentView;
    }

    // 视图处理
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs here because bindBaseInfo writes to the view fields set in
        // createContentView.
        bindBaseInfo();
    }

    // 按键处理
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBackPress actually closed a panel; otherwise normal key
        // handling continues.
        if (KeyEvent.KEYCODE_BACK == keyCode && handleBackPress())
            return true;
        return super.handleKeyDown(keyCode, event);
    }

    // 退门处理
    private boolean handleBackPress() {
        boolean res = true;
        // Cancels the pending 2-second switch, so the result view cannot appear after the user has
        // backed out of the loading view.
        getHandler().removeCallbacks(hideMatchResult);
        // Closes the result view first, else the loading view. It returns false when neither was
        // visible, so the caller goes on with normal back handling.
        if (resultView.getVisibility() == View.VISIBLE)
            resultView.setVisibility(View.GONE);
        else if (loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.GONE);
        else
            res = false;
        return res;
    }

    // 绑定tag信息
    private void bindTags(List<Tag> userTags, List<TextView> tagViews) {
        // Bounded by both sizes: with 5 tags and 3 views only the first 3 tags are shown.
        for (int e = 0; e < userTags.size() && e < tagViews.size(); e++) {
            tagViews.get(e).setText(userTags.get(e).getName());
            tagViews.get(e).setVisibility(View.VISIBLE);
        }
        // Hides the unused slots: with 1 tag, slots 1 and 2 are hidden. With 3 or more tags this
        // loop does not run.
        for (int e = userTags.size(); e < tagViews.size(); e++) {
            tagViews.get(e).setVisibility(View.GONE);
        }
    }

    /**
     * An even user id gives the cat frame. An odd id with sex 0 gives the ginger frame, and any
     * other odd id gives the robot frame. For example, id 7 with sex 1 leads to the robot frame.
     * Needs a non-null user with a non-null id, because the id is unboxed for %.
     */
    private int avatarBackgroundRes() {
        int background = R.drawable.user_info_avatar_bg_robot;
        // 猫
        if (user.getUserId() % 2 == 0) {
            background = R.drawable.user_info_avatar_bg_cat;
        }
        // 人类
        else if (user.getSex() == 0) {
            background = R.drawable.user_info_avatar_bg_ginger;
        }
        return background;
    }

    private int leftBackgroundRes() {
        // Robot backgrounds use the same condition as the robot avatar frame, an odd id with
        // non-zero sex; id 4 gives the normal background.
        return user.getUserId() % 2 != 0 && user.getSex() != 0 ? R.drawable.userinfo_left_bg_robot
                : R.drawable.userinfo_left_bg_normal;
    }

    private int rightBackgroundRes() {
        // Mirrors leftBackgroundRes for the constellation label.
        return user.getUserId() % 2 != 0 && user.getSex() != 0 ? R.drawable.userinfo_right_bg_robot
                : R.drawable.userinfo_right_bg_normal;
    }

    // 绑定信息
    private void bindBaseInfo() {
        // 绑头像
        Uri avatar = user != null && !TextUtils.isEmpty(user.getAvatarUrl()) ? Uri.parse(user.getAvatarUrl())
                : ProtocolConstants.DEFAULT_URI;
        // Uses DEFAULT_URI when there is no user or the avatar URL is empty.
        avatarView.setImageURI(avatar);
        // 设置背景
        LogUtils.verbose(logTag, "bindBaseInfo, user is NULL ? %B", (user == null));
        // With no user loaded, the else branch clears the texts, hides the control button and
        // stops the focus animation.
        if (user != null) {
            avatarBgView.setImageResource(avatarBackgroundRes());

            // The constellation name, its icon and the decade label all come from the user's birth
            // value through DateTimeUtils.
            constellationText.setText(DateTimeUtils.getConstellationName(getActivity(), user.getBirth()));
            constellationText.setCompoundDrawablesWithIntrinsicBounds(
                    DateTimeUtils.getConstellationIcon(getActivity(), user.getBirth()), 0, 0, 0);
            constellationText.setBackgroundResource(rightBackgroundRes());
            ageText.setText(DateTimeUtils.getDecadeName(getActivity(), user.getBirth()));
            ageText.setBackgroundResource(leftBackgroundRes());

            // 设置性别图标
            if (user.getSex() == 0) {
                // Sex 0 shows the female icon; any other value shows the male icon.
                ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female_icon, 0);
            } else {
                ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male_icon, 0);
            }

            LogUtils.info(logTag, "like tags %s", user.getLikeTags());
            LogUtils.info(logTag, "hate tags %s", user.getHateTags());

            // 喜欢标签
            List<Tag> userTags = AppFacade.getInstance().getTagManager()
                    .getTagsByIds(TagUtils.parseIds(user.getLikeTags()));
            LogUtils.verbose(logTag, "bindBaseInfo, user like tags %s, tagsSize %d", user.getLikeTags(),
                    userTags.size());
            // Tags are stored on the user as id strings. TagUtils parses them and the tag manager
            // resolves them to Tag objects before they fill the slots.
            bindTags(userTags, likeTagViews);

            // 不喜欢标签
            userTags = AppFacade.getInstance().getTagManager().getTagsByIds(TagUtils.parseIds(user.getHateTags()));
            LogUtils.verbose(logTag, "bindBaseInfo, user hate tags %s, tagsSize %d", user.getHateTags(),
                    userTags.size());
            bindTags(userTags, hateTagViews);

            // 设置正确的控制按钮
            if (!isSelf) {
                // A friend gets the chat button.
                if (UserLogic.isFriend(user)) {
                    controlButton.setImageResource(R.drawable.user_info_chat_button);
                    controlButton.setOnClickListener(chatListener);
                    controlButton.setVisibility(View.VISIBLE);
                } else {
                    // For a non-friend, the group id comes from the host intent, or -1 if absent.
                    // Add-friend is offered only when that group's info exists and its isMember
                    // flag is true; otherwise the button is hidden.
                    long groupId = getActivity().getIntent().getLongExtra(
                            "settings_intent_personal_info_from_group_id", -1);
                    GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(groupId);
                    if (groupInfo == null || groupInfo.getIsMember() == null || !groupInfo.getIsMember()) {
                        controlButton.setVisibility(View.INVISIBLE);
                    } else {
                        controlButton.setImageResource(R.drawable.user_info_add_button);
                        controlButton.setOnClickListener(addFriendListener);
                        controlButton.setVisibility(View.VISIBLE);
                    }
                }
                comingSoonIcon.setVisibility(View.INVISIBLE);
                // The animation is cleared before a new one starts, because onChange can run this
                // binding many times.
                focusTextView.clearAnimation();
                Animation hyperspaceJump = AnimationUtils.loadAnimation(getActivity(), R.anim.focus_anim);
                // A repeat count of 10000 keeps the focus hint animating for a long time without
                // being infinite.
                hyperspaceJump.setRepeatCount(10000);
                focusTextView.startAnimation(hyperspaceJump);
            } else {
                // On the user's own page there is no control button and no match area, and the
                // coming-soon image shows instead.
                controlButton.setVisibility(View.INVISIBLE);
                comingSoonIcon.setVisibility(View.VISIBLE);
                ctrlArea.setVisibility(View.INVISIBLE);
            }

            // The logged-in user is read from the user store and compared with the shown user in
            // the match views.
            User loginUser = AppFacade.getInstance().getUserStore()
                    .getUser(AppFacade.getInstance().getLoginUserId());

            loadingView.setAvatars(loginUser.getAvatarUrl(), user.getAvatarUrl());
            resultView.setUsers(loginUser, user);
            // updateMatchResult returns a level. CLOSE and DISTANT each get their own icon, and
            // any other value falls back to the middle icon.
            PersonalMatchResultView.MatchLevel ml = resultView.updateMatchResult();
            if (PersonalMatchResultView.MatchLevel.CLOSE == ml) {
                infoButton.setImageResource(R.drawable.user_info_match_close);
            } else if (PersonalMatchResultView.MatchLevel.DISTANT == ml) {
                infoButton.setImageResource(R.drawable.user_info_match_faraway);
            } else {
                infoButton.setImageResource(R.drawable.user_info_match_middle);
            }
        } else {
            constellationText.setText("");
            ageText.setText("");
            controlButton.setVisibility(View.INVISIBLE);
            focusTextView.clearAnimation();
        }
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // Fires for user store and tag manager changes: it re-reads the user, rebinds all views
        // and rebuilds the menu with invalidation.
        this.user = AppFacade.getInstance().getContactService().getUser(talkerId, null);
        LogUtils.debug(logTag, "on data changed");
        bindBaseInfo();
        setupMenu(true);
    }
    
    /**
     * Tied to the app config in onResume and onPause. It redraws the dot only when the event key
     * equals the new-version business name.
     */
    private BaseStorage.RedPointListener redPointListener = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 event) {
            // 未读信息重绘
            if (RedPointStore.RedPointBusiness.RP_Business_New_Version.name().equals(event.key)) {
                initCustomActionBar();
            }
        }
    };

    // 操作按键
    // 点击匹配度按钮
    private View.OnClickListener infoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The joined group ids of the talker come back through joinGroupCallback, which was
            // registered in onCreate.
            ApiGetJoinGroupIds api = new ApiGetJoinGroupIds(talkerId);
            AppFacade.getInstance().getApiQueue().enqueue(api);
            loadingView.startRadarAnimation();
            focusTextView.clearAnimation();
            focusTextView.setVisibility(View.GONE);
            // After 2000 ms hideMatchResult swaps the loading view for the result view, unless
            // handleBackPress removes it first.
            getHandler().postDelayed(hideMatchResult, 2000);
            MobclickAgent.onEvent(v.getContext(), "MatchEntranceClick");
        }
    };
    /**
     * Posted from infoButtonListener; it hides the loading view and shows the result panel.
     */
    private Runnable hideMatchResult = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(View.GONE);
            resultView.show();
        }
    };
    /**
     * Tapping the result panel dismisses it.
     */
    private View.OnClickListener matchResultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resultView.setVisibility(View.GONE);
        }
    };
    // 点击加为好友
    private View.OnClickListener addFriendListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Sends a friend request with a fixed "hello!" message. The tip toast shows right
            // away, because no listener here waits for the result.
            MakeFriend query = new MakeFriend(user.getUserId(), "hello!");
            AppFacade.getInstance().getApiQueue().enqueue(query);
            TipToast.show(getActivity(), getString(R.string.add_friend_tips));
            MobclickAgent.onEvent(v.getContext(), "AddFriendClick");
        }
    };
    // 点击开始聊天
    private View.OnClickListener chatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent chatIntent = new Intent(v.getContext(), ChatActivity.class);
            // The chat screen gets the shown user's id as talker, with talker type 0.
            chatIntent.putExtra("chat_talker", user.getUserId());
            chatIntent.putExtra("chat_talkertype", 0);
            v.getContext().startActivity(chatIntent);
            MobclickAgent.onEvent(v.getContext(), "JoinChatButtonClick");
        }
    };

    // 编辑个人信息
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
            MobclickAgent.onEvent(v.getContext(), "EditButtonClick");
        }
    };

    // 处理厌恶tag
    private View.OnClickListener hateTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hate editor gets the current hate tags as the last selection and the like tags
            // as the tags to exclude; likeTagListener swaps these two.
            startActivityForResult(
                    new Intent(getActivity(), TagActivity.class)
                            .putExtra("intent_kind", "user_hate")
                            .putExtra("intent_avatar_uri", user.getAvatarUrl())
                            .putExtra("intent_last_tag", user.getHateTags())
                            .putExtra("intent_exclude_tag", user.getLikeTags()),
                    REQUEST_CODE_HATE_TAG);
            MobclickAgent.onEvent(v.getContext(), "HateTagChangeEntranceClick");
        }
    };

    // 处理喜好tag
    private View.OnClickListener likeTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(
                    new Intent(getActivity(), TagActivity.class)
                            .putExtra("intent_kind", "user_like")
                            .putExtra("intent_avatar_uri", user.getAvatarUrl())
                            .putExtra("intent_last_tag", user.getLikeTags())
                            .putExtra("intent_exclude_tag", user.getHateTags()),
                    REQUEST_CODE_LIKE_TAG);
            MobclickAgent.onEvent(v.getContext(), "LikeTagChangeEntranceClick");
        }
    };

    // 删除好友的网络请求处理函数
    private ApiListener deleteFriendCallback = new ApiListener() {
        @Override
        public void onApiResult(final ApiBase api, int errType, int errCode) {
            // The progress indicator is dismissed whatever the outcome. If NetworkErrorHandler
            // does not report the error as handled, the DeleteFriend result decides: a deleted
            // friend leads to HomeTabActivity, otherwise a failure toast shows.
            dismissProgress();
            if (!NetworkErrorHandler.handleError(getActivity(), api.context, errType, errCode, null)) {
                if (((DeleteFriend) api).isFriendDeleted()) {// 刷新界面
                    HomeTabActivity.start(getActivity());
                } else {// 提示失败
                    ToastUtils.showToast(R.string.delete_friend_failed);
                }
            }
        }
    };

    // 获取已加入群的回调函数
    private ApiListener joinGroupCallback = new ApiListener() {
        @Override
        public void onApiResult(ApiBase api, int errorType, int errorCode) {
            LogUtils.info(logTag, "on Get Join Group Ids FINISH, errorType %d, errorCode %d", errorType, errorCode);
            // Skips the update when no result view exists yet. The ids are handed over through the
            // fragment's handler whatever the error type, and may be whatever the API object
            // holds.
            if (resultView != null) {
                final ApiGetJoinGroupIds joinIds = (ApiGetJoinGroupIds) api;
                LogUtils.info(logTag, "%s's group:%s", talkerId, joinIds.getGroupIds());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setOtherGroupIds(joinIds.getGroupIds());
                    }
                });
            }
        }
    };
}
