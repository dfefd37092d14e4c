/*
 * Lists a group's members in a RecyclerView and can switch into a selection mode for picking
 * members to delete. The member list comes from the group member store filtered by member type;
 * for type 0 the owner's record is inserted first. As a RedPointListener, the adapter reloads the
 * whole list on every store change. In normal mode, tapping a row opens PersonalInfoActivity for
 * that user. In selection mode, a tap toggles that user id in selectedIds, which the owning
 * fragment reads to send deletions, and rows for the logged-in user show no marker and ignore
 * taps.
 */
package com.calrelor.ginger.ui.group;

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
import com.calrelor.ginger.model.dao.GroupMember;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberListAdapter extends RecyclerView.Adapter<GroupMemberListAdapter.GroupMemberViewHolder>
                                    implements BaseStorage.RedPointListener {
    private static final String LOG_TAG = "Ginger.GroupMemberListAdapter";
    private long groupId;
    private long ownerId;
    private long currentUserId;
    private List<GroupMember> members;
    private boolean selectionMode = false;
    /**
     * User ids picked in selection mode; cleared whenever the mode changes, and getSelectedIds
     * hands out this same set rather than a copy.
     */
    private Set<Long> selectedIds;
    /**
     * Passed to the store's getMembers; 0 also makes loadMembers prepend the owner. The list
     * fragment passes 1, the manage fragment 0.
     */
    private int memberType;
    private GroupMember ownerMember;

    public static class GroupMemberViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView avatarView;
        TextView nicknameView;
        ImageView sexView;
        ImageView deleteSelectView;
        View rootView;

        public GroupMemberViewHolder(View view){
            super(view);
            avatarView = (SimpleDraweeView)view.findViewById(R.id.avatar);
            nicknameView = (TextView)view.findViewById(R.id.nickname);
            sexView = (ImageView)view.findViewById(R.id.sex);
            deleteSelectView = (ImageView)view.findViewById(R.id.delete_select);
            rootView = view;
        }
    }

    public GroupMemberListAdapter(long groupId, long ownerId, int memberType){
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.memberType = memberType;
        // ownerMember holds the owner's member record. If the store has none, a
        // local record is built so type 0 always has an owner row.
        ownerMember = AppFacade.getInstance().getGroupMemberStore().getByGroupUser(groupId, ownerId);
        if (ownerMember == null){
            ownerMember = new GroupMember();
            ownerMember.setGroupId(groupId);
            ownerMember.setUserId(ownerId);
        }
        currentUserId = AppFacade.getInstance().getLoginUserId();

        selectedIds = new HashSet<>();
        loadMembers();
    }

    public void setSelectionMode(boolean selectionMode){
        boolean modeChanged = false;
        // Only a real change clears the selection and redraws; passing the current value keeps the
        // picked ids.
        if (this.selectionMode != selectionMode){
            modeChanged = true;
        }
        if(modeChanged){
            selectedIds.clear();
        }
        this.selectionMode = selectionMode;
        if (modeChanged) {
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode(){
        return selectionMode;
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        loadMembers();
    }

    public Set<Long> getSelectedIds(){
        return selectedIds;
    }

    private void loadMembers(){
        members = AppFacade.getInstance().getGroupMemberStore().getMembers(groupId, ownerId, memberType);
        // getAllMembers is queried only to log the group's total size next to the filtered size.
        LogUtils.debug(LOG_TAG, "memberType %d, memberListSize %d, totalSize %d", memberType, members.size(),
                AppFacade.getInstance().getGroupMemberStore().getAllMembers(groupId).size());
        if (memberType == 0){
            // Inserts into the list the store returned, which therefore has to accept add.
            members.add(0, ownerMember);
        }
        notifyDataSetChanged();
    }

    public GroupMemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_list_item,
                parent, false);
        return new GroupMemberViewHolder(view);
    }

    public void bindMemberView(GroupMemberViewHolder messageViewHolder, final int position) {
        GroupMember member = members.get(position);
        // May be null for a user not known to the contact service; the row then keeps the defaults
        // set below.
        User user = AppFacade.getInstance().getContactService().getUser(member.getUserId(), null);

        // Holders are recycled, so every view is reset first; otherwise an unknown user's row
        // would keep the previous row's avatar and name.
        messageViewHolder.sexView.setImageResource(R.drawable.male_icon);
        messageViewHolder.nicknameView.setText("");
        messageViewHolder.avatarView.setImageURI(ProtocolConstants.DEFAULT_URI);
        messageViewHolder.deleteSelectView.setVisibility(View.GONE);
        messageViewHolder.deleteSelectView.setImageResource(R.drawable.group_member_item);
        if (user != null){
            messageViewHolder.avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
            messageViewHolder.nicknameView.setText(user.getNickname());
            // A sex value of 0 shows the female icon; any other value shows the male icon.
            if (user.getSex() == 0){
                messageViewHolder.sexView.setImageResource(R.drawable.female_icon);
            }
            else{
                messageViewHolder.sexView.setImageResource(R.drawable.male_icon);
            }
        }
        // The logged-in user never gets a selection marker, matching the click handler that
        // ignores their row.
        if (selectionMode && member.getUserId() != currentUserId){
            messageViewHolder.deleteSelectView.setVisibility(View.VISIBLE);
        }
        else{
            messageViewHolder.deleteSelectView.setVisibility(View.GONE);
        }

        // The marker image follows the selection even while the marker is hidden.
        if (selectedIds.contains(member.getUserId())){
            messageViewHolder.deleteSelectView.setImageResource(R.drawable.group_member_item_selected);
        }
        else{
            messageViewHolder.deleteSelectView.setImageResource(R.drawable.group_member_item);
        }

        // The click listeners read the member from this tag at click time, so they act on whatever
        // member the recycled view holds then.
        messageViewHolder.rootView.setTag(member);
        if (selectionMode) {
            messageViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupMember member = (GroupMember) view.getTag();
                    if (member.getUserId() != currentUserId) {
                        if (selectedIds.contains(member.getUserId())) {
                            selectedIds.remove(member.getUserId());
                        } else {
                            selectedIds.add(member.getUserId());
                        }
                        // A full redraw refreshes the tapped row's marker image.
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else{
            messageViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PersonalInfoActivity.class);
                    GroupMember member = (GroupMember) view.getTag();
                    // Passes the tapped user's id and this adapter's group id under literal extra
                    // keys.
                    intent.putExtra("settings_intent_personal_info_talker", member.getUserId());
                    intent.putExtra("settings_intent_personal_info_from_group_id", groupId);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GroupMemberViewHolder holder, final int position) {
        bindMemberView(holder, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
