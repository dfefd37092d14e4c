/*
 * Base fragment that installs a custom action bar with title, subtitle, up button and search view
 * when its activity has an action bar. It also keeps its own registry of menu entries. Each add,
 * clear or enable call updates a SparseArray of MenuItemData and invalidates the options menu, and
 * onCreateOptionsMenu then rebuilds the real menu from that registry. Clicks come back through
 * onOptionsItemSelected or through click listeners on text and view action views, and both look up
 * the entry to call its listener. It also wraps a progress dialog, analytics page tracking and
 * lifecycle logging, and subclasses must supply their content view.
 */
package com.calrelor.ginger.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.ActivityUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.ui.base.MiSearchView;
import com.umeng.analytics.MobclickAgent;

public abstract class ActionBarFragment extends Fragment {
    /**
     * Uses the runtime subclass name, so each subclass logs under its own tag; a subclass named
     * MyFragment logs as Ginger.MyFragment.
     */
    protected final String logTag = "Ginger." + getClass().getSimpleName();
    private LayoutInflater layoutInflater;

    private TextView titleView;
    private TextView subtitleView;

    private View titleClickArea;
    private View titleLayout;

    /**
     * An unknown id is only logged. A known id gets its flag changed and the menu rebuilt, where
     * text entries apply the flag to their view and onOptionsItemSelected skips disabled entries.
     */
    public void setMenuEnabled(int menuId, boolean enabled) {
        MenuItemData item = findMenuItem(menuId);
        if (item == null) {
            LogUtils.error(logTag, "setMenuEnable, id:%d not exist", menuId);
        } else {
            item.enabled = enabled;
            getActivity().invalidateOptionsMenu();
        }
    }


    /**
     * Returns null when no entry was registered under menuId.
     */
    private MenuItemData findMenuItem(int menuId) {
        return menuItems.get(menuId);
    }

    /**
     * One registered menu entry, whose type decides how onCreateOptionsMenu renders it. menuItem
     * is filled in during that rendering for text and view entries, so their click listeners can
     * pass the real MenuItem to the callback.
     */
    private class MenuItemData {
        private static final int TYPE_ICON = 0;
        private static final int TYPE_TEXT = 1;
        private static final int TYPE_VIEW = 2;

        int textStyle = TEXT_STYLE_NORMAL;
        int menuId;
        int iconRes;
        CharSequence title;
        MenuItem.OnMenuItemClickListener listener;
        MenuItem menuItem;
        int type = TYPE_ICON;
        private View actionView;
        /**
         * Applied only to view entries; icon and text entries get their show-as-action mode chosen
         * when the menu is built.
         */
        int showAsActionFlags = MenuItem.SHOW_AS_ACTION_ALWAYS;
        /**
         * Set by addOverflowMenu. Such an entry keeps TYPE_ICON and is placed in the overflow with
         * SHOW_AS_ACTION_NEVER.
         */
        boolean overflow = false;
        boolean enabled = true;
    }

    /**
     * A textRes of 0 gives an empty title while the icon still shows.
     */
    public void addIconMenuWithText(int menuId, int iconRes, int textRes, MenuItem.OnMenuItemClickListener listener) {
        addIconMenu(menuId, iconRes, textRes == 0 ? "" : getActivity().getString(textRes), listener);
    }


    /**
     * An iconRes of 0 or less is logged and ignored. Registering an id already in use replaces the
     * earlier entry, since the SparseArray holds one entry per id.
     */
    public void addIconMenu(int menuId, int iconRes, CharSequence text, MenuItem.OnMenuItemClickListener listener) {
        if (iconRes <= 0) {
            LogUtils.error(logTag, "addIconMenu error iconRes<=0");
            return;
        }

        MenuItemData data = new MenuItemData();
        data.menuId = menuId;
        data.iconRes = iconRes;
        data.title = text;
        data.listener = listener;
        menuItems.put(menuId, data);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The empty-text check runs before the id check, so empty text with id 0 is logged and dropped
     * instead of throwing.
     */
    public void addOverflowMenu(int menuId, CharSequence text, MenuItem.OnMenuItemClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.error(logTag, "addOverflowMenu error text null");
            return;
        }

        if (menuId <= 0) {
            throw new IllegalArgumentException("menu id must start from 1");
        }


        MenuItemData data = new MenuItemData();
        data.menuId = menuId;
        data.title = text;
        data.listener = listener;
        data.overflow = true;
        menuItems.put(menuId, data);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A titleRes of 0 becomes empty text, which addOverflowMenu then logs and ignores.
     */
    public void addOverflowMenuByRes(int menuId, int titleRes, MenuItem.OnMenuItemClickListener listener) {
        addOverflowMenu(menuId, titleRes == 0 ? "" : getActivity().getString(titleRes), listener);
    }

    /**
     * Unlike the icon and overflow variants, a bad resource id throws here instead of being
     * logged.
     */
    public void addTextMenuByRes(int menuId, int textRes, MenuItem.OnMenuItemClickListener listener) {
        if (textRes <= 0) {
            throw new IllegalArgumentException("textRes error");
        }
        addTextMenu(menuId, getString(textRes), listener);
    }

    public void addTextMenu(int menuId, String text, MenuItem.OnMenuItemClickListener listener) {
        addTextMenuWithStyle(menuId, text, listener, TEXT_STYLE_NORMAL);
    }

    public void addTextMenuByResWithStyle(int menuId, int textRes, MenuItem.OnMenuItemClickListener listener, int style) {
        if (textRes <= 0) {
            throw new IllegalArgumentException("textRes error");
        }
        addTextMenuWithStyle(menuId, getString(textRes), listener, style);
    }

    /**
     * Throws when GeneralUtils.isEmpty reports the text empty. Text entries are drawn as an
     * inflated TextView that is always shown on the bar, with style choosing the layout in
     * bindTextMenuItem.
     */
    public void addTextMenuWithStyle(int menuId, String text, MenuItem.OnMenuItemClickListener listener, int style) {
        if (GeneralUtils.isEmpty(text)) {
            throw new IllegalArgumentException("text null");
        }
        MenuItemData data = new MenuItemData();
        data.menuId = menuId;
        data.title = text;
        data.listener = listener;
        data.type = MenuItemData.TYPE_TEXT;
        data.textStyle = style;
        menuItems.put(menuId, data);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The view must be non-null, because onCreateOptionsMenu tags it and sets its click listener;
     * the entry keeps the default SHOW_AS_ACTION_ALWAYS.
     */
    public void addViewMenu(int menuId, View view, MenuItem.OnMenuItemClickListener listener) {
        MenuItemData item = new MenuItemData();
        item.menuId = menuId;
        item.actionView = view;
        item.listener = listener;
        item.type = MenuItemData.TYPE_VIEW;
        menuItems.put(menuId, item);
        getActivity().invalidateOptionsMenu();
    }

    public void addViewMenuWithIcon(int menuId, View view, int iconRes, int showAsAction, MenuItem.OnMenuItemClickListener listener) {
        MenuItemData item = new MenuItemData();
        item.menuId = menuId;
        item.actionView = view;
        item.listener = listener;
        item.iconRes = iconRes;
        item.type = MenuItemData.TYPE_VIEW;
        item.showAsActionFlags = showAsAction;
        menuItems.put(menuId, item);
        getActivity().invalidateOptionsMenu();
    }

    public boolean isActionBarAvailable() {
        return ActivityUtils.hasActionBar(getActivity());
    }

    /**
     * Title and subtitle setters do nothing until initCustomActionBar has found the views during
     * onCreate, and they never act when the activity has no action bar.
     */
    public void setTitle(CharSequence title) {
        LogUtils.verbose(logTag, "set title %s, isActionBarAvailable %B", title, isActionBarAvailable());
        if (isActionBarAvailable() && titleView != null) {
            LogUtils.verbose(logTag, "set title done %s", title);
            titleView.setText(title);
        }
    }

    public void setTitleRes(int resId) {
        if (isActionBarAvailable() && titleView != null) {
            titleView.setText(getString(resId));
        }
    }

    public void setTitleColor(int color) {
        if (isActionBarAvailable() && titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setSubtitle(String subtitle) {
        if (isActionBarAvailable() && subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitleRes(int resId) {
        if (isActionBarAvailable() && subtitleView != null) {
            subtitleView.setText(getString(resId));
        }
    }

    private MenuItem.OnMenuItemClickListener navigationListener;

    /**
     * Makes the whole title area act as navigation. On this path the callback gets null as its
     * MenuItem, but through onOptionsItemSelected it gets the home item.
     */
    public void setNavigationListener(MenuItem.OnMenuItemClickListener listener) {
        if (isActionBarAvailable() && upButton != null) {
            navigationListener = listener;
            titleClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigationListener != null) {
                        navigationListener.onMenuItemClick(null);
                    }
                }
            });
        }
    }

    /**
     * Also removes the title area's pressed background and adds normal left padding so the title
     * does not sit against the edge; showUpButton reverses both.
     */
    public void hideUpButton() {
        if (upButton != null) {
            upButton.setVisibility(View.GONE);
            titleClickArea.setBackgroundResource(0);
            if (titleLayout != null) {
                titleLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_normal), 0, 0, 0);
            }
        }
    }

    public void showUpButton() {
        if (upButton != null) {
            upButton.setVisibility(View.VISIBLE);
            titleClickArea.setBackgroundResource(R.drawable.actionbar_item_bg);
            if (titleLayout != null) {
                titleLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void setUpButtonIcon(int resId) {
        if (isActionBarAvailable() && upButton != null) {
            ((ImageView)upButton.findViewById(R.id.actionbar_up_btn)).setImageResource(resId);
        }
    }

    protected static final int TEXT_STYLE_NORMAL = 0;
    protected static final int TEXT_STYLE_HIGHLIGHT = 1;
    protected static final int MENU_TYPE_ICON = 0;
    protected static final int MENU_TYPE_TEXT = 1;
    /**
     * Registry keyed by menu id. SparseArray keeps its keys sorted, so entries added as ids 3 then
     * 1 are built as 1 then 3.
     */
    private SparseArray<MenuItemData> menuItems = new SparseArray<MenuItemData>();
    private ImageView upButton;
    private ProgressDialog progressDialog;

    private MiSearchView searchView;

    /**
     * Bound to the main looper, so runnables posted by subclasses run on the UI thread whichever
     * thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Handler getHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initCustomActionBar, which uses it to inflate the custom title view.
        layoutInflater = getActivity().getLayoutInflater();
        initCustomActionBar();
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    protected boolean isHostReady() {
        if (getActivity() instanceof MiBaseActivity) {
            return ((MiBaseActivity)getActivity()).isLoading();
        }
        return false;
    }

    /**
     * Switches back to the platform title and hides the custom view, reversing the display flags
     * set in initCustomActionBar.
     */
    protected void setupActionBar() {
        if (isActionBarAvailable()) {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Reports whether a dialog reference is held, not whether it is on screen; a dialog the user
     * cancelled stays referenced until dismissProgress.
     */
    public boolean isProgressShowing() {
        return progressDialog != null;
    }

    public void showProgressRes(int stringRes) {
        showProgress(getString(stringRes));
    }

    /**
     * Only one dialog is kept, so an existing one is dismissed before a new one is shown.
     */
    public void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared unconditionally, so a second call does nothing.
        progressDialog = null;
    }

    public void clearMenu() {
        menuItems.clear();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without an action bar the registry is kept but nothing is added to the menu.
        if (isActionBarAvailable()) {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // Removes items already in this menu, so each invalidation rebuilds it from menuItems
            // alone.
            menu.clear();
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItemData data = menuItems.valueAt(i);
                // Every item uses order 0, so items keep insertion order, which is the registry's
                // ascending id order.
                MenuItem item = menu.add(0, data.menuId, 0, data.title);
                switch (data.type) {
                    // Icon entries have no view listener, so their taps arrive through
                    // onOptionsItemSelected.
                    case MenuItemData.TYPE_ICON:
                        if (data.overflow) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        } else {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                        if (data.iconRes > 0) {
                            item.setIcon(data.iconRes);
                        }
                        break;
                    case MenuItemData.TYPE_TEXT:
                        bindTextMenuItem(data, item);
                        break;
                    case MenuItemData.TYPE_VIEW:
                        item.setShowAsActionFlags(data.showAsActionFlags);
                        item.setActionView(data.actionView);
                        if (data.iconRes > 0) {
                            item.setIcon(data.iconRes);
                        }
                        // Stored so the view's click listener can hand the real MenuItem to the
                        // callback.
                        data.menuItem = item;

                        // The click handler recovers the entry from this tag instead of from the
                        // loop variable.
                        data.actionView.setTag(data);
                        data.actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuItemData data = (MenuItemData) v.getTag();
                                if (data.listener != null) {
                                    data.listener.onMenuItemClick(data.menuItem);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Swaps the title for the search view. searchView and titleLayout are set only when
     * initCustomActionBar installed the custom bar.
     */
    public void showSearch(String hint, MiSearchView.SearchListener listener) {
        searchView.setListener(listener);
        searchView.setHint(hint);
        searchView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        getActivity().supportInvalidateOptionsMenu();
    }

    public void hideSearch() {
        searchView.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        // Closes any keyboard opened by search input before the title returns.
        GeneralUtils.hideSoftKeyboard(getActivity());
        getActivity().supportInvalidateOptionsMenu();
    }

    public boolean isSearchVisible() {
        // False when no custom bar was installed, since searchView then stays null.
        return searchView != null && searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * colorRes is a color resource id, resolved through the activity's resources into a
     * ColorDrawable.
     */
    public void setActionBarBgColor(int colorRes) {
        if (!isActionBarAvailable()) {
            LogUtils.warn(logTag, "setActionBarBg fail! No ActionBar");
        } else {

            ActionBar actionBar = getActivity().getActionBar();

            actionBar.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(colorRes)));
        }
    }

    public void setActionBarBg(Drawable drawable) {
        if (!isActionBarAvailable()) {
            LogUtils.warn(logTag, "setActionBarBg fail! No ActionBar");
        } else {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setBackgroundDrawable(drawable);

        }
    }

    /**
     * Transparent logo and icon, with title, home and up hidden, leave only the custom view on the
     * bar.
     */
    private void initCustomActionBar() {
        if (!isActionBarAvailable()) {
            LogUtils.warn(logTag, "set custom view fail! No ActionBar");
        } else {
            ActionBar actionBar = getActivity().getActionBar();

            actionBar.setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);

            // A throwaway LinearLayout parent lets the root layout params be resolved without
            // attaching the view; setCustomView does the attaching.
            View view = layoutInflater.inflate(R.layout.actionbar_title, new LinearLayout(getActivity()), false);
            actionBar.setCustomView(view);
            titleClickArea = view.findViewById(R.id.action_bar_title_area);
            titleView = (TextView) view.findViewById(android.R.id.text1);
            subtitleView = (TextView) view.findViewById(android.R.id.text2);
            upButton = (ImageView) view.findViewById(R.id.actionbar_up_btn);
            titleLayout = view.findViewById(R.id.actionbar_title_area);

            searchView = (MiSearchView) view.findViewById(R.id.searchview);
        }

    }

    /**
     * Any style other than TEXT_STYLE_NORMAL gets the highlight layout, so a style of 5 is
     * highlighted too.
     */
    private void bindTextMenuItem(MenuItemData data, MenuItem item) {
        int layoutRes = data.textStyle == TEXT_STYLE_NORMAL ? R.layout.actionbar_text_btn_normal : R.layout.actionbar_text_btn_highlight;
        TextView v = (TextView) layoutInflater.inflate(layoutRes, new LinearLayout(getActivity()), false);
        v.setText(data.title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The TextView replaces the item's normal rendering, so taps reach the click listener
        // below instead of onOptionsItemSelected.
        item.setActionView(v);
        data.menuItem = item;
        v.setTag(data);
        // The enabled flag is applied both to the view and in the click check, so a disabled entry
        // looks disabled and ignores taps.
        v.setEnabled(data.enabled);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuItemData data = (MenuItemData) view.getTag();
                if (data.listener != null && data.enabled) {
                    data.listener.onMenuItemClick(data.menuItem);
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to navigationListener when one is set; otherwise, and for every other id, the
        // registry decides. Returning false for unknown, listener-less or disabled entries lets
        // other handlers take the selection.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home && navigationListener != null) {
            navigationListener.onMenuItemClick(item);
        } else {
            MenuItemData data = menuItems.get(item.getItemId());
            if (data != null && data.listener != null && data.enabled) {
                LogUtils.info(logTag, "onOptionsItemSelected listener, id:%d ", item.getItemId());
                data.listener.onMenuItemClick(item);
            } else {
                LogUtils.warn(logTag, "onOptionsItemSelected, no item data found or listener null or item disabled");
                handled = false;
            }
        }
        return handled;
    }

    public void setActivityTitleColor(int color) {
        if (getActivity() instanceof MiBaseActivity) {
            getActivity().setTitleColor(color);
        }
    }

    public void setActivityTitle(String title) {
        if (getActivity() instanceof MiBaseActivity) {
            ((MiBaseActivity)getActivity()).showLoadingMessage(title);
        }
    }

    public void resetActivityTitle() {
        if (getActivity() instanceof MiBaseActivity) {
            ((MiBaseActivity)getActivity()).dismissLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.debug(logTag, "%s onAttacth", getClass().getSimpleName());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(logTag, "%s onCreateView", getClass().getSimpleName());
        View v = createContentView(inflater, container, savedInstanceState);
        return v;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug(logTag, "%s onActivityCreated", getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.debug(logTag, "%s onDestroyView", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(logTag, "%s onDestroy", getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug(logTag, "%s onDetach", getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start on resume is paired with page end on pause, under the subclass's simple name,
        // so each subclass is tracked as its own page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        LogUtils.debug(logTag, "%s onResume", getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        LogUtils.debug(logTag, "%s onPause", getClass().getSimpleName());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * The default key hooks consume nothing; subclasses override them to handle keys.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
