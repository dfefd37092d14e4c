/*
 * Lets the user pick up to three like or hate tags from a rotating set of ten candidate views,
 * then uploads the choice as the login user's tags. When the view is created, the candidate list
 * is built from popular tags plus shuffled other tags, minus excluded names, and tags passed in as
 * the previous selection are placed in the horizontal selected list. Tapping a candidate scales it
 * away and adds it to the adapter. When the adapter reports a removed tag, the matching candidate
 * scales back in. The change button shows the next page of candidates through a cursor that
 * persists between pages. Save enqueues a user-info request, and only a successful result writes
 * the joined tag ids to the local user store and finishes with OK, while tag-manager change events
 * rebuild everything through refreshTags.
 */
package com.calrelor.ginger.ui.tag;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.contact.SetUserInfo;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.tag.TagRepository;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives save results from the API queue and change events from the tag manager; the tag
 * listener is added in onCreate, the API listener is added on each save, and both are removed in
 * onDestroy.
 */
public class TagEditFragment extends ActionBarFragment implements ApiListener, TagRepository.RedPointListener {
    
    /**
     * Timing constants in milliseconds for the scale animations; in-animations stagger by 50 ms
     * per view index after a 100 ms base, and out-animations stagger by 10 ms.
     */
    private static final int TAG_ANIM_DURATION = 300;
    private static final int TAG_ANIM_BASE_DELAY = 100;
    private static final int TAG_STAGGER_DELAY = 50;
    private static final int SLIDE_OUT_DURATION = 200;
    private static final int BASE_DELAY = 0;
    private static final int OUT_STAGGER_DELAY = 10;
    
    /**
     * Upper bound on adapter items; at this count tagClickListener refuses further picks and shows
     * a tip instead.
     */
    private static final int MAX_SELECTED_TAGS = 3;
    
    private TagAdapter tagAdapter;
    
    private Uri avatarUri;
    private String kind;
    private String lastTag;
    private String excludeTag;
    private boolean disableBack;
    /**
     * Joined ids sent in the last save request, kept so onApiResult can write the same string to
     * the local user once the request succeeds.
     */
    private String savedTags;
    
    private View tagBackground;
    private TextView tipsView;
    private SimpleDraweeView avatarView;
    private RecyclerView selectedRecycler;
    private View changeButton;
    
    /**
     * Tags parsed from the last-tag extra; initCustomActionBar compares the adapter against this
     * baseline to decide whether anything changed.
     */
    private List<Tag> selectedTags = new LinkedList<>();
    /**
     * The ten candidate views in layout order; a view's index sets its animation stagger, and each
     * view carries its Tag under R.id.tag_data and its animator listener under R.id.tag_animator.
     */
    private List<TextView> tagViews = new LinkedList<>();
    /**
     * Five backgrounds, reshuffled on every fill and handed to the filled views cyclically.
     */
    private List<Integer> tagBackgroundResIds = new LinkedList<>();
    
    /**
     * Round-robin cursor into candidateTags that survives between fills, so each change press
     * continues where the last page stopped instead of restarting at the first tag.
     */
    private int nextCandidateIndex = 0;
    private List<Tag> candidateTags = new LinkedList<>();

    private LinearLayoutManager layoutManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uri.parse throws on a null avatar string, so any failure reading the extras finishes the
        // activity and returns before the tag listener is registered.
        try {
            avatarUri = Uri.parse(getActivity().getIntent().getStringExtra(IntentExtras.EXTRA_AVATAR_URI));
            kind = getActivity().getIntent().getStringExtra(IntentExtras.EXTRA_KIND);
            if (TextUtils.isEmpty(kind)) {
                // A missing kind falls back to the like list; every later branch treats anything
                // other than user_hate as like.
                kind = "user_like";
            }
            lastTag = getActivity().getIntent().getStringExtra(IntentExtras.EXTRA_LAST_TAG);
            excludeTag = getActivity().getIntent().getStringExtra(IntentExtras.EXTRA_EXCLUDE_TAG);
            // Defaults to true; when false, the back key is swallowed in handleKeyDown, the title
            // area ignores clicks and the up button is hidden.
            disableBack = getActivity().getIntent().getBooleanExtra(IntentExtras.EXTRA_DISABLE_BACK, true);
        } catch (Exception e) {
            LogUtils.error(logTag, "parse avatar uri string fail, %s", e.getMessage());
            getActivity().finish();
            return;
        }
        
        tagBackgroundResIds.add(R.drawable.tag_item_1_bg);
        tagBackgroundResIds.add(R.drawable.tag_item_2_bg);
        tagBackgroundResIds.add(R.drawable.tag_item_3_bg);
        tagBackgroundResIds.add(R.drawable.tag_item_4_bg);
        tagBackgroundResIds.add(R.drawable.tag_item_5_bg);
        
        // listen for tag changes
        AppFacade.getInstance().getTagManager().addListener(this);
    }
    
    /**
     * The title and button setters below write straight into the custom action bar views in this
     * fragment's layout, so they need getView() to be non-null and can only run after the content
     * view exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView)(getView().findViewById(R.id.actionbar_title_tv))).setText(title);
    }

    @Override
    public void setTitleRes(int resId) {
        ((TextView)(getView().findViewById(R.id.actionbar_title_tv))).setText(resId);
    }
    
    @Override
    public void setNavigationListener(final MenuItem.OnMenuItemClickListener listener) {
        // The MenuItem passed to the listener is always null here, and the callback only runs when
        // disableBack is true.
        getView().findViewById(R.id.action_bar_title_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener && disableBack) {
                    listener.onMenuItemClick(null);
                }
            }
        });
    }
    
    /**
     * itemId and style are not used; there is a single text button, and each call replaces its
     * label and click listener.
     */
    @Override
    public void addTextMenuWithStyle(int itemId, String title, final MenuItem.OnMenuItemClickListener listener, int style) {
        ((TextView)(getView().findViewById(R.id.actionbar_btn_tv))).setText(title);
        getView().findViewById(R.id.actionbar_btn_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (null != listener) {
                    listener.onMenuItemClick(null);
                }
            }
        });
    }
    
    @Override
    public void setMenuEnabled(int itemId, boolean enabled) {
        // itemId is ignored, so every call toggles the one save button.
        getView().findViewById(R.id.actionbar_btn_tv).setEnabled(enabled);
    }
    
    @Override
    public void onDestroy() {
        // unregister listeners
        AppFacade.getInstance().getTagManager().removeListener(this);
        // Also drops the save-result listener in case the fragment goes away while a save is still
        // pending, so the queue no longer calls back into this fragment.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, this);
        super.onDestroy();
    }
    
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so with the extra set to false the user cannot
        // leave this screen through the back key.
        if (KeyEvent.KEYCODE_BACK == keyCode && !disableBack) {
            // DO NOTHING
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * check the custome tags state, changed or not
     * 
     * @return true if change
     */
    private boolean initCustomActionBar() {
        LogUtils.info(logTag, "has something changed, lastSize %d, selectedSize %d", selectedTags.size(), tagAdapter.getItemCount());
        // An empty adapter counts as unchanged, so the save button stays disabled and cancel skips
        // the confirmation even when every baseline tag was removed.
        if (tagAdapter.getItemCount() <= 0) {
            // not changed when the selected size <= 0
            return false;
        }

        // Different sizes mean a change; with equal sizes, every baseline tag must still be in the
        // adapter, e.g. baseline {A, B} against adapter {A, C} returns true when the loop reaches
        // B.
        if (selectedTags.size() != tagAdapter.getItemCount()) {
            return true;
        }
        
        if (!selectedTags.isEmpty()) {
            for (Tag tag : selectedTags) {
                if (!tagAdapter.containsTag(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.old_tag_ui, container, false);
        tagBackground = rootView.findViewById(R.id.tag_bg);
        tipsView = (TextView)rootView.findViewById(R.id.tips_tv);
        selectedRecycler = (RecyclerView)rootView.findViewById(R.id.selected_recyclerview);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar_iv);

        changeButton = rootView.findViewById(R.id.changed_btn);
        changeButton.setOnClickListener(changeClickListener);
        
        // The order of these ten views is the order in which candidates are filled and the index
        // used for the animation stagger.
        tagViews.add((TextView)rootView.findViewById(R.id.tag1));
        tagViews.add((TextView)rootView.findViewById(R.id.tag2));
        tagViews.add((TextView)rootView.findViewById(R.id.tag3));
        tagViews.add((TextView)rootView.findViewById(R.id.tag4));
        tagViews.add((TextView)rootView.findViewById(R.id.tag5));
        tagViews.add((TextView)rootView.findViewById(R.id.tag6));
        tagViews.add((TextView)rootView.findViewById(R.id.tag7));
        tagViews.add((TextView)rootView.findViewById(R.id.tag8));
        tagViews.add((TextView)rootView.findViewById(R.id.tag9));
        tagViews.add((TextView)rootView.findViewById(R.id.tag10));
        
        for (TextView tagView : tagViews) {
            tagView.setOnClickListener(tagClickListener);
        }
        
        tagAdapter = new TagAdapter(new TagAdapter.OnTagRemovedListener() {
            @Override
            public void onTagRemoved(Tag removedTag) {
                // Finds the candidate view whose stored tag has the removed id and scales it back
                // in; if no view holds that tag, nothing reappears.
                for (TextView tagView : tagViews) {
                    Tag viewTag = (Tag)tagView.getTag(R.id.tag_data);
                    if (viewTag != null && viewTag.getTagId() == removedTag.getTagId()) {
                        animateTagIn(tagView, 0);
                        break;
                    }
                }
                // The minimum tip appears only once the selection is empty.
                if (tagAdapter.getItemCount() > 0) {
                    tipsView.setText("");
                } else {
                    tipsView.setText(R.string.tag_min_tips);
                }
                // Recomputed after each removal so the save button reflects the new adapter
                // contents.
                setMenuEnabled(0, initCustomActionBar());
            }
        }, kind);
        
        if ("user_hate".equals(kind)) {
            tagBackground.setBackgroundResource(R.drawable.hate_tag_bg);
        } else {
            tagBackground.setBackgroundResource(R.drawable.like_tag_bg);
        }
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set avatar image
        avatarView.setImageURI(avatarUri);
        
        // setup recyclerview
        selectedRecycler.setAdapter(tagAdapter);
        selectedRecycler.setHasFixedSize(true);
        // Selected tags scroll in a single horizontal row.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setItemAnimator(new DefaultItemAnimator());
        
        // set action bar title
        if ("user_hate".equals(kind)) {
            setTitleRes(R.string.hate);
        } else {
            setTitleRes(R.string.like);
        }
        
        setTitleRes(R.string.cancel);
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem) {
                // Unsaved differences ask for confirmation first; either way the activity ends
                // with RESULT_CANCELED.
                if (initCustomActionBar()) {
                    // exist not saved changed, confirm quit without save ?
                    new MiAlertDialog.MiAlertDialogBuilder(getActivity())
                            .setMessage(getString(R.string.quit_edit))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().setResult(Activity.RESULT_CANCELED);
                                    getActivity().finish();
                                }
                            }).create().show();
                } else {
                    // no changes, finish
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                return false;
            }
        });
        
        // set save button listener
        addTextMenuByRes(0,
                R.string.save,
                new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem) {
                // While the upload dialog is showing, further taps are ignored, so only one save
                // request is sent at a time.
                if (isProgressShowing()) {
                    LogUtils.verbose(logTag, "is saving !!!");
                    return true;
                }
                
                showProgressRes(R.string.uploading);
                // sync tags
                AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SET_USER_INFO, TagEditFragment.this);
                List<Tag> tags = tagAdapter.getTags();
                // Kept in savedTags because the same value is written to the local user after
                // success.
                savedTags = TagUtils.joinTagIds(tags);
                SetUserInfo setUserInfo = new SetUserInfo(AppFacade.getInstance().getLoginUserId());
                if ("user_hate".equals(kind)) {
                    setUserInfo.setHateTags(savedTags);
                } else {
                    setUserInfo.setLikeTags(savedTags);
                }
                AppFacade.getInstance().getApiQueue().enqueue(setUserInfo);
                return true;
            }
        });
        // Save starts disabled and is enabled only by the add and remove handlers once
        // initCustomActionBar reports a difference.
        setMenuEnabled(0, false);
        
        // In this mode the up button is hidden, the title area is disabled, the title becomes a
        // like or hate heading and the title text gets left padding.
        if (!disableBack) {
            getView().findViewById(R.id.actionbar_up_btn).setVisibility(View.GONE);
            getView().findViewById(R.id.action_bar_title_area).setEnabled(false);
            if ("user_hate".equals(kind)) {
                setTitleRes(R.string.title_hate_tag);
            } else {
                setTitleRes(R.string.title_like_tag);
            }
            getView().findViewById(R.id.actionbar_title_tv).setPadding(getResources().getDimensionPixelSize(R.dimen.padding_normal), 0, 0, 0);
        }
        
        // do refresh tags
        refreshTags();
    }

    /**
     * Rebuilds the candidate list, puts the baseline tags into the adapter, fills the ten views
     * and animates them; it also runs for every tag-manager change.
     */
    private void refreshTags() {
        LogUtils.debug(logTag, "refreshTags, kind %s, excludeStr %s, lastStr %s",
                kind, excludeTag, lastTag);
        loadTagLists();
        
        for (Tag tag : selectedTags) {
            tagAdapter.addTag(tag);
        }
        fillTagViews();
        animateTagsIn();
    }
    
    /**
     * Popular tags keep their order and always come first; only the other tags are shuffled, so
     * each load varies just the tail of the candidate list.
     */
    private void loadTagLists() {
        LogUtils.debug(logTag, "kind %s", kind);
        List<Tag> systemTags = AppFacade.getInstance().getTagManager().getPopularTags(kind);
        // these are shuffled below
        List<Tag> userTags = AppFacade.getInstance().getTagManager().getOtherTags(kind);
        
        // Exclusion matches by name, not id, and is applied to both lists before they are merged.
        if (!TextUtils.isEmpty(excludeTag)) {
            // drop the tags listed in excludeTag
            List<Tag> excludedTags = AppFacade.getInstance().getTagManager().getTagsByIds(TagUtils.parseIds(excludeTag));
            excludeTags(systemTags, excludedTags);
            excludeTags(userTags, excludedTags);
        }
        
        // Cleared so a reload replaces the candidates instead of appending; nextCandidateIndex is
        // not reset here and is wrapped by fillTagViews.
        candidateTags.clear();
        Collections.shuffle(userTags);
        candidateTags.addAll(systemTags);
        candidateTags.addAll(userTags);
        
        // selected last tags info
        if (!TextUtils.isEmpty(lastTag)) {
            // The last-tag ids are resolved through the tag manager and appended to selectedTags,
            // which refreshTags then adds to the adapter.
            selectedTags.addAll(AppFacade.getInstance().getTagManager()
                    .getTagsByIds(TagUtils.parseIds(lastTag)));
        }
    }
    
    /**
     * Removes in place through the iterator, which avoids ConcurrentModificationException while
     * scanning; each source tag is compared by name against every excluded tag and dropped at the
     * first match.
     */
    private void excludeTags(List<Tag> sources, List<Tag> excludeTags) {
        Iterator<Tag> iterator = sources.iterator();
        while (iterator.hasNext()) {
            Tag tag = iterator.next();
            for (Tag excludeTag : excludeTags) {
                if (tag.getName().equals(excludeTag.getName())) {
                    // remove exclude tag
                    iterator.remove();
                    break;
                }
            }
        }
        
    }

    private void fillTagViews() {
        // With no candidates the views are left untouched and keep their previous text and stored
        // tags.
        if (candidateTags.isEmpty()) {
            LogUtils.warn(logTag, "fill tags FAIL, empty");
            return;
        }
        
        // random view background
        Collections.shuffle(tagBackgroundResIds);
        int index = 0;
        
        boolean noMoreTag = false;
        for (TextView tagView : tagViews) {
            if (noMoreTag) {
                // no more tags
                tagView.setText("");
                continue;
            }
            
            // Wrapping here keeps the cursor valid if the candidate list shrank since the last
            // fill.
            nextCandidateIndex %= candidateTags.size();
            int baseIndex = nextCandidateIndex;
            Tag tag = null;
            // Scans forward from the cursor and skips tags already in the adapter; getting back to
            // baseIndex means every candidate was checked, so this view and all later ones are
            // blanked. Example: with 12 candidates, none selected, and the cursor at 10, the views
            // get tags 10, 11, then 0 to 7, and the cursor is left at 8.
            while (true) {
                // next candidate tag
                tag = candidateTags.get(nextCandidateIndex);
                // move index
                nextCandidateIndex++;
                nextCandidateIndex %= candidateTags.size();
                
                // Only adapter tags are skipped, not tags placed earlier in this pass, so with
                // fewer unselected candidates than views the cursor wraps and one tag can fill a
                // second view.
                if (!tagAdapter.containsTag(tag)) {
                    // tag is good
                    break;
                }
                
                if (baseIndex == nextCandidateIndex) {
                    // no more tags found
                    noMoreTag = true;
                    break;
                }
            }
            if (noMoreTag) {
                // no more tags
                tagView.setText("");
                continue;
            }
            
            // The tag stored under R.id.tag_data is what tagClickListener adds and what
            // onTagRemoved matches by id.
            tagView.setTag(R.id.tag_data, tag);
            tagView.setText(tag.getName());
            
            // set background safe
            tagView.setBackgroundResource(
                    tagBackgroundResIds.get(index));
            index = (index + 1) % tagBackgroundResIds.size();
        }
    }

    @Override
    public void onChange(TagRepository.ChangeEvent2 changeEvent) {
        // Posted to the fragment's handler so the view rebuild runs on the handler's thread rather
        // than on the notifying one.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                refreshTags();
            }
        });
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode);
        
        // Unregistered first because a fresh listener is added on every save, so each registration
        // handles exactly one result.
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_USER_INFO, TagEditFragment.this);
        dismissProgress();
        // A false return from handleError is taken as success; on a true return the screen stays
        // open and save can be pressed again.
        if (!NetworkErrorHandler.handleError(getActivity(), apiBase.context, errorType, errorCode, getString(R.string.upload_fail))) {
            // update user info and set result state
            // do normal data update
            User user = AppFacade.getInstance().getUserStore().getUser(
                    AppFacade.getInstance().getLoginUserId());
            // save tags to store
            if ("user_hate".equals(kind)) {
                // Stores exactly the string that was uploaded, taken from savedTags rather than
                // the adapter's current contents.
                user.setHateTags(savedTags);
            } else {
                user.setLikeTags(savedTags);
            }
            AppFacade.getInstance().getUserStore().saveUser(user);
            
            // finish activity
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * One ClickableAnimatorListener is created lazily per view and cached under R.id.tag_animator,
     * so later animations of that view reuse it.
     */
    private void animateTagIn(final View view, final int index) {
        if (null == view.getTag(R.id.tag_animator)
                || !(view.getTag(R.id.tag_animator) instanceof ClickableAnimatorListener)) {
            ClickableAnimatorListener listener = new ClickableAnimatorListener();
            listener.view = view;
            view.setTag(R.id.tag_animator, listener);
        }
        
        view.setClickable(false);
        // Cancelling first stops any running animation so the reset to scale 0 starts from a known
        // state.
        view.animate().cancel();
        view.setScaleX(0f);
        view.setScaleY(0f);
        // Delay is 100 + index × 50 ms, e.g. index 9 starts at 550 ms and, after 300 ms with
        // overshoot, settles at 850 ms.
        view.animate().scaleX(1f).scaleY(1f)
        .setDuration(TAG_ANIM_DURATION)
        .setStartDelay(BASE_DELAY + TAG_ANIM_BASE_DELAY + index * TAG_STAGGER_DELAY)
        .setInterpolator(new OvershootInterpolator())
        .setListener((ClickableAnimatorListener)view.getTag(R.id.tag_animator));
    }
    
    private long animateTagsIn() {
        for (int index = 0; index < tagViews.size(); index++) {
            TextView tagView = tagViews.get(index);
            // Views left blank by fillTagViews are scaled out instead of in, which hides the
            // unused slots.
            if (TextUtils.isEmpty(tagView.getText())) {
                // no text, hide it
                animateTagOut(tagView, 0);
                
            } else {
                // show tag view
                animateTagIn(tagView, index);
            }
        }
        
        // Wait before the change button is re-enabled: 0 + 100 + 300 + 10 × 50 = 900 ms for ten
        // views, just past the last view's 850 ms end.
        return BASE_DELAY + TAG_ANIM_BASE_DELAY + TAG_ANIM_DURATION + tagViews.size() * TAG_STAGGER_DELAY;
    }

    private void animateTagOut(final View view, final int index) {
        if (null == view.getTag(R.id.tag_animator)
                || !(view.getTag(R.id.tag_animator) instanceof ClickableAnimatorListener)) {
            ClickableAnimatorListener listener = new ClickableAnimatorListener();
            listener.view = view;
            view.setTag(R.id.tag_animator, listener);
        }
        
        view.setClickable(false);
        view.animate().cancel();
        // Scales from the current size down to 0 with no reset, leaving the view invisible until
        // animateTagIn resets and grows it.
        view.animate().scaleX(0f).scaleY(0f)
        .setDuration(SLIDE_OUT_DURATION)
        .setStartDelay(BASE_DELAY + index * OUT_STAGGER_DELAY)
        .setInterpolator(new DecelerateInterpolator())
        .setListener((ClickableAnimatorListener)view.getTag(R.id.tag_animator));
    }
    
    private long animateTagsOut() {
        for (int index = 0; index < tagViews.size(); index ++) {
            animateTagOut(tagViews.get(index), index);
        }
        
        // With ten views this is 200 + 10 × 10 / 2 = 250 ms, the delay changeClickListener waits
        // before refilling.
        return BASE_DELAY + SLIDE_OUT_DURATION + tagViews.size() * OUT_STAGGER_DELAY / 2;
    }
        
    /**
     * Turns a view's clickability off when its scale animation starts and back on when the
     * animation ends or is cancelled.
     */
    private static final class ClickableAnimatorListener implements Animator.AnimatorListener {
        
        /**
         * Set once by whichever animate method creates this listener, and never changed
         * afterwards.
         */
        View view;
        
        @Override
        public void onAnimationStart(Animator animation) {
            if (null != view) {
                view.setClickable(false);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != view) {
                view.setClickable(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (null != view) {
                view.setClickable(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
    
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(final View view) {
            // block clicks until the animations are done
            view.setClickable(false);
            
            // animate out all tag views
            long endDelay = animateTagsOut();
            
            // refresh tag views and animate in later
            getHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    // Refilled only after the out-animation delay so the new text is not shown on
                    // views that are still shrinking; the cursor continues from the previous page.
                    fillTagViews();
                    long endDuration = animateTagsIn();
                    
                    // enable clicks again
                    getHandler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Re-enabled after the in-animation total so another press cannot
                            // start while the views are still growing.
                            view.setClickable(true);
                        }
                    }, endDuration);
                }
            }, endDelay);
        }
    };
    
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // Checked against the adapter count before anything changes; at three tags the tap
            // only shows the max tip with the limit filled in.
            if (tagAdapter.getItemCount() >= MAX_SELECTED_TAGS) {
                // max size, show tips
                tipsView.setText(getString(R.string.tag_max_tips, MAX_SELECTED_TAGS));
                return;
            }
            
            // animate scalex and scaley
            animateTagOut(view, 0);
            // The tag comes from the view's R.id.tag_data, set in fillTagViews.
            tagAdapter.addTag((Tag)view.getTag(R.id.tag_data));
            tipsView.setText("");
            // Recomputed after the add so save becomes enabled once the selection differs from the
            // baseline.
            setMenuEnabled(0, initCustomActionBar());
        }
    };


}
