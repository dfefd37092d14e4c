/*
 * Lets the user compose a group name from one tag plus typed text, then hands that name and the
 * chosen tag's id to ChooseGroupCardActivity. onCreate loads the prefix and suffix tag lists.
 * fillTagViews deals them into ten shuffled slots, using circular indices so each press of the
 * change button shows the next batch. Tapping a slot opens the check area, shows that tag beside
 * the name field and caps how much can be typed. OK composes the name with buildGroupName and
 * starts the card screen with request code 1. A RESULT_OK for that request finishes the host
 * activity, while back or a title tap first closes the check area and only then finishes.
 */
package com.calrelor.ginger.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.ui.base.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChooseGroupAttitudeFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChooseGroupAttitudeFragment";

    /**
     * Position of the next tag to deal from each list; it wraps modulo the list size and persists
     * across fillTagViews calls, so each refresh continues where the previous one stopped.
     */
    private int suffixIndex;
    private int prefixIndex;
    private View attitudeChangeButton;
    private View checkArea;
    private TextView prefixView;
    private TextView suffixView;
    private EditText nameEdit;

    /**
     * The ten tag slots; each fillTagViews shuffles them in place, so a slot's position in this
     * list, not in the layout, decides whether it shows a prefix or a suffix.
     */
    private List<TextView> attributeViews = new LinkedList<>();
    private List<Tag> prefixTags = new LinkedList<>();
    private List<Tag> suffixTags = new LinkedList<>();

    /**
     * Set only by buildGroupName and read by the OK handler after it, so these reflect whichever
     * tag view was visible when OK was pressed.
     */
    private Tag selectedPrefix = null;
    private Tag selectedSuffix = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced with ArrayList because fillTagViews reads by index with get(prefixIndex).
        prefixTags = new ArrayList<>();
        List<Tag> popuPrefixes = AppFacade.getInstance().getTagManager().getPopularTags("prefix");
        List<Tag> fixedPrefixes = AppFacade.getInstance().getTagManager().getOtherTags("prefix");
        // Only popular tags are shuffled; the other tags keep their returned order and come first,
        // so the first batch opens with them.
        Collections.shuffle(popuPrefixes);
        prefixTags.addAll(fixedPrefixes);
        prefixTags.addAll(popuPrefixes);

        suffixTags = new ArrayList<>();
        List<Tag> popuSuffixes = AppFacade.getInstance().getTagManager().getPopularTags("suffix");
        List<Tag> fixedSuffixes = AppFacade.getInstance().getTagManager().getOtherTags("suffix");
        Collections.shuffle(popuSuffixes);
        suffixTags.addAll(fixedSuffixes);
        suffixTags.addAll(popuSuffixes);

        // Both indices restart at the head, so the first fill shows the fixed tags before any
        // popular ones.
        suffixIndex = 0;
        prefixIndex = 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.choose_group_attitude_ui, container, false /* attachToRoot */);

        // Five rows of left/right slots, ten in all, so fillTagViews gives five to prefixes and
        // five to suffixes.
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_1_left));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_1_right));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_2_left));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_2_right));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_3_left));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_3_right));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_4_left));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_4_right));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_5_left));
        attributeViews.add((TextView) contentView.findViewById(R.id.group_attr_5_right));

        attitudeChangeButton = contentView.findViewById(R.id.group_attitude_change_btn);
        checkArea = contentView.findViewById(R.id.group_attitude_check_area);

        nameEdit = (EditText) contentView.findViewById(R.id.group_name_et);
        prefixView = (TextView) contentView.findViewById(R.id.group_name_prefix_tv);
        suffixView = (TextView) contentView.findViewById(R.id.group_name_suffix_tv);

        TextView title = ((TextView) contentView.findViewById(R.id.actionbar_title_tv));
        title.setText(R.string.title_select_group_attitude);

        // The title area acts as a back button with the same two-step behaviour as the back key.
        contentView.findViewById(R.id.action_bar_title_area).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initCustomActionBar();
            }
        });

        // Cancel only hides the overlay; the last tag stays stored on prefixView or suffixView
        // until another tag tap replaces it.
        contentView.findViewById(R.id.group_attitude_cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GeneralUtils.hideSoftKeyboard(getActivity());
                checkArea.setVisibility(View.GONE);
            }
        });

        contentView.findViewById(R.id.group_attitude_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the typed part is required; a tag alone with a blank or whitespace-only
                // name shows a tip instead of continuing.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show(getActivity(), getString(R.string.create_group_need_name_tips));
                }
                else {
                    // buildGroupName runs while building the intent, so selectedPrefix and
                    // selectedSuffix are refreshed before the checks below read them.
                    Intent intent = new Intent(getActivity(), ChooseGroupCardActivity.class)
                            .putExtra("intent_group_subject", buildGroupName());
                    if (selectedPrefix != null) {
                        // The card screen reads these with getLongExtra and a default of -1, so an
                        // unselected tag arrives there as -1.
                        intent.putExtra("intent_group_prefix", selectedPrefix.getTagId());
                    }
                    if (selectedSuffix != null) {
                        intent.putExtra("intent_group_suffix", selectedSuffix.getTagId());
                    }
                    // Request code 1 is matched in onActivityResult to finish this screen once the
                    // later steps succeed.
                    startActivityForResult(intent, 1);
                    MobclickAgent.onEvent(getActivity(), "InputGroupName");
                }
            }
        });

        attitudeChangeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.info(TAG, "changed attitude");
                fillTagViews();
            }
        });

        // An empty listener still makes the overlay clickable, so taps inside it are consumed
        // rather than passed to views behind it.
        checkArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The first batch is dealt before the view is returned, so slots never show their layout
        // defaults after creation.
        fillTagViews();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tip dialog is shown each time this fragment's view is created.
        MiAlertDialog.MiAlertDialogBuilder builder = new MiAlertDialog.MiAlertDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.one_group_tips_2));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        // Back is fully handled here and returns true, so super.handleKeyDown is consulted only
        // for other keys.
        case KeyEvent.KEYCODE_BACK:
            initCustomActionBar();
            ret = true;
            break;
        }

        if (!ret) {
            ret = super.handleKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Back behaves in two steps: if the check area is open it is closed, otherwise the activity
     * finishes; the keyboard is hidden either way.
     */
    private void initCustomActionBar() {
        GeneralUtils.hideSoftKeyboard(getActivity());
        if (checkArea.getVisibility() == View.VISIBLE) {
            checkArea.setVisibility(View.GONE);
        }
        else {
            getActivity().finish();
        }
    }

    /**
     * Whichever of prefixView or suffixView is visible decides the tag. After any tag tap exactly
     * one is visible, so at most one of the two selections is non-null.
     */
    private String buildGroupName() {
        selectedPrefix = null;
        if (prefixView.getVisibility() == View.VISIBLE) {
            selectedPrefix = (Tag) prefixView.getTag();
        }

        selectedSuffix = null;
        if (suffixView.getVisibility() == View.VISIBLE) {
            selectedSuffix = (Tag) suffixView.getTag();
        }

        // Parts are joined without separators; prefix "Happy", typed " Cats " and no suffix give
        // "HappyCats".
        String groupName = String.format("%s%s%s",
                selectedPrefix == null? "" : selectedPrefix.getName(),
                nameEdit.getText().toString().trim(),
                selectedSuffix == null? "" : selectedSuffix.getName());
        LogUtils.info(TAG, "create group name %s", groupName);
        return groupName;
    }

    /**
     * Cap on the tag plus typed text; a 5-character tag leaves a LengthFilter of 10 for the edit
     * field.
     */
    private static final int MAX_NAME_LENGTH = 15;

    // Long tag names are split onto two lines after the fourth character
    private String wrapName(String name) {
        // Only slot text is wrapped: "abcdefg" (7 chars) becomes "abcd\nefg", while 6 chars or
        // fewer, null or empty pass through. The Tag object keeps the original name for the name
        // field and buildGroupName.
        if (!TextUtils.isEmpty(name) && name.length() >= 7) {
            name = name.substring(0, 4) + "\n" + name.substring(4);
        }
        return name;
    }

    // The first half of the shuffled views shows prefixes, the second half suffixes
    private void fillTagViews() {
        // Reshuffling each time changes which slots hold prefixes on every press of the change
        // button.
        Collections.shuffle(attributeViews);

        int offset = 0;
        // With ten slots num is 5. offset is not reset, so the second loop continues at slot 5 and
        // fills 5 to 9 with suffixes.
        int num = attributeViews.size() / 2;
        for (; offset < num; ++offset) {
            // With an empty list the slots are skipped and keep whatever text, Tag and listener
            // they had before.
            if (prefixTags.isEmpty()) {
                continue;
            }
            TextView tv = attributeViews.get(offset);
            Tag tag = prefixTags.get(prefixIndex);
            tv.setText(wrapName(tag.getName()));
            tv.setTag(tag);
            tv.setOnClickListener(prefixClickListener);
            // With 7 prefix tags and prefixIndex 5, the slots get tags 5, 6, 0, 1, 2 and the next
            // press starts at 3. With fewer than five tags, the same tag fills more than one slot.
            prefixIndex = (prefixIndex + 1) % prefixTags.size();
            LogUtils.verbose(TAG, "fill prefix %s", tv.getText());
        }

        for (; offset < attributeViews.size(); ++offset) {
            if (suffixTags.isEmpty()) {
                continue;
            }
            TextView tv = attributeViews.get(offset);
            Tag tag = suffixTags.get(suffixIndex);
            tv.setText(wrapName(tag.getName()));
            tv.setTag(tag);
            tv.setOnClickListener(suffixClickListener);
            suffixIndex = (suffixIndex + 1) % suffixTags.size();
            LogUtils.verbose(TAG, "fill suffix %s", tv.getText());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.verbose(TAG, "on activity result, requestCode %d, resultCode %d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful card step closes this screen; any other result leaves the typed name
        // and chosen tag in place.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
            GeneralUtils.hideSoftKeyboard(getActivity());
            getActivity().finish();
        }
    }

    /**
     * Choosing a prefix hides the suffix view, so buildGroupName uses only this tag. The Tag is
     * stored on prefixView for it to read back.
     */
    private View.OnClickListener prefixClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            suffixView.setVisibility(View.GONE);
            prefixView.setVisibility(View.VISIBLE);
            checkArea.setVisibility(View.VISIBLE);

            Tag tag = (Tag) v.getTag();
            LogUtils.info(TAG, "suffix content %s size %d", tag.getName(), tag.getName().length());
            prefixView.setText(tag.getName());
            prefixView.setTag(v.getTag());
            nameEdit.requestFocus();
            // The filter is rebuilt on each tap, so switching to a longer tag tightens the limit
            // for further typing.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH - tag.getName().length())});
            GeneralUtils.toggleSoftKeyboard(getActivity());
            MobclickAgent.onEvent(getActivity(), "FixSelectedClick");
        }
    };

    /**
     * Mirror of the prefix listener: shows only the suffix view, stores the Tag there, and applies
     * the same 15-character budget.
     */
    private View.OnClickListener suffixClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            suffixView.setVisibility(View.VISIBLE);
            prefixView.setVisibility(View.GONE);
            checkArea.setVisibility(View.VISIBLE);

            Tag tag = (Tag) v.getTag();
            LogUtils.info(TAG, "suffix content %s size %d", tag.getName(), tag.getName().length());
            suffixView.setText(tag.getName());
            suffixView.setTag(tag);
            nameEdit.requestFocus();
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH - tag.getName().length())});
            GeneralUtils.toggleSoftKeyboard(getActivity());
            MobclickAgent.onEvent(getActivity(), "FixSelectedClick");
        }
    };
}
