/*
 * Shows the groups held by the app's group info store as a list, with each row giving a group's
 * subject and avatar, and opens the chat screen for a group when its row is tapped. The whole list
 * is read from the store when the adapter is built, and again whenever the store reports a change
 * through onChange; each read replaces the list and redraws every row. onCreateViewHolder inflates
 * a row and onBindViewHolder fills it by position, so bindGroup relies on holders made by
 * createGroupHolder. The owning screen must register the adapter with the store for changes to
 * reach it.
 */
package com.calrelor.ginger.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter implements BaseStorage.RedPointListener {

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;

        public TextView nickname;

        public View root;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            root = itemView;
        }
    }

    /**
     * Replaced as a whole on each reload, never edited in place; getItemCount calls size on it
     * with no null check, so it must hold a list from construction on.
     */
    public List<GroupInfo> groups;

    public GroupListAdapter() {
        reloadGroups();
    }

    private void reloadGroups() {
        groups = AppFacade.getInstance().getGroupInfoStore().getGroups();
        notifyDataSetChanged();
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // The event's contents are ignored, so any change to the store reloads and redraws the
        // full list.
        reloadGroups();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder)holder, position);
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        GroupInfo info  = groups.get(position);
        holder.nickname.setText(info.getSubject());
        holder.avatar.setImageURI(Uri.parse(info.getAvatar()));
        // The click listener reads the group back from the tag, so a tap opens whichever group was
        // bound to this recycled row most recently.
        holder.root.setTag(info);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInfo info = (GroupInfo)v.getTag();
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                // ChatActivity is started with the talker id and talker type under these two keys,
                // which are the same keys ConversationAdapter uses.
                intent.putExtra("chat_talker", info.getGroupId());
                // talker type 1: group
                intent.putExtra("chat_talkertype", 1);
                v.getContext().startActivity(intent);
                MobclickAgent.onEvent(v.getContext(), "GroupClick");
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params sized for the
        // RecyclerView, while leaving the RecyclerView to attach the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new GroupViewHolder(root);
    }
}
