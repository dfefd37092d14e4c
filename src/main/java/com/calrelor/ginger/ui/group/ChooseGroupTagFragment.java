/*
 * Lets the user pick one tag for a new group from a set of bubble views and then sends the group
 * creation request. Candidate tags come from the tag manager, with popular tags first and the
 * other tags shuffled after them. They are spread over ten shuffled bubbles, and the change button
 * pages through them using a shared rotating offset. Tapping a bubble stores the selection and
 * enables the finish button, which reads the group details from the host activity's intent and
 * enqueues an add request on the shared API queue. The fragment listens on that queue from
 * onCreate to onDestroy; on the add result it either leaves the screen or re-enables finish for
 * another try.
 */
package com.calrelor.ginger.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.ViewAnimator;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The action bar methods below work on views inside this fragment's own layout through getView(),
 * so they only work once the view has been created.
 */
public class ChooseGroupTagFragment extends ActionBarFragment implements
        ApiListener {
    private static final String TAG = "Ginger.ChooseGroupTagFragment";
    
    /**
     * Holds the ten bubble views, filled and shuffled once in createContentView; list position j
     * receives the j-th tag of the current page in bindTagViews.
     */
    private List<TextView> tagViews = new LinkedList<TextView>();

    private TextView groupTagTextView;

    private Tag selectedTag;

    private List<Tag> tags;
    
    /**
     * Holds five bubble drawables, reshuffled on every bindTagViews and handed out in turn, so ten
     * bubbles use each background twice.
     */
    private List<Integer> bubbleBackgrounds = new LinkedList<Integer>();

    private View changedTagButton;

    /**
     * Index in tags where the next page of bubbles starts; it grows by the bubble count after each
     * bind and goes back to 0 once it reaches the tag count.
     */
    private int rotateOffset = 0;

    private OnClickListener tagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each bubble carries its Tag, set by bindTagViews, so no lookup is needed here.
            Tag tag = (Tag) v.getTag();
            selectedTag = tag;
            groupTagTextView.setText(tag.getName());
            ViewAnimator.showWithZoom(groupTagTextView);
            ViewAnimator.hideWithZoom(v);
            // Bubbles with empty text were never bound and stay hidden; every other bubble is
            // zoomed back in, so a previously chosen tag returns to the pool.
            for(TextView tagView : tagViews) {
                if(v != tagView) {
                    if(!TextUtils.isEmpty(tagView.getText()))
                        ViewAnimator.showWithZoom(tagView);
                }
            }
            // Later taps leave the button enabled and only replace selectedTag.
            setMenuEnabled(0, true);
        }

    };

    public ChooseGroupTagFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bubbleBackgrounds.add(R.drawable.bubble_1);
        bubbleBackgrounds.add(R.drawable.bubble_2);
        bubbleBackgrounds.add(R.drawable.bubble_3);
        bubbleBackgrounds.add(R.drawable.bubble_4);
        bubbleBackgrounds.add(R.drawable.bubble_5);
        // Paired with removeListener in onDestroy; every result for this API id arrives in
        // onApiResult.
        AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_SET_GROUP_INFO, this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title lives in this fragment's layout, not in a platform action bar.
        TextView textView = (TextView) getView().findViewById(R.id.actionbar_title_tv);
        textView.setText(title);
    }

    @Override
    public void setTitleRes(int resText) {
        TextView textView = (TextView) getView().findViewById(R.id.actionbar_title_tv);
        textView.setText(resText);
    }

    @Override
    public void setNavigationListener(final OnMenuItemClickListener listener) {
        // Tapping the title area calls the listener with a null MenuItem, so listeners must not
        // rely on their argument.
        View view = getView().findViewById(R.id.action_bar_title_area);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onMenuItemClick(null);
                }
            }
        });
    }

    @Override
    public void addTextMenuWithStyle(int btnId, String btnText,
            final OnMenuItemClickListener listener, int type) {
        // btnId and type are ignored; there is a single text button, whatever the caller passes.
        TextView textView = (TextView) getView().findViewById(R.id.actionbar_btn_tv);
        textView.setText(btnText);
        getView().findViewById(R.id.actionbar_btn_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onMenuItemClick(null);
                }
            }
        });
    }

    @Override
    public void setMenuEnabled(int menuId, boolean enabled) {
        // menuId is ignored; every call toggles the one text button.
        getView().findViewById(R.id.actionbar_btn_tv).setEnabled(enabled);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_tag_ui, container, false);
        tagViews.add((TextView) view.findViewById(R.id.tag1));
        tagViews.add((TextView) view.findViewById(R.id.tag2));
        tagViews.add((TextView) view.findViewById(R.id.tag3));
        tagViews.add((TextView) view.findViewById(R.id.tag4));
        tagViews.add((TextView) view.findViewById(R.id.tag5));
        tagViews.add((TextView) view.findViewById(R.id.tag6));
        tagViews.add((TextView) view.findViewById(R.id.tag7));
        tagViews.add((TextView) view.findViewById(R.id.tag8));
        tagViews.add((TextView) view.findViewById(R.id.tag9));
        tagViews.add((TextView) view.findViewById(R.id.tag10));
        // The order is shuffled once per view creation, and every later bindTagViews keeps it.
        Collections.shuffle(tagViews);

        groupTagTextView = (TextView) view.findViewById(R.id.group_tag_tv);
        changedTagButton = view.findViewById(R.id.changed_btn);
        changedTagButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bindTagViews();
            }
        });

        // Must run before bindTagViews, which reads tags.
        initCustomActionBar();

        bindTagViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs here and not in createContentView because these helpers call getView(), which
        // is only set once createContentView has returned.
        setTitleRes(R.string.create_group_tag_title);
        setNavigationListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                getActivity().finish();
                return true;
            }
        });
        addTextMenuByRes(0, R.string.finish, new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                // The progress display and disabled button last until onApiResult, which blocks a
                // second submit while a request is pending.
                showProgressRes(R.string.requesting);
                setMenuEnabled(0, false);
                String subject = getActivity().getIntent().getStringExtra(
                        "intent_group_subject");
                String icon_url = getActivity().getIntent().getStringExtra("intent_group_avatar");
                String declaration = getActivity().getIntent().getStringExtra(
                        "intent_group_declaration");

                // A missing province or city extra defaults to -1 and is sent as null; a missing
                // permission extra is sent as 0.
                long provinceId = getActivity().getIntent().getLongExtra(
                        "intent_group_prefix", -1);
                long cityId = getActivity().getIntent().getLongExtra("intent_group_suffix",
                        -1);
                int visibility = getActivity().getIntent().getIntExtra(
                        "intent_group_permission",
                        0);
                List<Long> tagIds = new ArrayList<>();
                tagIds.add(selectedTag.getTagId());
                // The "add" action makes the result take the isAdd branch in onApiResult.
                ApiSetGroup apiSetGroup = new ApiSetGroup("add", subject,
                                                         declaration, tagIds, icon_url, 
                                                         -1 == provinceId ? null : String.valueOf(provinceId),
                                                         -1 == cityId ? null : String.valueOf(cityId),
                                                         visibility);
                AppFacade.getInstance().getApiQueue().enqueue(apiSetGroup);
                MobclickAgent.onEvent(getActivity(), "CreatGroupCompliteClick");
                return true;
            }
        });
        // Stays disabled until a tag is tapped, so selectedTag is set whenever finish runs.
        setMenuEnabled(0, false);
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_SET_GROUP_INFO, this);
        super.onDestroy();
    }

    private void initCustomActionBar() {
        // Builds the candidate list: popular tags in the order given, then the other tags
        // shuffled. For example, 4 popular and 19 other tags give 23 tags, and the 4 popular ones
        // always land on the first page, in random bubbles.
        tags = new ArrayList<>();
        
        List<Tag> alarmGroups = AppFacade.getInstance().getTagManager()
                .getOtherTags("group");
        List<Tag> suggestGroups = AppFacade.getInstance().getTagManager()
                .getPopularTags("group");
        Collections.shuffle(alarmGroups);
        tags.addAll(suggestGroups);
        tags.addAll(alarmGroups);
    }

    private void bindTagViews() {
        Collections.shuffle(bubbleBackgrounds);
        // The button is null until createContentView assigns it; it is shown only when there are
        // more tags than bubbles, since only then is there another page.
        if(changedTagButton != null) {
            changedTagButton.setVisibility(tags.size() > tagViews.size() ? View.VISIBLE : View.GONE);
        }
        
        int bubbleBgIndex = 0;
        // Bubble j shows tags[(rotateOffset + j) % size], and the loop stops at whichever of the
        // two lists is shorter. With 23 tags and offset 20, the bubbles get tags 20, 21, 22 and
        // then 0 to 6. With no tags the loop never runs, so the modulo never divides by zero.
        for(int i = rotateOffset, j = 0; j < tags.size() && j < tagViews.size(); ++j, ++i, bubbleBgIndex = (bubbleBgIndex + 1) % bubbleBackgrounds.size()) {
            int index = i % tags.size();
            Tag tag = tags.get(index);
            TextView tagView = tagViews.get(j);
            tagView.setTag(tag);
            tagView.setText(tag.getName());
            tagView.setOnClickListener(tagClickListener);
            tagView.setBackgroundResource(bubbleBackgrounds.get(bubbleBgIndex));
            tagView.setVisibility(View.VISIBLE);
        }
        
        // Hides bubbles past the tag count; for example, 6 tags hide bubbles 6 to 9, and 10 or
        // more tags hide none.
        for(int i = tags.size(); i < tagViews.size(); ++i) {
            TextView tagView = tagViews.get(i);
            tagView.setVisibility(View.GONE);
            tagView.setOnClickListener(null);
        }
        
        // With 23 tags the offset goes 0, 10, 20, and then 30 is reset to 0, so the third page
        // wraps around and the fourth starts over.
        this.rotateOffset += tagViews.size();
        if(rotateOffset >= tags.size()) {
            rotateOffset = 0;
        }
    }

    @Override
    public void onApiResult(ApiBase api, int errorType, int errorCode) {
        // Every result for this listener id is cast to ApiSetGroup, and only add requests are
        // acted on.
        final ApiSetGroup apiSetGroup = (ApiSetGroup) api;
        if (apiSetGroup.isAdd()) {
            dismissProgress();
            // A false return from NetworkErrorHandler.handleError leads into the success path; a
            // true one leads to the error branch below.
            if (!NetworkErrorHandler.handleError(getActivity(), api.context,
                    errorType, errorCode, getString(R.string.request_failed))) {
                final long groupId = apiSetGroup.getGroupId();
                // A non-positive group id counts as failure even when no error was reported, so
                // the user can try again.
                if (groupId > 0) {
                    if (apiSetGroup.isNeedReview()) {
                        // A group needing review waits for the user to confirm the dialog before
                        // setting RESULT_OK, finishing and opening the home screen.
                        new MiAlertDialog.MiAlertDialogBuilder(
                                getActivity()).setMessage(getString(R.string.group_need_review))
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                LogUtils.verbose(TAG,
                                                        "call finish, set result OK !!!!!");
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                                Intent intent = new Intent(getActivity(),
                                                        HomeTabActivity.class);
                                                startActivity(intent);
                                            }
                                        }).create().show();
                    } else {
                        // Otherwise the new group's profile opens at once, with its id and a flag
                        // to jump to the welcome setup.
                        LogUtils.verbose(TAG, "call finish, set result OK !!!!!");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                        intent.putExtra("intent_group_id", groupId);
                        intent.putExtra("intent_jump_to_set_welcome", true);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(R.string.create_group_failed);
                    setMenuEnabled(0, true);
                }
            } else {
                setMenuEnabled(0, true); // 失败的话可以继续设置TA
                // Only a non-zero errorType with code 7304 leaves the screen, the same way as the
                // review path; any other error keeps the user here.
                if ((errorType != 0)
                        && errorCode == 7304) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), HomeTabActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
