/*
 * Hosts the logged-in home screen: a three-page pager holding a ConversationFragment, a
 * GroupCardFragment and a PersonalInfoFragment, driven by a bottom MiTabView, with the action-bar
 * title following the selected page. onCreate builds the adapter and pager, picks the start page,
 * registers for API results and schedules the tag check. onResume re-runs push setup, queues
 * refresh requests and refreshes the tab badges each time the screen comes back. Tag setup is a
 * chain: like tags first, then hate tags, continued through onActivityResult. Tab clicks also
 * trigger prompts: create-group tips on the group tab and a set-password reminder on the profile
 * tab.
 */
package com.calrelor.ginger.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.OnlineConfigLogic;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.contact.SyncContact;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.emoji.GetUserGifIndexRequest;
import com.calrelor.ginger.model.group.CheckShowCreateGroupTipsApi;
import com.calrelor.ginger.model.tag.GetTagListTask;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.model.api.ApiGetMyUnread;
import com.calrelor.ginger.ui.base.MiViewPager;
import com.calrelor.ginger.ui.conversation.ConversationFragment;
import com.calrelor.ginger.ui.group.GroupCardFragment;
import com.calrelor.ginger.ui.group.GroupTipsDialog;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoFragment;
import com.calrelor.ginger.ui.settings.preferences.SettingsChangePasswordActivity;
import com.calrelor.ginger.ui.tag.TagActivity;
import com.calrelor.ginger.ui.whatsnew.WhatsnewLogic;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.crashlytics.android.Crashlytics;
import com.umeng.analytics.MobclickAgent;

public class HomeTabActivity extends MiBaseActivity implements ApiListener, MiTabView.OnTabClickListener {
  /**
   * Page indexes shared by the pager adapter, MiTabView and onTabClick; they must stay within 0 to
   * PAGE_COUNT-1 because they index pageTitles and fragments directly.
   */
  public final static int TAB_CONVERSATION = 0;
  public final static int TAB_GROUP = 1;
  public final static int TAB_SELF = 2;
  private MiViewPager viewPager;
  private HomePagerAdapter pagerAdapter;
  private MiTabView tabView;
  private static final String TAG = "Ginger" + ".HomeTabActivity";
  /**
   * Request codes for TagActivity; only REQUEST_LIKE_TAG has its own branch in onActivityResult,
   * and a hate-tag result falls through to the superclass.
   */
  private final static int REQUEST_LIKE_TAG = 1;
  private final static int REQUEST_HATE_TAG = 2;

  /**
   * Keeps the tab highlight and the title in step whenever the page changes, including changes
   * made by setCurrentItem from tab clicks or from the password dialog.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
      tabView.selectTab(i);
      // getPageTitle may substitute the user's nickname for the profile page.
      String title = pagerAdapter.getPageTitle(i).toString();
      setTitle(title);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
  };

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Returning right after the exit call skips setContentView, so no views, pager or adapter
    // exist for this instance.
    if (!AppFacade.getInstance().isLoggedIn()) {
      MiApplication.exitApp(this);
      return;
    }
    setContentView(R.layout.activity_home_tab);
    // Tags crash reports with the logged-in user id, turned into a string by concatenating it with
    // "".
    Crashlytics.setString("userId", AppFacade.getInstance().getLoginUserId() + "");

    pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

    getActionBar().setHomeButtonEnabled(false);
    viewPager = (MiViewPager) findViewById(R.id.home_pager);
    viewPager.setScrollable(false);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(pageChangeListener);
    // A limit of 3 with only 3 pages keeps every page's fragment attached once it has been
    // created, so switching tabs does not rebuild them.
    viewPager.setOffscreenPageLimit(3);

    tabView = (MiTabView) findViewById(R.id.tab_view);
    tabView.setOnTabClickListener(this);

    // notification设置该指示, 强制跳到消息页面
    boolean fromNotification = getIntent().getBooleanExtra("intent_from_notification", false);
    // Without the notification extra, the app opens on index 1, TAB_GROUP.
    if (fromNotification) {
      viewPager.setCurrentItem(0);
    } else {
      viewPager.setCurrentItem(1);
    }
    // Registered here and removed only in onDestroy, so API results reach onApiResult for the
    // activity's whole lifetime, not just while it is resumed.
    AppFacade.getInstance().getApiQueue().addListener(this);
    AppFacade.getInstance().getApiQueue().enqueue(new GetTagListTask());

    // Posting defers checkTags to a later turn of the main message loop, after onCreate has
    // returned; logged-out users have already left at the check above.
    if (AppFacade.getInstance().isLoggedIn()) {
      new Handler(Looper.myLooper()).post(new Runnable() { //初始化界面后才处理
        @Override
        public void run() {
          checkTags();
        }
      });
    }
    OnlineConfigLogic.checkUpdate(this, false);
  }

  /**
   * Runs the tag chain: the hate-tag check only starts here when like tags are already set;
   * otherwise onActivityResult resumes the chain once TagActivity returns for REQUEST_LIKE_TAG.
   */
  private void checkTags(){
    if (checkLikeTags()) {
      checkHateTags();
    }
  }

  /**
   * Returns true when the logged-in user already has like tags; otherwise it launches TagActivity
   * in "user_like" mode, passing the current hate tags as the exclude list, and returns false.
   */
  private boolean checkLikeTags() {
    User user = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
    LogUtils.info(TAG, "check like tag ok, user like %s", user.getLikeTags());
    boolean affirm = true;
    if (TextUtils.isEmpty(user.getLikeTags())) {
      affirm = false;
      Intent taIntent = new Intent(this, TagActivity.class)
              .putExtra("intent_disable_back", false)
              .putExtra("intent_kind", "user_like")
              .putExtra("intent_avatar_uri", user.getAvatarUrl())
              .putExtra("intent_last_tag", user.getLikeTags())
              .putExtra("intent_exclude_tag", user.getHateTags());
      startActivityForResult(taIntent, REQUEST_LIKE_TAG);
    }
    return affirm;
  }

  /**
   * Mirror of checkLikeTags for hate tags: it uses mode "user_hate", passes the like tags as the
   * exclusion, and returns false only when it launched TagActivity.
   */
  private boolean checkHateTags() {
    User user = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
    LogUtils.info(TAG, "check hate tag ok, user like %s", user.getHateTags());
    boolean affirm = true;
    if (TextUtils.isEmpty(user.getHateTags())) {
      affirm = false;
      Intent taIntent = new Intent(this, TagActivity.class)
              .putExtra("intent_disable_back", false)
              .putExtra("intent_kind", "user_hate")
              .putExtra("intent_avatar_uri", user.getAvatarUrl())
              .putExtra("intent_last_tag", user.getHateTags())
              .putExtra("intent_exclude_tag", user.getLikeTags());
      startActivityForResult(taIntent, REQUEST_HATE_TAG);
    }

    return affirm;
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP means that if an instance is already in the task, the activities above
   * it are finished rather than a new copy being stacked on top.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, HomeTabActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppFacade.getInstance().getApiQueue().removeListener(this);
  }

  @Override
  public void onBackPressed() {
    // Back sends the whole task to the background instead of finishing, so this activity and its
    // pages stay alive.
    this.moveTaskToBack(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // JPush is initialised and resumed on every resume, not only once.
    JPushInterface.init(getApplicationContext());
    JPushInterface.resumePush(getApplicationContext());
    // These three refresh requests are queued again each time the screen returns to the
    // foreground.
    AppFacade.getInstance().getApiQueue().enqueue(new SyncContact());
    AppFacade.getInstance().getApiQueue().enqueue(new ApiGetMyUnread());
    AppFacade.getInstance().getApiQueue().enqueue(new GetUserGifIndexRequest());
    // The push id upload is queued on every resume while PUSH_ID_UPLOADED reads false; nothing in
    // this class sets that flag.
    if (!AppFacade.getInstance().getPushConfig().getBoolean(ConfigStore.ConfigKey.PUSH_ID_UPLOADED, false)) {

      String pushId = JPushInterface.getRegistrationID(MiApplication.getInstance());
      LogUtils.warn(TAG, "push id upload now, pushId:"+pushId);

      SetUserInfo task = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
      task.setPushId(pushId);
      AppFacade.getInstance().getApiQueue().enqueue(task);
    }
    VideoLogic.checkNewComments();
    // Observers are added here and removed in onPause; the two calls must stay paired so the tab
    // bar stops listening while the screen is hidden.
    tabView.registerObservers();
    tabView.refreshNewVersionPoint();
    tabView.refreshUnreadCount();
    // Called for its side effect: getPageTitle stops refreshing the profile title once a nickname
    // has replaced the default string, so only this call picks up a rename; for example, after the
    // nickname changes from A to B, the title moves from A to B here.
    pagerAdapter.getProfileTitle();
    setTitle(pagerAdapter.getPageTitle(viewPager.getCurrentItem()));
  }

  @Override
  protected void onPause() {
    tabView.unregisterObservers();
    super.onPause();
  }

  @Override
  public void onTabClick(int index) {
    // Switches page without animation; the page listener then updates the tab highlight and the
    // title.
    viewPager.setCurrentItem(index, false);

    // Extra work per tab: an analytics event for the conversation tab, the create-group prompt for
    // the group tab and the password reminder for the profile tab.
    switch(index) {
      case 0:
        MobclickAgent.onEvent(this, "SeissonViewTabClick");
        break;
      case 1:
        showCreateGroupTips(index);
        break;
      case 2:
        checkPasswordSet(index);
        break;
      default:
        break;
    }
  }

  /**
   * Two-stage prompt on the group tab: when CREATE_GROUP_TIPS is true it shows the tips dialog and
   * clears the flag; otherwise it may queue a server check, limited by a check count and a time
   * window.
   */
  private void showCreateGroupTips(int index) {
    if (AppFacade.getInstance().getPushConfig().getBoolean(ConfigStore.ConfigKey.CREATE_GROUP_TIPS, false)) {
      GroupTipsDialog.GroupTipsDialogBuilder dialogBuilder = new GroupTipsDialog.GroupTipsDialogBuilder(this);
      dialogBuilder.setMessage(AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.CREATE_GROUP_TITLE, ""));
      dialogBuilder.setNegativeButton(getString(R.string.create_group_tips_btn1),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
              });
      dialogBuilder.setPositiveButton(getString(R.string.create_group_tips_btn2),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  ((GroupCardFragment) pagerAdapter.getOrCreateFragment(1)).checkCanCreateGroup();
                }
              });
      dialogBuilder.create().show();
      // The flag is cleared right after showing, so the dialog appears once for each time the flag
      // is set to true.
      AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.CREATE_GROUP_TIPS, false);
    } else {
      int count = AppFacade.getInstance().getPushConfig().getInt(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_COUNT, 0);
      // Stops checking once the stored count reaches 2; this method reads the count but never
      // changes it.
      if (count >= 2) {
        LogUtils.debug(TAG, "check create group, match too many times");
      } else {
        long lastTime =AppFacade.getInstance().getPushConfig().getLong(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_TIMESTAMP, 0);
        // 1000*60*60*24*5 is 432,000,000 ms, which still fits in an int; with the default
        // timestamp of 0 the difference is huge, so a first check always goes ahead.
        if (System.currentTimeMillis() - lastTime < 1000*60*60*24*5) { //五天之内最多显示一次
          LogUtils.debug(TAG, "check create group, match time limit");
        } else {
          // The server check is queued, and the tab-click event logged, only when both limits
          // allow it.
          CheckShowCreateGroupTipsApi task = new CheckShowCreateGroupTipsApi();
          AppFacade.getInstance().getApiQueue().enqueue(task);
          MobclickAgent.onEvent(this, "MainViewTabClick");
        }
      }
    }
  }

  /**
   * Shows a reminder when PWD in the push config is empty; its OK button opens
   * SettingsChangePasswordActivity and moves the pager to the conversation page. The analytics
   * events below are logged on every profile-tab click, whether or not the dialog appears.
   */
  private void checkPasswordSet(int index) {
    String pwd = AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.PWD, "");
    if (pwd.length() == 0) {
      MiAlertDialog.MiAlertDialogBuilder dialogBuilder = new MiAlertDialog.MiAlertDialogBuilder(this);
      dialogBuilder.setMessage(getString(R.string.set_pwd_toast));
      dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          Intent intent = new Intent(HomeTabActivity.this, SettingsChangePasswordActivity.class);
          startActivity(intent);
          // Leaving the profile tab means the reminder shows again on the next click for as long
          // as PWD stays empty.
          viewPager.setCurrentItem(0, false);
        }
      });
      dialogBuilder.create().show();
    }

    MobclickAgent.onEvent(this, "UserProfileViewTabClick");
    MobclickAgent.onEvent(this, "UserProfileModel");
  }

  @Override
  public void onApiResult(ApiBase api, int errorType, int errorCode) {
    // Every API result from the shared queue arrives here and is passed, with the API's context,
    // to the authorization error handler.
    AuthorizationErrorHandler.handleAuthError(this, errorType, errorCode, api.context);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.info(TAG, "onActivityResult, requestCode %s, resultCode %s", requestCode, resultCode);
    if (WhatsnewLogic.SHOWN_REQUEST_CODE == requestCode) {
      checkTags();
    } else if (REQUEST_LIKE_TAG == requestCode) {
      checkHateTags();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Caches one fragment per page in fragments and one title in pageTitles, both indexed by the
   * TAB_* constants, so other code such as the create-group dialog can reach the live page through
   * getOrCreateFragment.
   */
  private class HomePagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 3;
    private String[] pageTitles;
    private ActionBarFragment[] fragments;
    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for that
      // position; routing it through the cache keeps the instance the activity holds.
      return getOrCreateFragment(position);
    }

    public HomePagerAdapter(FragmentManager fm) {
      super(fm);
      pageTitles = new String[PAGE_COUNT];
      pageTitles[TAB_CONVERSATION] = getString(R.string.title_conversation);
      pageTitles[TAB_GROUP] = getString(R.string.title_group_card);
      pageTitles[TAB_SELF] = getString(R.string.title_profile);
      fragments = new ActionBarFragment[PAGE_COUNT];
    }

    /**
     * Creates a page's fragment on the first request and returns the cached one afterwards;
     * position must be 0 to PAGE_COUNT-1 because it indexes the array directly, and any position
     * other than 0 or 1 builds a PersonalInfoFragment.
     */
    public ActionBarFragment getOrCreateFragment(int position) {
      Fragment fragment = fragments[position];
      LogUtils.info(TAG, "getItem pos:%d  cache available:%b", position, (fragment != null));
      if(fragment == null) {
        switch (position) {
          case TAB_CONVERSATION:
            fragments[position] = new ConversationFragment();
            break;
          case TAB_GROUP:
            fragments[position] = new GroupCardFragment();
            break;
          default:
            fragments[position] = new PersonalInfoFragment();
            // The profile page receives the logged-in user id as its argument.
            Bundle bundle = new Bundle();
            bundle.putLong("settings_intent_personal_info_talker",
                    AppFacade.getInstance().getLoginUserId());
            fragments[position].setArguments(bundle);
        }
        fragment = fragments[position];
      }
      return (ActionBarFragment) fragment;
    }

    @Override
    public int getCount() {
      return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position >= 0 && position < pageTitles.length) {
        String pageTitle = pageTitles[position];
        if(pageTitle.equals(getString(R.string.title_profile))) {
          pageTitle = getProfileTitle();
        }
        return pageTitle;
      } else {
        return "";
      }
    }

    /**
     *  获取真正的user nickname
     */
    public String getProfileTitle() {
      // Keeps the previous title when the user is missing from the store or has an empty nickname,
      // so the default profile string remains until a nickname exists.
      User user = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
      if(user != null && !GeneralUtils.isEmpty(user.getNickname())) {
        pageTitles[TAB_SELF] = user.getNickname();
      }
      return pageTitles[TAB_SELF];
    }
  }
}
