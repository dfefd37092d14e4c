/*
 * Lets the user choose up to three like or hate tags, with the intent deciding which kind, and
 * saves them to the logged-in user. Candidates come from the tag manager: popular tags of this
 * kind first, then the rest shuffled, minus the excluded ids. They feed an auto-scrolling
 * TagDisplayAdapter, and a click moves a tag into the horizontal TagAdapter while the display
 * adapter hides it. hasChanged compares the selection with the previously saved ids to enable Save
 * and to decide whether leaving needs confirmation. Save enqueues a SetUserInfo call, and
 * onApiResult writes the same ids into the stored user and finishes with RESULT_OK.
 */
package com.calrelor.ginger.ui.tag;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.CheckShowCreateGroupTipsApi;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TagEditFragment2 extends ActionBarFragment implements ApiListener,
        BaseStorage.RedPointListener {
    /**
     * Built per instance from the runtime class name, so subclasses log under their own name.
     */
    private final String TAG = "Ginger." + getClass().getSimpleName();

    private static final int MAX_SELECTED = 3;

    private View background;
    private TextView tipsView;

    private RecyclerView selectedRecycler;
    private TagAdapter selectedAdapter;
    private TagRecyclerView tagRecycler;
    private TagDisplayAdapter tagAdapter;

    private String kind /* 用户喜欢/厌恶 */;
    /**
     * Id string of the previously saved tags, parsed with TagUtils.parseIds into lastTags.
     */
    private String lastTag;
    /**
     * Id string of tags removed from both candidate lists in loadTags.
     */
    private String excludeTag;
    /**
     * Ids sent with the last save, kept so that onApiResult stores exactly what was uploaded.
     */
    private String savedTags;

    /**
     * True, the intent default, lets the user leave: the title area navigates and the back key is
     * passed on. False swallows the back key and hides the up button.
     */
    private boolean disableBack;

    /**
     * Tags matching lastTag; each loadTags refills it, and hasChanged uses it as the baseline.
     */
    private List<Tag> lastTags = new LinkedList<Tag>();
    private int pendingCount = 0;

    /**
     * Candidate list handed to the display adapter; loadTags rebuilds it.
     */
    private List<Tag> allTags = new LinkedList<Tag>();

    /**
     * Scrolls 10 px every 100 ms by reposting itself on the fragment handler until removeCallbacks
     * breaks the chain.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            tagRecycler.smoothScrollBy(0, 10);
            getHandler().postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras are read inside a try; any failure logs and closes the activity before the
        // tag manager listener is registered.
        try {
            kind = getActivity().getIntent().getStringExtra("intent_kind");
            // A missing or empty kind falls back to likes.
            if (TextUtils.isEmpty(kind)) {
                kind = "user_like";
            }

            lastTag = getActivity().getIntent().getStringExtra("intent_last_tag");
            excludeTag = getActivity().getIntent().getStringExtra(
                    "intent_exclude_tag");
            disableBack = getActivity().getIntent().getBooleanExtra(
                    "intent_disable_back", true);

        } catch (Exception e) {
            LogUtils.error(TAG, "parse avatar uri string fail, %s", e.getMessage());
            getActivity().finish();
            return;
        }

        if ("user_like".equals(kind)) {
            MobclickAgent.onEvent(getActivity(), "VisitLikePage");
        } else {
            MobclickAgent.onEvent(getActivity(), "VisitHatePage");
        }

        // Registered here and removed in onDestroy; tag changes trigger refreshTags through
        // onChange.
        AppFacade.getInstance().getTagManager().addListener(this);
    }

    /**
     * These action bar overrides write into views of this fragment's own layout, so they need
     * getView() to be set, as it is from onViewCreated on.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView)getView().findViewById(R.id.actionbar_title_tv)).setText(title);
    }

    @Override
    public void setTitleRes(int resId) {
        ((TextView)getView().findViewById(R.id.actionbar_title_tv)).setText(resId);
    }

    @Override
    public void setNavigationListener(final MenuItem.OnMenuItemClickListener listener) {
        getView().findViewById(R.id.action_bar_title_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation callback runs only when leaving is allowed.
                if (listener != null && disableBack) {
                    listener.onMenuItemClick(null);
                }
            }
        });
    }

    /**
     * There is a single text button, so id and style are not used; setMenuEnabled likewise ignores
     * its id.
     */
    @Override
    public void addTextMenuWithStyle(int id, String title, final MenuItem.OnMenuItemClickListener listener, int style) {
        ((TextView)getView().findViewById(R.id.actionbar_btn_tv)).setText(title);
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
    public void setMenuEnabled(int id, boolean enabled) {
        getView().findViewById(R.id.actionbar_btn_tv).setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        // Stops the scroll chain and drops both listeners, including one for an upload still
        // pending.
        getHandler().removeCallbacks(scrollRunnable);

        AppFacade.getInstance().getTagManager().removeListener(this);
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused while the fragment is in the background; onResume restarts it after one second.
        pauseAutoScroll(false);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // When leaving is not allowed, the back key is consumed here.
        if (KeyEvent.KEYCODE_BACK == keyCode && !disableBack) {
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * True only when something is selected and it differs from the saved tags in size or in a
     * member, as judged by TagAdapter.containsTag. Example: saved A, B with A, C selected gives
     * true; B, A selected gives false, since order is ignored. An empty selection always gives
     * false, which keeps Save disabled and lets navigation leave without asking.
     */
    private boolean hasChanged() {
        LogUtils.info(TAG, "has something changed, lastSize %d, selectedSize %d",
                lastTags.size(), selectedAdapter.getItemCount());
        if (selectedAdapter.getItemCount() > 0) {
            if (lastTags.size() != selectedAdapter.getItemCount()) {
                return true;
            }

            if (!lastTags.isEmpty()) {
                for (Tag tag : lastTags) {
                    if (!selectedAdapter.containsTag(tag)) {
                        return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tag_ui, container, false);

        background = view.findViewById(R.id.tag_bg);
        tipsView = (TextView)view.findViewById(R.id.tips_tv);
        selectedRecycler = (RecyclerView)view.findViewById(R.id.selected_recyclerview);
        tagRecycler = (TagRecyclerView)view.findViewById(R.id.tag_recyclerview);

        // While TagRecyclerView intercepts a touch the auto-scroll is paused, and it resumes when
        // interception ends.
        tagRecycler.setTouchCallback(new TagRecyclerView.TouchCallback() {
            @Override
            public void onInterceptStateChanged(boolean intercepted) {
                if (intercepted) {
                    pauseAutoScroll(true);
                } else {
                    startAutoScroll();
                }
            }
        });

        selectedAdapter = new TagAdapter(new TagAdapter.OnTagRemovedListener() {
            @Override
            public void onTagRemoved(Tag tag) {
                // Removing a tag from the selection makes it visible again in the scrolling list,
                // then updates the tip and Save.
                tagAdapter.removeSelectedTag(tag);
                if (selectedAdapter.getItemCount() > 0) {
                    tipsView.setText("");
                } else {
                    tipsView.setText(R.string.tag_min_tips);
                }
                setMenuEnabled(0, hasChanged());
            }
        }, kind);

        tagAdapter = new TagDisplayAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses a fourth tag and shows a tip instead of adding it.
                if (selectedAdapter.getItemCount() >= MAX_SELECTED) {
                    tipsView.setText(getString(R.string.tag_max_tips, MAX_SELECTED));
                    return;
                }

                // TagDisplayAdapter.onBindViewHolder stored the tag on the clicked area.
                Tag tag = (Tag) view.getTag(R.id.tag_data);
                selectedAdapter.addTag(tag);
                tagAdapter.addSelectedTag(tag);
                tipsView.setText("");
                setMenuEnabled(0, hasChanged());

                MobclickAgent.onEvent(getActivity(), "ClickLiskTag");
            }
        }, kind);

        // Only "user_hate" picks the hate background here, while TagDisplayAdapter chooses its
        // colours by testing for "user_like".
        if ("user_hate".equals(kind)) {
            background.setBackgroundResource(R.drawable.hate_tag_bg);
        } else {
            background.setBackgroundResource(R.drawable.like_tag_bg);
        }

        return view;
    }

    private void pauseAutoScroll(boolean intercepted) {
        // Cancels any queued scroll step and calls setInterceptEnabled(false) on the list.
        getHandler().removeCallbacks(scrollRunnable);
        tagRecycler.setInterceptEnabled(false);
    }

    private void startAutoScroll() {
        // Removing first keeps a single scroll chain however often this is called; the first step
        // comes one second later.
        getHandler().removeCallbacks(scrollRunnable);
        getHandler().postDelayed(scrollRunnable, 1000);
        tagRecycler.setInterceptEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setItemAnimator(new DefaultItemAnimator());


        tagRecycler.setAdapter(tagAdapter);
        tagRecycler.setHasFixedSize(true);
        LinearLayoutManager tagLayout = new LinearLayoutManager(getActivity());
        tagLayout.setOrientation(LinearLayoutManager.VERTICAL);
        tagRecycler.setLayoutManager(tagLayout);
        tagRecycler.setItemAnimator(new DefaultItemAnimator());

        // Returns false so the list still handles the touch itself; down events pause scrolling,
        // and up or cancel restart it after the delay.
        tagRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtils.info(TAG, "jdoetest: on touch %s", motionEvent.getActionMasked());
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        pauseAutoScroll(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                }

                return false;
            }
        });

        if ("user_hate".equals(kind)) {
            setTitleRes(R.string.title_hate_tag);
        } else {
            setTitleRes(R.string.title_like_tag);
        }

        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With unsaved changes a dialog asks first; either way, leaving through this path
                // reports RESULT_CANCELED.
                if (hasChanged()) {
                    MiAlertDialog.MiAlertDialogBuilder builder = new MiAlertDialog.MiAlertDialogBuilder(getActivity());
                    MiAlertDialog miAlertDialog = builder.setMessage(getString(R.string.quit_edit))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivity().setResult(Activity.RESULT_CANCELED);
                                    getActivity().finish();
                                }
                            }).create();
                    miAlertDialog.show();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }

                return false;
            }
        });

        addTextMenuByRes(0, R.string.save, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A visible progress indicator marks a save in flight, so repeated taps do not
                // send a second request.
                if (isProgressShowing()) {
                    LogUtils.verbose(TAG, "is saving !!!");
                } else {
                    showProgressRes(R.string.uploading);
                    // The listener is added before enqueueing so the result is not missed;
                    // onApiResult and onDestroy remove it.
                    AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SET_USER_INFO, TagEditFragment2.this);

                    // This local list is the current selection, and it hides the allTags field.
                    List<Tag> allTags = selectedAdapter.getTags();
                    savedTags = TagUtils.joinTagIds(allTags);

                    SetUserInfo api = new SetUserInfo(AppFacade.getInstance().getLoginUserId());

                    if ("user_hate".equals(kind)) {
                        api.setHateTags(savedTags);
                        MobclickAgent.onEvent(getActivity(), "SaveHateTag");
                    } else {
                        api.setLikeTags(savedTags);
                        MobclickAgent.onEvent(getActivity(), "SaveLikeTag");
                    }
                    AppFacade.getInstance().getApiQueue().enqueue(api);
                }
                return true;
            }
        });
        // Save starts disabled; hasChanged enables it after each change to the selection.
        setMenuEnabled(0, false);

        // When leaving is not allowed, the up arrow is hidden, the title is not clickable, and the
        // title text gets left padding in place of the arrow.
        if (!disableBack) {
            getView().findViewById(R.id.actionbar_up_btn).setVisibility(View.GONE);
            getView().findViewById(R.id.action_bar_title_area).setEnabled(false);
            getView().findViewById(R.id.actionbar_title_tv).setPadding(getResources().getDimensionPixelSize(R.dimen.padding_normal), 0, 0, 0);
        }

        refreshTags();
    }

    private void refreshTags() {
        LogUtils.debug(TAG, "refreshTags, kind %s, excludeStr %s, lastStr %s",
                kind, excludeTag, lastTag);
        // Computed before loadTags refills lastTags. The saved tags are copied into both adapters
        // only while none have been loaded yet, so a refresh from onChange keeps the user's
        // current selection. With an empty lastTag nothing is ever copied.
        boolean preselect = lastTags.isEmpty();
        loadTags();

        if (preselect) {
            for (Tag tag : lastTags) {
                selectedAdapter.addTag(tag);
                tagAdapter.addSelectedTag(tag);
            }
        }

        fillTagAdapter();
    }

    private void loadTags() {
        LogUtils.debug(TAG, "kind %s", kind);
        // Tags of this kind keep the manager's order and come first; the others are shuffled on
        // each load.
        List<Tag> kindTags = AppFacade.getInstance().getTagManager().getPopularTags(kind);
        List<Tag> anotherKind = AppFacade.getInstance().getTagManager().getOtherTags(kind);

        // Excluded tags are matched by name and removed from both lists.
        if (!TextUtils.isEmpty(excludeTag)) {
            List<Tag> excludeTags = AppFacade.getInstance().getTagManager().getTagsByIds(TagUtils.parseIds(excludeTag));
            removeExcluded(kindTags, excludeTags);
            removeExcluded(anotherKind, excludeTags);
        }

        allTags.clear();

        Collections.shuffle(anotherKind);

        allTags.addAll(kindTags);
        allTags.addAll(anotherKind);

        lastTags.clear();
        if (!TextUtils.isEmpty(lastTag)) {
            lastTags.addAll(AppFacade.getInstance().getTagManager().getTagsByIds(TagUtils.parseIds(lastTag)));
        }
    }

    /**
     * Removes in place every tag whose name equals any excluded name; both candidate lists are
     * passed through it, whatever the parameter name says.
     */
    private void removeExcluded(List<Tag> anotherKind, List<Tag> excludeTags) {
        Iterator<Tag> it = anotherKind.iterator();
        while (it.hasNext()) {
            Tag tag = it.next();
            for (Tag ex : excludeTags) {
                if (tag.getName().equals(ex.getName())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void fillTagAdapter() {
        // An empty candidate list leaves the adapter showing its previous rows.
        if (allTags.isEmpty()) {
            LogUtils.warn(TAG, "fill tags FAIL, empty");
            return;
        }

        tagAdapter.setTags(allTags);
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // Posted through the fragment handler, so the refresh runs on that handler's thread
        // wherever the change is reported from.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshTags();
            }
        });
    }

    @Override
    public void onApiResult(ApiBase originApi, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode);

        // Removed first so that the listener fires once per save.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);

        dismissProgress();

        // When handleError reports an error, the screen stays open and Save can be pressed again
        // because the progress is already dismissed; otherwise the saved ids are copied into the
        // stored user.
        if (!NetworkErrorHandler.handleError(
                getActivity(), originApi.context, errorType, errorCode,
                getString(R.string.upload_fail))) {

            User user = AppFacade.getInstance().getUserStore().getUser(AppFacade.getInstance().getLoginUserId());
            if ("user_hate".equals(kind)) {
                user.setHateTags(savedTags);
            } else {
                user.setLikeTags(savedTags);
            }

            AppFacade.getInstance().getUserStore().saveUser(user);

            // After a successful save, the create-group check count and timestamp are reset to 0
            // and a fresh check is queued.
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_COUNT, 0);
            AppFacade.getInstance().getPushConfig().set(
                    ConfigStore.ConfigKey.CREATE_GROUP_CHECK_TIMESTAMP, 0L);
            AppFacade.getInstance().getApiQueue().enqueue(new CheckShowCreateGroupTipsApi());

            // RESULT_OK tells the caller the tags were saved, while the navigation exits report
            // RESULT_CANCELED.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
