/*
 * Shows an ordered list of tags as clickable chips in a RecyclerView, holding each tag id at most
 * once. addTag appends a tag and notifies the insertion. bindTag stores each Tag on its chip, so a
 * tap on the chip can find it, remove it from the list and report it to the listener. The chip
 * background is chosen once, from the type string given to the constructor. getTags and getTagIds
 * return fresh lists, so callers can read the contents without touching the adapter's own list.
 */
package com.calrelor.ginger.ui.tag;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.model.dao.Tag;

import java.util.LinkedList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String logTag = "Ginger." + this.getClass().getSimpleName();

    /**
     * Called after a tapped tag has been removed from the list and the removal has been notified.
     */
    public static interface OnTagRemovedListener {

        void onTagRemoved(Tag tag);
    }

    /**
     * Keeps the chip root, which carries the click listener and the bound Tag, and its label.
     */
    public static final class TagViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tagText = (TextView) itemView.findViewById(R.id.tag_tv);
        }
    }

    private OnTagRemovedListener listener;

    private List<Tag> tags;

    /**
     * 0 selects the like background and 1 the hate background; it is read only when view holders
     * are created.
     */
    private int type = 0;

    /**
     * The literal is on the left of equals, so a null type falls through to 1 like any other
     * string that is not "user_like".
     */
    public TagAdapter(OnTagRemovedListener listener, String type) {
        this.tags = new LinkedList<>();
        this.listener = listener;
        if ("user_like".equals(type)) {
            this.type = 0;
        } else {
            this.type = 1;
        }
    }

    public void addTag(Tag tag) {
        if (tag == null) {
            return;
        }
        // A tag whose id is already listed is dropped with a warning, which keeps the ids unique.
        for (Tag tmpTag : tags) {
            if (tmpTag.getTagId() == tag.getTagId()) {
                LogUtils.warn(logTag, "has insert tag, id %d, name %s", tag.getTagId(),
                        tag.getName());
                return;
            }
        }
        tags.add(tag);
        // The new tag sits at the end, so the inserted position is size minus one; the third tag
        // notifies position 2.
        notifyItemInserted(tags.size() - 1);
    }

    public List<Long> getTagIds() {
        List<Long> ids = new LinkedList<>();
        for (Tag tag : tags) {
            ids.add(tag.getTagId());
        }
        return ids;
    }

    /**
     * Changes to the returned copy never reach the adapter and so never get out of step with its
     * notifications.
     */
    public List<Tag> getTags() {
        List<Tag> bTags = new LinkedList<>();
        bTags.addAll(tags);
        return bTags;
    }

    public boolean containsTag(Tag tag) {
        if (tag == null) {
            return false;
        }
        for (Tag tmpTag : tags) {
            if (tmpTag.getTagId() == tag.getTagId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindTag(holder, position);
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.tag_selected_item, parent, false);
        TagViewHolder holder = new TagViewHolder(view);
        if (type == 0)
            holder.rootView.setBackgroundResource(R.drawable.like_tag_selector);
        else
            holder.rootView.setBackgroundResource(R.drawable.hate_tag_selector);
        // Set once per holder; the tapped Tag is read from the view each time, so the listener
        // stays correct after the holder is rebound.
        holder.rootView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, and the tag stays in the list.
                if (TagAdapter.this.listener != null) {
                    Tag tag = (Tag) v.getTag();
                    int index = -1;
                    // Scans the whole list; index ends as the last matching position, or -1 when
                    // the tag is no longer listed.
                    for (int idx = 0; idx < tags.size(); ++idx) {
                        if (tags.get(idx).getTagId() == tag.getTagId()) {
                            tags.remove(idx);
                            index = idx;
                        }
                    }
                    // Nothing is notified when the tag was not found.
                    if (index >= 0) {
                        notifyItemRemoved(index);
                    }

                    listener.onTagRemoved(tag);
                    LogUtils.verbose(logTag, "removed item, id %d, name %s, index %d",
                            tag.getTagId(), tag.getName(), index);
                }
            }
        });
        return holder;
    }

    public void bindTag(TagViewHolder holder, int position) {
        Tag tag = tags.get(position);
        // Stores the Tag on the root view for the click listener to read.
        holder.rootView.setTag(tag);
        holder.tagText.setText(tag.getName());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

}
