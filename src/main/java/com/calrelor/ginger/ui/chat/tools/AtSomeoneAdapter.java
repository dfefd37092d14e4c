/*
 * Lists the members of one group, fetched from the group member store with the logged-in user's
 * id, so the user can pick whom to mention. Each row shows the avatar, nickname and sex of the
 * member's user as returned by the contact service. Tapping a row puts that nickname in the
 * "chat_at_someone" extra, sets RESULT_OK on the activity and finishes it. As a store
 * RedPointListener, the adapter reloads the whole list on any change event.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.GroupMember;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;

import java.util.List;

public class AtSomeoneAdapter extends RecyclerView.Adapter implements BaseStorage.RedPointListener {

    private long groupId;
    private long selfUserId;
    private Activity activity;
    private List<GroupMember> members;

    public AtSomeoneAdapter(Activity activity, long groupId) {
        this.activity = activity;
        this.groupId = groupId;
        // Read once. It is passed with the group id to every store query in loadMembers.
        this.selfUserId = AppFacade.getInstance().getLoginUserId();
        loadMembers();
    }

    private void loadMembers() {
        // Replaces the list and rebinds every row. getItemCount calls size() on this list, so the
        // store query has to return a non-null list.
        members = AppFacade.getInstance().getGroupMemberStore().getMembers(groupId,
                selfUserId, 0);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindMember((AtSomeoneViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMemberViewHolder(viewGroup, viewType);
    }

    public void bindMember(AtSomeoneViewHolder holder, int itemPosition) {
        GroupMember m = members.get(itemPosition);
        User user = AppFacade.getInstance().getContactService().getUser(
                m.getUserId(), null);
        // Defaults are set first because a recycled holder still shows the previous member's
        // avatar, name and icon. The defaults stay when the member's user is not loaded.
        holder.sex.setImageResource(R.drawable.male_icon);
        holder.nickname.setText("");
        holder.avatar.setImageURI(ProtocolConstants.DEFAULT_URI);

        if (user != null) {
            holder.avatar.setImageURI(Uri.parse(user.getAvatarUrl()));
            holder.nickname.setText(user.getNickname());

            // Sex 0 shows the female icon, and every other value shows the male one.
            if (user.getSex() == 0) {
                holder.sex.setImageResource(R.drawable.female_icon);
            } else {
                holder.sex.setImageResource(R.drawable.male_icon);
            }
        }

        // The user, possibly null, is tagged on the row. The click handler reads the user bound at
        // click time, not a captured position, and ignores rows without one.
        holder.itemView.setTag(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User tagUser = (User)v.getTag();
                // the member's user may not be loaded yet
                if (tagUser == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("chat_at_someone", tagUser.getNickname());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    public AtSomeoneViewHolder createMemberViewHolder(ViewGroup parent,
            int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.at_someone_item, parent, false);
        return new AtSomeoneViewHolder(v);
    }

    public static class AtSomeoneViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public ImageView sex;

        public AtSomeoneViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView)itemView.findViewById(R.id.avatar);
            nickname = (TextView)itemView.findViewById(R.id.nickname);
            sex = (ImageView)itemView.findViewById(R.id.sex);
        }
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        loadMembers();
    }
}
