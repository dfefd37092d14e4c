/*
 * RecyclerView adapter for the contact list. Adapter position 0 is a fixed row for friend-verify
 * requests, and each later position shows one contact from the user store. A contact row shows a
 * section header when it is the first of its section, and hides its divider when it is the last.
 * Contacts are loaded in the constructor and again on every store change event. Each load also
 * rebuilds a map from section to adapter position, which the index bar uses to jump. Because of
 * the verify row, every adapter position is one more than the matching index in the users list.
 */
package com.calrelor.ginger.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for contact list
 */
public class ContactListAdapter extends RecyclerView.Adapter implements BaseStorage.RedPointListener {
    /**
     * Equal to TYPE_CONTACT (both are 1), so the type returned by getItemViewType for contact rows
     * matches the TYPE_CONTACT branch in createHolder.
     */
    private static final int TYPE_CONTACT_DEFAULT = 1;

    private static final int TYPE_VERIFY = 0;
    private static final int TYPE_CONTACT = 1;

    private Context context;
    /**
     * Maps each section to the adapter position of its first contact, which is the users index
     * plus 1.
     */
    private Map<String, Integer> sectionIndex;

    private List<User> users;

    public ContactListAdapter(Context context) {
        this.context = context;
        loadUsers();
    }

    private void loadUsers() {
        // The list is assumed to be grouped by section. buildSectionIndex records a position only
        // where the section changes from the row before.
        users = AppFacade.getInstance().getUserStore().getContacts();
        buildSectionIndex();
        notifyDataSetChanged();
    }

    /**
     * Returns -1 for a section that has no contacts, and for every section when the list is empty
     * or null.
     */
    public int getSectionPosition(String section) {
        Integer pos = sectionIndex.get(section);
        return pos == null ? -1 : pos.intValue();
    }

    private void buildSectionIndex() {
        sectionIndex = new HashMap<String, Integer>();

        // An empty or null list leaves the map empty, but it is never null, so getSectionPosition
        // can always query it.
        if (users == null || users.size() == 0) {
            return;
        }

        for (int i = 0 ; i < users.size(); i++) {
            // recyclerView add a verifyHolder at position 0
            String section = users.get(i).getSection();

            // Example: sections A, A, B give A→1 and B→3, since users index 2 sits at adapter
            // position 3. If a section appears again later in a non-contiguous list, its entry is
            // overwritten with the later position.
            if (i == 0) {
                sectionIndex.put(section, Integer.valueOf(i + 1));
            } else if (!users.get(i - 1).getSection().equals(section)) {
                sectionIndex.put(section, Integer.valueOf(i + 1));
            }
        }
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // Any event from the registered store reloads the whole list and index, whatever the
        // event's key.
        loadUsers();
        notifyDataSetChanged();
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public ContactViewHolder(View view) {
            super(view);
            rootView = view;
        }
    }

    public static class ContactUserViewHolder extends ContactViewHolder {
        TextView sectionView;
        TextView nicknameView;
        SimpleDraweeView avatarView;
        View dividerView;

        public ContactUserViewHolder(View view) {
            super(view);

            sectionView = (TextView)view.findViewById(R.id.section);
            nicknameView = (TextView)view.findViewById(R.id.nickname);
            avatarView = (SimpleDraweeView)view.findViewById(R.id.avatar);
            dividerView = view.findViewById(R.id.divider);
        }
    }

    public static class VerifyViewHolder extends ContactViewHolder {
        TextView unreadView;

        public VerifyViewHolder(View view) {
            super(view);

            unreadView = (TextView)view.findViewById(R.id.unread);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContactViewHolder) holder, position);
    }

    public void bindViewHolder(ContactViewHolder viewHolder, int position) {
        // Position 0 is always the verify row, which matches getItemViewType, so the holder casts
        // in the bind methods line up.
        if (position == 0) {
            // bind contact verify unread holder
            bindVerifyHolder(viewHolder, position);
        } else {
            // bind contact user holder
            bindUserHolder(viewHolder, position);
        }
    }

    private void bindVerifyHolder(ContactViewHolder viewHolder, int position) {
        VerifyViewHolder vh = (VerifyViewHolder)viewHolder;
        int unreadCount = AppFacade.getInstance().getVerifyFriendStore().getUnreadCount();

        // A count of zero hides the badge view entirely instead of showing "0".
        if (unreadCount == 0) {
            vh.unreadView.setVisibility(View.GONE);
        } else {
            vh.unreadView.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the count into a String; an int passed to setText would
            // be read as a resource id.
            vh.unreadView.setText("" + unreadCount);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear red point
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST, false);
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false);
                AppFacade.getInstance().getCache().refresh();

                // start verify friend list activity
                context.startActivity(new Intent(context, VerifyFriendListActivity.class));
            }
        });
    }

    private void bindUserHolder(ContactViewHolder viewHolder, int position) {
        // position for verify, at 0
        position--;

        ContactUserViewHolder vh = (ContactUserViewHolder)viewHolder;
        User user = users.get(position);
        String section = user.getSection();

        // Header and divider are reset on every bind because holders are recycled and may still
        // carry the previous row's visibility.
        vh.sectionView.setVisibility(View.GONE);
        vh.sectionView.setText(section);
        vh.dividerView.setVisibility(View.VISIBLE);

        if (position == 0) {
            vh.sectionView.setVisibility(View.VISIBLE);
        } else {
            String prevSection = users.get(position-1).getSection();
            if (!prevSection.equals(section)) {
                vh.sectionView.setVisibility(View.VISIBLE);
            }
        }

        // The divider is hidden on the last contact of each section. The very last contact skips
        // this check and keeps its divider. Example: with A, A, B, index 1 hides its divider and
        // index 2 keeps it.
        if (position < users.size() - 1) {
            String nextSection = users.get(position+1).getSection();
            if (!section.equals(nextSection)) {
                vh.dividerView.setVisibility(View.GONE);
            }
        }

        // A null avatar URL falls back to the protocol's default image URI.
        if (user.getAvatarUrl() != null) {
            vh.avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        } else {
            vh.avatarView.setImageURI(ProtocolConstants.DEFAULT_URI);
        }

        vh.nicknameView.setText(user.getNickname());

        // Only sex 0 gets the female icon; every other value shows the male icon.
        if(user.getSex() == 0) {
            vh.nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.female_icon), null);
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.male_icon);
            vh.nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }

        // The user is stored as the view's tag, so the click handler reads whichever user is bound
        // now, not the one from an earlier recycled bind.
        viewHolder.rootView.setTag(user);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final User user = (User) v.getTag();
                if (user != null) {
                    Intent intent = new Intent(context, PersonalInfoActivity.class);
                    intent.putExtra("settings_intent_personal_info_talker", user.getUserId());
                    context.startActivity(intent);
                    MobclickAgent.onEvent(v.getContext(), "MyFriendClick");
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Any view type other than the two known ones returns null.
     */
    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        ContactViewHolder viewHolder = null;

        if (viewType == TYPE_CONTACT) {
            // create user holder
            viewHolder = createUserViewHolder(parent, viewType);
        } else if (viewType == TYPE_VERIFY) {
            // create verify holder
            viewHolder = createVerifyViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    private ContactViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        ContactUserViewHolder viewHolder = new ContactUserViewHolder(view);
        return viewHolder;
    }

    private ContactViewHolder createVerifyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_verify_item, parent, false);
        return new VerifyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_VERIFY : TYPE_CONTACT_DEFAULT;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the verify row, which is still shown when there are no contacts or the
        // list is null.
        return users == null ? 1 : users.size() + 1;
    }

}
