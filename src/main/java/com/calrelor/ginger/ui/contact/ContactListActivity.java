/*
 * Hosts a two-page contact screen with groups on page 0 and contacts on page 1. Two text tabs
 * switch the pages, since swiping on the pager is turned off. The activity registers itself with
 * the push config store in onCreate and unregisters in onDestroy. When the
 * VERIFY_FRIEND_UNREAD_LIST flag changes, it redraws a small badge on the friend tab. Tapping the
 * friend tab clears that flag and its home counterpart and refreshes the cache, so the badge goes
 * away through the same onChange path.
 */
package com.calrelor.ginger.ui.contact;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.ui.MiBaseActivity;
import com.calrelor.ginger.ui.base.MiViewPager;
import com.umeng.analytics.MobclickAgent;

public class ContactListActivity extends MiBaseActivity implements BaseStorage.RedPointListener {
    private ContactPagerAdapter pagerAdapter;
    private MiViewPager viewPager;

    private TextView allTab;
    private TextView friendTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_list_activity);

        viewPager = (MiViewPager) findViewById(R.id.view_pager);

        allTab = (TextView)findViewById(R.id.tab_group);
        friendTab = (TextView)findViewById(R.id.tab_friend);

        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());

        // setup viewpager
        viewPager.setScrollable(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // There are only two pages, so a limit of 2 keeps both fragments alive and switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        // This registration must be undone in onDestroy, otherwise the store keeps a reference to
        // a destroyed activity.
        AppFacade.getInstance().getPushConfig().addListener(this);

        // Sets the initial badge from the stored flag, because onChange only reports later
        // changes.
        updateVerifyBadge();

        applyTranslucentStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppFacade.getInstance().getPushConfig().removeListener(this);
    }

    /**
     * Sets the starting look to the all tab selected, matching page 0, and installs the click
     * handlers that swap colours and backgrounds between the two tabs.
     */
    private void applyTranslucentStyle() {
        allTab.setTextColor(getResources().getColor(R.color.grey_dark));
        allTab.setBackgroundResource(R.drawable.contact_list_tab_bg);

        friendTab.setTextColor(getResources().getColor(R.color.grey_normal));
        friendTab.setBackgroundColor(getResources().getColor(R.color.transparent));

        friendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendTab.setTextColor(getResources().getColor(R.color.grey_dark));
                friendTab.setBackgroundResource(R.drawable.contact_list_tab_bg);

                allTab.setTextColor(getResources().getColor(R.color.grey_normal));
                allTab.setBackgroundColor(getResources().getColor(R.color.transparent));

                // clear red point
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST, false);
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false);
                AppFacade.getInstance().getCache().refresh();

                // false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(1, false);

                MobclickAgent.onEvent(v.getContext(), "MyFriendTabClick");
            }
        });

        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTab.setTextColor(getResources().getColor(R.color.grey_dark));
                allTab.setBackgroundResource(R.drawable.contact_list_tab_bg);

                friendTab.setTextColor(getResources().getColor(R.color.grey_light));
                friendTab.setBackgroundColor(getResources().getColor(R.color.transparent));

                viewPager.setCurrentItem(0, false);
            }
        });
    }

    /**
     * All three callbacks are empty, so page changes need no handling beyond what the tab clicks
     * already do.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // The key is turned into a string by concatenating it with "" before comparing with the
        // event key. Only the list flag triggers a redraw, and changes to the home flag are
        // ignored here.
        if (event.key.equals(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST+"")) {
            updateVerifyBadge();
        }
    }

    private void updateVerifyBadge() {
        // An unset flag counts as false, so no badge is shown.
        if (AppFacade.getInstance().getPushConfig().getBoolean(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST, false)) {
            Drawable d = getResources().getDrawable(R.drawable.common_badge_background_small);
            // The badge drawable sits at the right end of the tab text.
            friendTab.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            friendTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager, so getItem is only
     * called when a page's fragment does not exist yet.
     */
    private static class ContactPagerAdapter extends FragmentPagerAdapter {
        public ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only position 0 gets the group list; any other position gets the contact list.
         */
        @Override
        public Fragment getItem(int position) {
            // 0, group list
            // 1, contact list
            return position == 0 ? new GroupListFragment() : new ContactListFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
