/*
 * Renders a compatibility summary between the current user and another user, and picks one of
 * three match levels that also selects the mask drawn over the match avatar. Callers pass the two
 * users with setUsers, then call show, which makes the view visible and runs updateMatchResult
 * followed by refreshSameGroups. Zodiac compatibility comes from two fixed sign tables built in
 * every constructor. Tag overlap comes from comparing the names of each user's like and hate tags.
 * Shared groups are found by matching the ids supplied through setOtherGroupIds against the group
 * list read when the view is constructed.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.util.DateTimeUtils;
import com.calrelor.ginger.util.DateTimeUtils.ZodiacSign;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PersonalMatchResultView extends RelativeLayout {

    private final String logTag = "Ginger." + getClass().getSimpleName();

    private User                        meUser;
    private User                        otherUser;
    /**
     * Filled in onFinishInflate in layout order, giving three like slots and three hate slots;
     * shared tag names beyond the third are not shown.
     */
    private List<TextView>              likeTagViews = new LinkedList<TextView>();
    private List<TextView>              hateTagViews = new LinkedList<TextView>();
    /**
     * Parallel lists: index i of the avatar list and index i of the name list belong to the same
     * slot, and each avatar's parent is shown or hidden as the whole slot.
     */
    private List<SimpleDraweeView>      sameGroupAvatarViews = new LinkedList<>();
    private List<TextView>              sameGroupNameViews = new LinkedList<>();
    /**
     * A snapshot of the group store taken in the constructor, so refreshSameGroups never sees
     * groups added to the store later.
     */
    private List<GroupInfo>             sameGroupInfos;
    /**
     * An owned copy of the ids passed to setOtherGroupIds, so later changes to the caller's list
     * do not affect it.
     */
    private List<Long>                  otherGroupIds = new LinkedList<Long>();
    /**
     * Each sign maps to one sign counted as compatible. The table is not symmetric, so
     * updateMatchResult looks it up in both directions.
     */
    private HashMap<ZodiacSign, ZodiacSign> likeZodiacMap = new HashMap<ZodiacSign, ZodiacSign>();
    /**
     * Each sign maps to one sign counted as a clash, and is looked up both ways like the
     * compatible table.
     */
    private HashMap<ZodiacSign, ZodiacSign> hateZodiacMap = new HashMap<ZodiacSign, ZodiacSign>();

    private ImageView matchAvatarIv;
    private ImageView sameGroupIv;
    private View likeArea;
    private View hateArea;
    private View matchArea;
    private View unmatchTagArea;
    private TextView constellationTv;
    private TextView leftTagTitleTv;
    private TextView leftTagTv;
    private TextView rightTagTitleTv;
    private TextView rightTagTv;

    /**
     * Every constructor fills both sign tables with the same twelve entries and then loads the
     * group snapshot. A view built from code and one built from a layout therefore start with
     * identical tables, and a change to a table has to be made in all three constructors.
     */
    public PersonalMatchResultView(Context context) {
        super(context);
        likeZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Libra);
        likeZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Virgo);
        likeZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Scorpio);
        likeZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Sagittarius);
        likeZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Capricorn);
        likeZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Aquarius);
        likeZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Pisces);
        likeZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Aries);
        likeZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Taurus);
        likeZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Gemini);
        likeZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Cancer);
        likeZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Leo);

        hateZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Cancer);
        hateZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Gemini);
        hateZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Leo);
        hateZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Virgo);
        hateZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Libra);
        hateZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Scorpio);
        hateZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Sagittarius);
        hateZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Capricorn);
        hateZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Aquarius);
        hateZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Pisces);
        hateZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Aries);
        hateZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Taurus);
        loadSameGroups();
    }

    public PersonalMatchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        likeZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Libra);
        likeZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Virgo);
        likeZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Scorpio);
        likeZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Sagittarius);
        likeZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Capricorn);
        likeZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Aquarius);
        likeZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Pisces);
        likeZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Aries);
        likeZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Taurus);
        likeZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Gemini);
        likeZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Cancer);
        likeZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Leo);

        hateZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Cancer);
        hateZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Gemini);
        hateZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Leo);
        hateZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Virgo);
        hateZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Libra);
        hateZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Scorpio);
        hateZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Sagittarius);
        hateZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Capricorn);
        hateZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Aquarius);
        hateZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Pisces);
        hateZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Aries);
        hateZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Taurus);
        loadSameGroups();
    }

    public PersonalMatchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        likeZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Libra);
        likeZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Virgo);
        likeZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Scorpio);
        likeZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Sagittarius);
        likeZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Capricorn);
        likeZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Aquarius);
        likeZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Pisces);
        likeZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Aries);
        likeZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Taurus);
        likeZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Gemini);
        likeZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Cancer);
        likeZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Leo);

        hateZodiacMap.put(ZodiacSign.Aquarius,    ZodiacSign.Cancer);
        hateZodiacMap.put(ZodiacSign.Capricorn,   ZodiacSign.Gemini);
        hateZodiacMap.put(ZodiacSign.Pisces,      ZodiacSign.Leo);
        hateZodiacMap.put(ZodiacSign.Aries,       ZodiacSign.Virgo);
        hateZodiacMap.put(ZodiacSign.Taurus,      ZodiacSign.Libra);
        hateZodiacMap.put(ZodiacSign.Gemini,      ZodiacSign.Scorpio);
        hateZodiacMap.put(ZodiacSign.Cancer,      ZodiacSign.Sagittarius);
        hateZodiacMap.put(ZodiacSign.Leo,         ZodiacSign.Capricorn);
        hateZodiacMap.put(ZodiacSign.Virgo,       ZodiacSign.Aquarius);
        hateZodiacMap.put(ZodiacSign.Libra,       ZodiacSign.Pisces);
        hateZodiacMap.put(ZodiacSign.Scorpio,	  ZodiacSign.Aries);
        hateZodiacMap.put(ZodiacSign.Sagittarius, ZodiacSign.Taurus);
        loadSameGroups();
    }

    /**
     * A null result here would make refreshSameGroups throw as soon as otherGroupIds is non-empty,
     * since it iterates this list directly.
     */
    private void loadSameGroups() {
        sameGroupInfos = AppFacade.getInstance().getGroupInfoStore().getGroups();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        matchAvatarIv = (ImageView) findViewById(R.id.info_avatar_match_iv);
        likeTagViews.add((TextView)findViewById(R.id.both_like_tag_1));
        likeTagViews.add((TextView)findViewById(R.id.both_like_tag_2));
        likeTagViews.add((TextView)findViewById(R.id.both_like_tag_3));
        hateTagViews.add((TextView)findViewById(R.id.both_hate_tag_1));
        hateTagViews.add((TextView)findViewById(R.id.both_hate_tag_2));
        hateTagViews.add((TextView)findViewById(R.id.both_hate_tag_3));
        sameGroupIv = (ImageView) findViewById(R.id.same_group_iv);
        sameGroupAvatarViews.add((SimpleDraweeView)findViewById(R.id.same_group_1_iv));
        sameGroupNameViews.add((TextView)findViewById(R.id.same_group_1_tv));
        sameGroupAvatarViews.add((SimpleDraweeView)findViewById(R.id.same_group_2_iv));
        sameGroupNameViews.add((TextView)findViewById(R.id.same_group_2_tv));
        sameGroupAvatarViews.add((SimpleDraweeView)findViewById(R.id.same_group_3_iv));
        sameGroupNameViews.add((TextView)findViewById(R.id.same_group_3_tv));
        likeArea = findViewById(R.id.like_area);
        hateArea = findViewById(R.id.hate_area);
        matchArea = findViewById(R.id.match_area);
        unmatchTagArea = findViewById(R.id.unmatch_tag_area);
        constellationTv = (TextView) findViewById(R.id.constellation_area);
        leftTagTitleTv = (TextView) findViewById(R.id.left_tag_tv);
        leftTagTv = (TextView) findViewById(R.id.left_tag);
        rightTagTitleTv = (TextView) findViewById(R.id.right_tag_tv);
        rightTagTv = (TextView) findViewById(R.id.right_tag);


        // The empty click listener makes the view clickable, so taps on the result layer are
        // consumed instead of reaching views underneath.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For prevent a layer touch
            }
        });
    }

    /**
     * This only stores the references; nothing is redrawn until show or updateMatchResult runs.
     * Both users then need non-null birth and sex values, because these are unboxed directly.
     */
    public void setUsers(User me, User other) {
        meUser = me;
        otherUser = other;
    }
    
    /**
     * updateMatchResult reads meUser and otherUser, so setUsers has to be called before this.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
        updateMatchResult();
        refreshSameGroups();
    }

    /**
     * Null clears the ids. If the view is already visible, the slots are rebuilt at once;
     * otherwise the next show call picks the ids up, so the ids may arrive before or after show.
     */
    public void setOtherGroupIds(List<Long> groupIds) {
        otherGroupIds.clear();
        if (groupIds != null) {
            otherGroupIds.addAll(groupIds);
        }
        if (this.getVisibility() == View.VISIBLE) {
            refreshSameGroups();
        }
    }
    
    /**
     * Walks the other user's ids in order and, for each one found in the group snapshot, fills the
     * next free slot; ids not found use no slot. For example, with ids [5, 9, 7] and groups 5 and
     * 7 in the snapshot, slot 0 gets group 5, slot 1 gets group 7 and slot 2 is hidden. A repeated
     * id fills a slot each time it appears.
     */
    private void refreshSameGroups() {
        int i = 0;
        out:
        for (long id : otherGroupIds) {
            // Stops once all slots are used, so any further matching ids are ignored.
            if (i >= sameGroupAvatarViews.size()) {
                break out;
            }
            for (GroupInfo g : sameGroupInfos) {
                LogUtils.debug(logTag, "check %d %d", g.getGroupId(), id); 
                if(g.getGroupId().longValue() == id) {
                    SimpleDraweeView avatar = sameGroupAvatarViews.get(i);
                    TextView name  = sameGroupNameViews.get(i);
                    avatar.setImageURI(Uri.parse(g.getAvatar()));
                    name.setText(g.getSubject());
                    ((View)avatar.getParent()).setVisibility(View.VISIBLE);
                    ++i;
                    // Moves to the next id after the first group with this id, so one occurrence
                    // of an id fills at most one slot.
                    continue out;
                }
            }
        }

        // Hides every slot left unfilled, including slots shown by an earlier refresh that had
        // more matches.
        for (int j = i; j < sameGroupAvatarViews.size(); ++j) {
            ((View)sameGroupAvatarViews.get(j).getParent()).setVisibility(View.GONE);
        }
        
        // The same-group header icon is shown only when at least one slot was filled.
        sameGroupIv.setVisibility(i == 0? View.GONE : View.VISIBLE);
    }

    /**
     * Ordered from weakest to strongest match; updateMatchResult returns one of these and draws
     * the mask that goes with it.
     */
    public static enum MatchLevel {
        DISTANT, SO_SO, CLOSE;
    };
    
    /**
     * Sets the text and visibility of the zodiac line and of the shared-like, shared-hate and
     * conflict areas, then derives the level in stages where later steps overwrite earlier ones.
     * Shared tags give CLOSE when the signs match. No shared tags with a sign clash give DISTANT.
     * A sign clash plus any conflicting tag gives DISTANT. When no tag area is visible, the level
     * is reset to SO_SO.
     */
    public MatchLevel updateMatchResult() {
        MatchLevel level = MatchLevel.SO_SO;
        ZodiacSign selfZodiac = DateTimeUtils.getConstellation(getContext(), meUser.getBirth().longValue());
        ZodiacSign otherZodiac = DateTimeUtils.getConstellation(getContext(), otherUser.getBirth().longValue());

        boolean zodiacMatched = false;
        boolean zodiacClash = false;
        // Checked in both directions and before the clash test, so the compatible table takes
        // precedence. For example, with Aries and Leo the table maps Aries to Sagittarius, which
        // is not Leo, but it maps Leo to Aries, so the pair counts as matched.
        if (otherZodiac == likeZodiacMap.get(selfZodiac) || selfZodiac == likeZodiacMap.get(otherZodiac)) {
            constellationTv.setText(R.string.constellation_matched);
            constellationTv.setVisibility(View.VISIBLE);
            zodiacMatched = true;
        } else if (otherZodiac == hateZodiacMap.get(selfZodiac) || selfZodiac == hateZodiacMap.get(otherZodiac)) {
            constellationTv.setText(R.string.constellation_unmatched);
            constellationTv.setVisibility(View.VISIBLE);
            zodiacClash = true;
        } else {
            // sex: 1 = male, 0 = female
            if (meUser.getSex().intValue() == 1 && otherUser.getSex().intValue() == 1) {
                constellationTv.setText(R.string.unmatch_constellation_tips_male_male);
            } else if (meUser.getSex().intValue() == 0 && otherUser.getSex().intValue() == 0) {
                constellationTv.setText(R.string.unmatch_constellation_tips_female_female);
            } else {
                constellationTv.setText(R.string.unmatch_constellation_tips_male_female);
            }
            constellationTv.setVisibility(View.VISIBLE);
        }

        // Each user's stored like and hate tag strings are parsed to ids and resolved to Tag
        // objects through the tag manager; every comparison below uses tag names, not ids.
        List<Tag> meLikeTags = AppFacade.getInstance().getTagManager().getTagsByIds(
                TagUtils.parseIds(meUser.getLikeTags()));
        List<Tag> meHateTags = AppFacade.getInstance().getTagManager().getTagsByIds(
                TagUtils.parseIds(meUser.getHateTags()));

        List<Tag> otherLikeTags = AppFacade.getInstance().getTagManager().getTagsByIds(
                TagUtils.parseIds(otherUser.getLikeTags()));
        List<Tag> otherHateTags = AppFacade.getInstance().getTagManager().getTagsByIds(
                TagUtils.parseIds(otherUser.getHateTags()));

        // Pairwise name comparison: likeTags collects names both users like, and meLikeClashTags
        // collects names the current user likes but the other hates. A name that appears twice in
        // either list is added once per matching pair.
        List<String> likeTags = new LinkedList<String>();
        List<String> meLikeClashTags = new LinkedList<String>();
        for (Tag t : meLikeTags) {
            for (Tag o : otherLikeTags) {
                if (t.getName().equals(o.getName())) {
                    likeTags.add(t.getName());
                }
            }
            for (Tag o : otherHateTags) {
                if (t.getName().equals(o.getName())) {
                    meLikeClashTags.add(t.getName());
                }
            }
        }
        if (!likeTags.isEmpty()) {
            // Only as many names as there are slot views are shown. Leftover views become
            // INVISIBLE rather than GONE, so the row keeps its layout; with two shared likes,
            // slots 1 and 2 show them and slot 3 is invisible.
            for (int i = 0;  i < likeTags.size() && i < likeTagViews.size(); ++i) {
                TextView tag = likeTagViews.get(i);
                tag.setVisibility(View.VISIBLE);
                tag.setText(likeTags.get(i));
            }
            for (int i = likeTags.size();  i < likeTagViews.size(); ++i) {
                likeTagViews.get(i).setVisibility(View.INVISIBLE);;
            }
            // Any shared like gives CLOSE when the signs matched and SO_SO otherwise.
            likeArea.setVisibility(View.VISIBLE);
            if (zodiacMatched) {
                level = MatchLevel.CLOSE;
            } else {
                level = MatchLevel.SO_SO;
            }
        } else {
            likeArea.setVisibility(View.GONE);
        }

        // Mirrors the like pass: hateTags collects names both users hate, and meHateClashTags
        // collects names the current user hates but the other likes.
        List<String> hateTags = new LinkedList<String>();
        List<String> meHateClashTags = new LinkedList<String>();
        for (Tag t : meHateTags) {
            for (Tag o : otherHateTags) {
                if (t.getName().equals(o.getName())) {
                    hateTags.add(t.getName());
                }
            }
            for (Tag o : otherLikeTags) {
                if (t.getName().equals(o.getName())) {
                    meHateClashTags.add(t.getName());
                }
            }
        }
        if (!hateTags.isEmpty()) {
            for (int i = 0;  i < hateTags.size() && i < hateTagViews.size(); ++i) {
                TextView tag = hateTagViews.get(i);
                tag.setVisibility(View.VISIBLE);
                tag.setText(hateTags.get(i));
            }
            for (int i = hateTags.size();  i < hateTagViews.size(); ++i) {
                hateTagViews.get(i).setVisibility(View.INVISIBLE);;
            }
            hateArea.setVisibility(View.VISIBLE);
            // Uses the same rule as the like section, so having both shared likes and shared hates
            // yields the same level as having either one.
            if (zodiacMatched) {
                level = MatchLevel.CLOSE;
            } else {
                level = MatchLevel.SO_SO;
            }
        } else {
            hateArea.setVisibility(View.GONE);
        }
        
        // With no shared names, a sign clash gives DISTANT here; the steps below can still change
        // it.
        if (likeTags.isEmpty() && hateTags.isEmpty()) {
            if (zodiacClash) {
                level = MatchLevel.DISTANT;
            } else {
                level = MatchLevel.SO_SO;
            }
        }

        // Only the first conflicting name is shown. A conflict where the current user likes what
        // the other hates takes priority over the reverse.
        if (!meLikeClashTags.isEmpty()) {
            leftTagTitleTv.setText(R.string.my_like);
            leftTagTv.setText(meLikeClashTags.get(0));
            rightTagTitleTv.setText(R.string.other_hate);
            rightTagTv.setText(meLikeClashTags.get(0));
            matchArea.setVisibility(View.VISIBLE);
        } else if (!meHateClashTags.isEmpty()){
            leftTagTitleTv.setText(R.string.other_like);
            leftTagTv.setText(meHateClashTags.get(0));
            rightTagTitleTv.setText(R.string.my_hate);
            rightTagTv.setText(meHateClashTags.get(0));
            matchArea.setVisibility(View.VISIBLE);
        } else {
            matchArea.setVisibility(View.GONE);
        }

        // CLOSE is only set when the signs matched, which rules out a clash, so this step only
        // lowers SO_SO to DISTANT. For example, an Aries and Virgo clash where the current user
        // likes a tag the other hates ends as DISTANT.
        if (zodiacClash && !(meLikeClashTags.isEmpty() && meHateClashTags.isEmpty())) {
            level = MatchLevel.DISTANT;
        }
        
        // When no shared or conflicting tag is shown, the fallback area appears and the level is
        // forced to SO_SO. This replaces a DISTANT set above for a sign clash with no shared tags.
        if (likeArea.getVisibility() == View.GONE && hateArea.getVisibility() == View.GONE
                && matchArea.getVisibility() == View.GONE) {
            unmatchTagArea.setVisibility(View.VISIBLE);
            level = MatchLevel.SO_SO;
        } else {
            unmatchTagArea.setVisibility(View.GONE);
        }

        // The level picks the mask drawn over the match avatar; DISTANT is the only case left for
        // the last branch.
        if (level == MatchLevel.CLOSE) {
            matchAvatarIv.setImageResource(R.drawable.user_info_mask_close);
        } else if (level == MatchLevel.SO_SO) {
            matchAvatarIv.setImageResource(R.drawable.user_info_mask_middle);
        } else {
            matchAvatarIv.setImageResource(R.drawable.user_info_mask_faraway);
        }
        // The level is returned so callers can act on it; show discards it.
        return level;
    }
}
