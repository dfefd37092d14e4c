/*
 * Lists friend requests from the verify-friend store. Each row shows the requester's avatar,
 * nickname with a sex icon and request words, plus either an accept button or an accepted label.
 * User details are looked up from the contact service on each bind. An onChange from either
 * registered store reloads the list and redraws every row. Accepting is handed to the
 * AcceptListener given at construction, and tapping a row opens the requester's personal info
 * screen. A row whose user lookup returns null shows only the words and the default avatar, with
 * no actions.
 */
package com.calrelor.ginger.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VerifyFriend;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;

import java.util.List;

public class VerifyFriendAdapter extends RecyclerView.Adapter implements BaseStorage.RedPointListener {

    /**
     * Replaced as a whole by reloadRequests; getItemCount reads its size with no null check.
     */
    private List<VerifyFriend> requests;
    /**
     * Used both to load the sex drawables and to start the personal info activity.
     */
    private Context context;

    public static class VerifyFriendViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;

        TextView nickname;

        TextView words;

        Button acceptButton;

        TextView acceptedLabel;

        View root;

        public VerifyFriendViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            words = (TextView) itemView.findViewById(R.id.words);
            acceptButton = (Button) itemView.findViewById(R.id.accept_btn);
            acceptedLabel = (TextView) itemView.findViewById(R.id.accepted);
        }
    }

    /**
     * Receives the user bound to the row whose accept button was tapped; the adapter skips the
     * call when no listener was given.
     */
    public interface AcceptListener {

        public void onAccept(User user);
    }

    private AcceptListener acceptListener;

    public VerifyFriendAdapter(Context context, AcceptListener acceptListener) {
        this.acceptListener = acceptListener;
        this.context = context;
        // This only loads the list without notifying, because the RecyclerView reads the item
        // count when the adapter is first attached.
        reloadRequests();
    }

    private void reloadRequests() {
        requests = AppFacade.getInstance().getVerifyFriendStore().getVerifyFriends();
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        reloadRequests();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRequest((VerifyFriendViewHolder)holder, position);
    }

    public void bindRequest(VerifyFriendViewHolder holder, int position) {
        VerifyFriend request = requests.get(position);
        // The lookup can return null, and in that case the branch below is skipped and the row
        // keeps the reset state.
        User user = AppFacade.getInstance().getContactService().getUser(request.getUserId(), null);
        // Every view is reset first because holders are recycled. Otherwise a row would keep the
        // button, label, avatar or words of the request it showed before.
        holder.acceptButton.setVisibility(View.GONE);
        holder.acceptedLabel.setVisibility(View.GONE);
        holder.root.setTag(null);
        holder.avatar.setImageURI(ProtocolConstants.DEFAULT_URI);
        holder.nickname.setText("");
        holder.words.setText(request.getWords());
        if (user != null) {
            if(!TextUtils.isEmpty(user.getAvatarUrl())) {
                holder.avatar.setImageURI(Uri.parse(user.getAvatarUrl()));
            }
            holder.nickname.setText(user.getNickname());
            // A sex value of 0 gets the female icon, and every other value gets the male icon.
            if(user.getSex() == 0) {
               holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.female_icon), null);
            } else {
               holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.male_icon), null);
            }

            // A user whose type is "friend" shows the accepted label, and any other type gets the
            // accept button.
            if ("friend".equals(user.getType())) {
                holder.acceptedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.acceptButton.setVisibility(View.VISIBLE);
                // The button's tag holds the bound user so that the listener accepts the user now
                // shown in this recycled row.
                holder.acceptButton.setTag(user);
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = (User)v.getTag();
                        if(acceptListener != null) {
                            acceptListener.onAccept(user);
                        }
                    }
                });
            }
            holder.root.setTag(user);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = (User)v.getTag();
                    // For rows without a user, the reset above sets the root tag to null, so a
                    // listener left from an earlier bind does nothing on those rows.
                    if(user != null) {
                        Intent intent = new Intent(context, PersonalInfoActivity.class);
                        // PersonalInfoActivity receives the user id under this key.
                        intent.putExtra("settings_intent_personal_info_talker", user.getUserId());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRequestHolder(parent, viewType);
    }

    public VerifyFriendViewHolder createRequestHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_friend_list_item, parent, false);
        return new VerifyFriendViewHolder(root);
    }
}
