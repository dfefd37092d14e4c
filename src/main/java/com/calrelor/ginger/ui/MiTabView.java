/*
 * Bottom tab bar inflated from R.layout.mi_tab_view with three clickable areas; each click reports
 * its TAB_* index to the OnTabClickListener, and selectTab swaps icons and text colours to
 * highlight one tab. It also shows a new-version red point on the self tab and an unread badge on
 * the conversation tab. Both are refreshed on demand or through store listeners that the host must
 * add with registerObservers and remove with unregisterObservers; HomeTabActivity does this in
 * onResume and onPause.
 */
package com.calrelor.ginger.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.base.BaseStorage;

public class MiTabView extends LinearLayout {
  /**
   * Receives TAB_CONVERSATION, TAB_GROUP or TAB_SELF from the area click handlers.
   */
  public interface OnTabClickListener {
    void onTabClick(int index);
  }

  private View conversationArea;
  private ImageView conversationIcon;
  private TextView conversationText;
  private ImageView conversationPoint;
  private TextView conversationUnreadCount;
  private View groupArea;
  private ImageView groupIcon;
  private TextView groupText;
  private ImageView groupPoint;
  private TextView groupUnreadCount;
  private View selfArea;
  private ImageView selfIcon;
  private TextView selfText;
  private ImageView selfPoint;
  private TextView selfUnreadCount;
  private OnTabClickListener tabClickListener;

  public MiTabView(Context context) {
    super(context);
    initView();
  }

  public MiTabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Must be set before the user can tap an area, because the click handlers call the listener
   * without a null check.
   */
  public void setOnTabClickListener(OnTabClickListener listener) {
    tabClickListener = listener;
  }

  /**
   * Adds both listeners to the app config and the conversation store; pair each call with
   * unregisterObservers so the listeners do not outlive the visible screen.
   */
  public void registerObservers() {
    AppFacade.getInstance().getAppConfig().addListener(newVersionListener);
    AppFacade.getInstance().getConversationStore().addListener(unreadListener);
  }

  public void unregisterObservers() {
    AppFacade.getInstance().getAppConfig().removeListener(newVersionListener);
    AppFacade.getInstance().getConversationStore().removeListener(unreadListener);
  }

  /**
   * Shows the self-tab point when the app config has a new-version red point at the self-tab
   * location; when nobody is logged in, the point keeps its current visibility.
   */
  public void refreshNewVersionPoint() {
    if (AppFacade.getInstance().isLoggedIn()) {
      boolean hasNewVersion = AppFacade.getInstance().getAppConfig().hasRedPoint(
              RedPointStore.RedPointBusiness.RP_Business_New_Version,
              RedPointStore.RedPointLocation.RP_Location_TAB_SELF);
      if (hasNewVersion) {
        selfPoint.setVisibility(View.VISIBLE);
      } else {
        selfPoint.setVisibility(View.GONE);
      }
    }
  }
  /**
   * Badge rules: 0 or less hides it, above 99 shows "99+", otherwise the number itself, so 7 shows
   * "7" and 150 shows "99+"; nothing changes when nobody is logged in.
   */
  public void refreshUnreadCount() {
    if (AppFacade.getInstance().isLoggedIn()) {
      int unreadCount = AppFacade.getInstance().getConversationStore().getUnreadCount();
      if (unreadCount <= 0) {
        conversationUnreadCount.setVisibility(View.GONE);
      } else if (unreadCount > 99) {
        conversationUnreadCount.setText("99+");
        conversationUnreadCount.setVisibility(View.VISIBLE);
      } else {
        conversationUnreadCount.setText(String.valueOf(unreadCount));
        conversationUnreadCount.setVisibility(View.VISIBLE);
      }
    }
  }
  /**
   * Reacts only to change events whose key equals the new-version business name and ignores all
   * other red points.
   */
  private BaseStorage.RedPointListener newVersionListener = new BaseStorage.RedPointListener() {
    @Override
    public void onChange(BaseStorage.ChangeEvent2 changeEvent2) {
      if (RedPointStore.RedPointBusiness.RP_Business_New_Version.name().equals(changeEvent2.key)) {
        refreshNewVersionPoint();
      }
    }
  };

  /**
   * Refreshes the badge on any conversation-store change.
   */
  private BaseStorage.RedPointListener unreadListener = new BaseStorage.RedPointListener() {
    @Override
    public void onChange(BaseStorage.ChangeEvent2 changeEvent2) {
      refreshUnreadCount();
    }
  };

  /**
   * Inflates the layout into this LinearLayout itself and then binds the views; both constructors
   * go through here.
   */
  private void initView() {
    inflate(getContext(), R.layout.mi_tab_view, this);
    findViews();
  }

  private void findViews() {
    conversationArea = findViewById(R.id.tab_conversation_area);
    conversationIcon = (ImageView) findViewById(R.id.tab_conversation);
    conversationText = (TextView) findViewById(R.id.tab_conversation_tv);
    conversationPoint = (ImageView) findViewById(R.id.tab_conversation_point);
    conversationUnreadCount = (TextView) findViewById(R.id.tab_conversation_unread_count_tv);
    groupArea = findViewById(R.id.tab_group_area);
    groupIcon = (ImageView) findViewById(R.id.tab_group);
    groupText = (TextView) findViewById(R.id.tab_group_tv);
    groupPoint = (ImageView) findViewById(R.id.tab_group_point);
    groupUnreadCount = (TextView) findViewById(R.id.tab_group_unread_count_tv);
    selfArea = findViewById(R.id.tab_self_area);
    selfIcon = (ImageView) findViewById(R.id.tab_self);
    selfText = (TextView) findViewById(R.id.tab_self_tv);
    selfPoint = (ImageView) findViewById(R.id.tab_self_point);
    selfUnreadCount = (TextView) findViewById(R.id.tab_self_unread_count_tv);
    // Each area reports its fixed TAB_* index; the page change and the highlight are handled
    // through the listener, not here.
    conversationArea.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        tabClickListener.onTabClick(HomeTabActivity.TAB_CONVERSATION);
      }
    });
    groupArea.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        tabClickListener.onTabClick(HomeTabActivity.TAB_GROUP);
      }
    });
    selfArea.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener runs first, then the new-version red point for the self tab is cleared, so
        // tapping the tab dismisses the point.
        tabClickListener.onTabClick(HomeTabActivity.TAB_SELF);
        AppFacade.getInstance().getAppConfig().unmarkLocation(RedPointStore.RedPointBusiness.RP_Business_New_Version,
                RedPointStore.RedPointLocation.RP_Location_TAB_SELF);
      }
    });
    // Sets the red point once during construction, before any observer has been registered.
    refreshNewVersionPoint();
  }

  /**
   * Exactly one tab gets its selected icon and app_theme_color text, while the other two get their
   * normal icons and grey_normal; indexes outside the three constants change nothing.
   */
  public void selectTab(int index) {
    switch (index) {
      case HomeTabActivity.TAB_CONVERSATION:
        conversationIcon.setImageResource(R.drawable.tabbar_message_button_selected);
        groupIcon.setImageResource(R.drawable.tabbar_home_button);
        selfIcon.setImageResource(R.drawable.tabbar_profile_button);
        conversationText.setTextColor(getResources().getColor(R.color.app_theme_color));
        groupText.setTextColor(getResources().getColor(R.color.grey_normal));
        selfText.setTextColor(getResources().getColor(R.color.grey_normal));
        break;
      case HomeTabActivity.TAB_GROUP:
        conversationIcon.setImageResource(R.drawable.tabbar_message_button);
        groupIcon.setImageResource(R.drawable.tabbar_home_button_selected);
        selfIcon.setImageResource(R.drawable.tabbar_profile_button);
        conversationText.setTextColor(getResources().getColor(R.color.grey_normal));
        groupText.setTextColor(getResources().getColor(R.color.app_theme_color));
        selfText.setTextColor(getResources().getColor(R.color.grey_normal));
        break;
      case HomeTabActivity.TAB_SELF:
        conversationIcon.setImageResource(R.drawable.tabbar_message_button);
        groupIcon.setImageResource(R.drawable.tabbar_home_button);
        selfIcon.setImageResource(R.drawable.tabbar_profile_button_selected);
        conversationText.setTextColor(getResources().getColor(R.color.grey_normal));
        groupText.setTextColor(getResources().getColor(R.color.grey_normal));
        selfText.setTextColor(getResources().getColor(R.color.app_theme_color));
        break;
      default:
        break;
    }
  }
}
