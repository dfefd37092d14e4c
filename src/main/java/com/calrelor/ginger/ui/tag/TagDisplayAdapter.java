/*
 * Lays out tags as rows of a vertical list, where each row holds either two tags side by side or
 * one tag centred, with random icons and margins that are remembered per name. setTags turns the
 * input into a flat list in which every two entries form one row, and a pair with the same name
 * means a centred row. It then repeats that list so the list scrolls a long way. getItemCount and
 * onBindViewHolder read the list two entries at a time. addSelectedTag and removeSelectedTag keep
 * a selection keyed by name; bound tags in it are hidden rather than removed, so rows keep their
 * shape.
 */
package com.calrelor.ginger.ui.tag;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Tag;
import com.calrelor.ginger.ui.base.DensityUtils;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TagDisplayAdapter extends RecyclerView.Adapter<TagDisplayAdapter.TagViewHolder> {
    private static final String TAG = "Ginger.TagDisplayAdapter";

    /**
     * Number of doubling passes in setTags, so the built row list ends up repeated 2^4 = 16 times.
     */
    private static final int REPEAT_COUNT = 4;

    // 0: like, 1: hate
    private int kind = 0;

    /**
     * Shared by the row layout, the icon choice and the margin offsets; it is seeded by the clock,
     * so layouts differ from run to run.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Flat list read as two entries per row; setTags keeps its length even, which getItemCount and
     * onBindViewHolder rely on.
     */
    private List<Tag> displayTags = new LinkedList<Tag>();
    /**
     * Selection is matched by tag name, not by object identity, in addSelectedTag,
     * removeSelectedTag and isSelected.
     */
    private List<Tag> selectedTags = new LinkedList<Tag>();

    /**
     * Per-name caches, so a tag repeated across many rows, or rebound after recycling, keeps the
     * same icon and the same margins.
     */
    private Map<String, Integer> iconByName = new HashMap<String, Integer>();
    /**
     * x holds the horizontal margin in dp and y the top margin in dp; centred tags only fill x.
     */
    private Map<String, Point> offsetByName = new HashMap<String, Point>();

    private View.OnClickListener clickListener = null;

    /**
     * Only the exact string "user_like" gives the like colours; any other value, null included,
     * gives kind 1.
     */
    public TagDisplayAdapter(View.OnClickListener clickListener, String kind) {
        this.clickListener = clickListener;

        if ("user_like".equals(kind)) {
            this.kind = 0;
        } else {
            this.kind = 1;
        }
    }

    public void setTags(List<Tag> tags) {
        // Clears the old rows first, so a null or empty list leaves an empty adapter that is still
        // notified.
        displayTags.clear();

        if (tags != null && !tags.isEmpty()) {
            // a tag added twice in a row fills a row alone, in the middle
            int duplicateIndex = tags.size() - 1;
            // count is how many single tags the current row holds: 0 at a row start, 1 after one
            // tag, and 2 when the pair is full.
            int count = 0;
            for (int i = 0; i < tags.size(); ++i) {
                Tag tag = tags.get(i);
                // The last tag is doubled into a centred row unless one tag is waiting for a
                // partner (count 1), so the flat list always ends on a complete pair.
                if (i == duplicateIndex && count != 1) {
                    displayTags.add(tag);
                    displayTags.add(tag);
                    break;
                }

                // After a full pair, the next tag becomes a centred row with chance 2/3 (r of 1 or
                // 2); otherwise it opens a new pair. Example with A, B, C, D: A and B fill a pair;
                // r = 2 gives C, C and then the last tag D, D, for three rows; r = 0 gives C, D as
                // a pair, for two rows.
                if (count == 2) {
                    int r = random.nextInt(3);
                    if (r >= 1) {
                        displayTags.add(tag);
                        displayTags.add(tag);
                        count = 0;
                    } else {
                        displayTags.add(tag);
                        count = 1;
                    }
                } else {
                    displayTags.add(tag);
                    ++count;
                }
            }

            LogUtils.info(TAG, "last list: %s", tags);
            LogUtils.info(TAG, "new  list: %s", displayTags);

            // Each pass appends the list to itself, doubling it; LinkedList.addAll copies its
            // argument to an array first, so the self-append stops. An even length stays even.
            for (int i = 0; i < REPEAT_COUNT; ++i) {
                displayTags.addAll(displayTags);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A tag whose name is already selected is ignored without a redraw; a new selection redraws
     * all rows so that every copy of the tag turns hidden.
     */
    public void addSelectedTag(Tag tag) {
        if (tag == null) {
            return;
        }

        for (Tag exist : selectedTags) {
            if (exist.getName().equals(tag.getName())) {
                return;
            }
        }

        selectedTags.add(tag);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with the same name, then redraws so the tag shows again; the
     * redraw happens even when no entry matched.
     */
    public void removeSelectedTag(Tag tag) {
        if (tag == null) {
            return;
        }

        Iterator<Tag> it = selectedTags.iterator();
        while (it.hasNext()) {
            Tag exist = it.next();
            if (exist.getName().equals(tag.getName())) {
                it.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

    private boolean isSelected(Tag tag) {
        for (Tag exist : selectedTags) {
            if (exist.getName().equals(tag.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks one of three drawables at random on the first request for a name and returns the
     * cached one afterwards, so every copy of a tag shows the same icon for the life of the
     * adapter.
     */
    private Integer getIconFor(Tag tag) {
        Integer icon = iconByName.get(tag.getName());
        if (icon == null) {
            switch (random.nextInt(3)) {
                case 0:
                    icon = R.drawable.tag_robbit;
                    break;
                case 1:
                    icon = R.drawable.tag_cat;
                    break;
                default:
                    icon = R.drawable.tag_ginger;
                    break;
            }
            iconByName.put(tag.getName(), icon);
        }
        return icon;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.tag_display_area, parent, false);

        // kind is fixed at construction, so the background colour is set once per holder here
        // instead of on every bind.
        TagViewHolder holder = new TagViewHolder(view);
        if (kind == 0) {
            holder.leftName.setBackgroundResource(R.color.tag_like_bg_color);
            holder.middleName.setBackgroundResource(R.color.tag_like_bg_color);
            holder.rightName.setBackgroundResource(R.color.tag_like_bg_color);
        } else {
            holder.leftName.setBackgroundResource(R.color.tag_hate_bg_color);
            holder.middleName.setBackgroundResource(R.color.tag_hate_bg_color);
            holder.rightName.setBackgroundResource(R.color.tag_hate_bg_color);
        }

        return holder;
    }

    /**
     * Sets the top margin in pixels from a dp value and returns the dp used. A non-zero expectedDp
     * is applied as given, while 0 draws minDp plus a random number from 0 to maxDp. Example:
     * minDp 2 and maxDp 8 give 2 to 10 dp. The cast requires the view to have margin layout
     * params.
     */
    private int applyTopMargin(View view, int minDp, int maxDp, int expectedDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int v = expectedDp;
        if (expectedDp != 0) {
            v = expectedDp;
            params.topMargin = DensityUtils.dpToPx(view.getContext(), expectedDp);
        } else {
            v = minDp + random.nextInt(maxDp + 1);
            params.topMargin = DensityUtils.dpToPx(view.getContext(), v);
        }
        return v;
    }

    /**
     * Same rule as applyTopMargin, applied to the right margin.
     */
    private int applyRightMargin(View view, int minDp, int maxDp, int expectedDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int v = expectedDp;
        if (expectedDp != 0) {
            v = expectedDp;
            params.rightMargin = DensityUtils.dpToPx(view.getContext(), expectedDp);
        } else {
            v = minDp + random.nextInt(maxDp + 1);
            params.rightMargin = DensityUtils.dpToPx(view.getContext(), v);
        }
        return v;
    }

    /**
     * Same rule as applyTopMargin, applied to the left margin.
     */
    private int applyLeftMargin(View view, int minDp, int maxDp, int expectedDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int v = expectedDp;
        if (expectedDp != 0) {
            v = expectedDp;
            params.leftMargin = DensityUtils.dpToPx(view.getContext(), expectedDp);
        } else {
            v = minDp + random.nextInt(maxDp + 1);
            params.leftMargin = DensityUtils.dpToPx(view.getContext(), v);
        }
        return v;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // Row position p reads entries 2p and 2p + 1; equal names mean a single centred tag.
        Tag tag0 = displayTags.get(position * 2);

        Tag tag1 = displayTags.get(position * 2 + 1);
        if (tag0.getName().equals(tag1.getName())) {
            // Each branch sets the visibility of all three areas because a recycled holder keeps
            // whatever its last bound row left.
            holder.leftArea.setVisibility(View.GONE);
            holder.rightArea.setVisibility(View.GONE);
            holder.middleArea.setTag(R.id.tag_data, tag0);
            holder.middleArea.setOnClickListener(clickListener);
            holder.middleName.setText(tag0.getName());
            holder.middleIcon.setImageResource(getIconFor(tag0));

            // Selected tags are hidden instead of removed so the row count stays the same; a
            // selected centred tag leaves its row empty.
            if (isSelected(tag0)) {
                holder.middleArea.setVisibility(View.GONE);
            } else {
                holder.middleArea.setVisibility(View.VISIBLE);

                // The first bind of a name draws a horizontal shift of -60 plus 0 to 60 dp and
                // stores it. Later binds reapply the stored value, because a recycled holder still
                // carries the margin of its previous tag.
                Point offset = offsetByName.get(tag0.getName());
                if (offset == null) {
                    offset = new Point();
                    offset.x = applyLeftMargin(holder.middleArea, -60, 60, 0);
                    offsetByName.put(tag0.getName(), offset);
                } else {
                    applyLeftMargin(holder.middleArea, -60, 60, offset.x);
                }
            }
        } else {
            holder.middleArea.setVisibility(View.GONE);

            holder.leftArea.setTag(R.id.tag_data, tag0);
            holder.leftArea.setOnClickListener(clickListener);
            holder.leftName.setText(tag0.getName());
            holder.leftIcon.setImageResource(getIconFor(tag0));

            if (isSelected(tag0)) {
                holder.leftArea.setVisibility(View.GONE);
            } else {
                holder.leftArea.setVisibility(View.VISIBLE);

                // Left tags get a left margin of 10 plus 0 to 20 dp and a top margin of 2 plus 0
                // to 8 dp, stored per name as in the centred case.
                Point offset = offsetByName.get(tag0.getName());
                if (offset == null) {
                    offset = new Point();
                    offset.x = applyLeftMargin(holder.leftArea, 10, 20, 0);
                    offset.y = applyTopMargin(holder.leftArea, 2, 8, 0);
                    offsetByName.put(tag0.getName(), offset);
                } else {
                    applyLeftMargin(holder.leftArea, 10, 20, offset.x);
                    applyTopMargin(holder.leftArea, 2, 8, offset.y);
                }
            }

            holder.rightArea.setTag(R.id.tag_data, tag1);
            holder.rightArea.setOnClickListener(clickListener);
            holder.rightName.setText(tag1.getName());
            holder.rightIcon.setImageResource(getIconFor(tag1));

            if (isSelected(tag1)) {
                holder.rightArea.setVisibility(View.GONE);
            } else {
                holder.rightArea.setVisibility(View.VISIBLE);

                // Right tags get a right margin of 20 plus 0 to 40 dp and a top margin of 15 plus
                // 0 to 25 dp, a larger top offset than left tags.
                Point offset = offsetByName.get(tag1.getName());
                if (offset == null) {
                    offset = new Point();
                    offset.x = applyRightMargin(holder.rightArea, 20, 40, 0);
                    offset.y = applyTopMargin(holder.rightArea, 15, 25, 0);
                    offsetByName.put(tag1.getName(), offset);
                } else {
                    applyRightMargin(holder.rightArea, 20, 40, offset.x);
                    applyTopMargin(holder.rightArea, 15, 25, offset.y);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows, not tags, by halving the even-length flat list.
        return displayTags.size() / 2;
    }


    /**
     * Holds the three slots of one row layout, each an area view with a name and an icon, looked
     * up once per inflated row.
     */
    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        public View leftArea;
        public TextView leftName;
        public ImageView leftIcon;

        public View middleArea;
        public TextView middleName;
        public ImageView middleIcon;

        public View rightArea;
        public TextView rightName;
        public ImageView rightIcon;

        public TagViewHolder(View view) {
            super(view);
            leftArea = view.findViewById(R.id.tag_left_area);
            leftName = (TextView) view.findViewById(R.id.tag_name_left_tv);
            leftIcon = (ImageView) view.findViewById(R.id.tag_icon_left_iv);

            middleArea = view.findViewById(R.id.tag_middle_area);
            middleName = (TextView) view.findViewById(R.id.tag_name_middle_tv);
            middleIcon = (ImageView) view.findViewById(R.id.tag_icon_middle_iv);

            rightArea = view.findViewById(R.id.tag_right_area);
            rightName = (TextView) view.findViewById(R.id.tag_name_right_tv);
            rightIcon = (ImageView) view.findViewById(R.id.tag_icon_right_iv);
        }
    }
}
