package com.calrelor.ginger.ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.DividerItemDecoration;
import com.calrelor.ginger.ui.contact.ContactListActivity;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Conversation list screen. It also drives the red unread dot on the friends menu entry and keeps
 * it in step with the push config through RedPointListener.
 */
public class ConversationFragment extends ActionBarFragment implements BaseStorage.RedPointListener {
    private static final String TAG = "Ginger.ConversationFragment";

    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private View unreadView;

    @Override
    public void onCreate(Bundle state) {
        LogUtils.info(TAG, "onCreate, hashcode:%s", hashCode());
        super.onCreate(state);

        setupActionBar();

        // Inflating against a throwaway LinearLayout gives the item layout params without
        // attaching it to any parent.
        View item = getActivity().getLayoutInflater().inflate(
                R.layout.contact_menu_item, new LinearLayout(getActivity()), false);
        unreadView = item.findViewById(R.id.unread);
        // Returning true consumes the click. The dot flag is cleared on every click, whether or
        // not it was set.
        addViewMenu(1, item, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(getActivity(), ContactListActivity.class));
                // 只要点击朋友入口就隐藏红点
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false);
                AppFacade.getInstance().getCache().clearUnread();
                MobclickAgent.onEvent(getActivity(), "AddressEntranceClick");
                return true;
            }
        });

        //红点监听
        AppFacade.getInstance().getPushConfig().addListener(this);
        // Read the stored flag after registering the listener so the dot starts out correct. A
        // missing key counts as no unread.
        boolean hasUnread = AppFacade.getInstance().getPushConfig().
                getBoolean(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false);
        unreadView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        hideUpButton();
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "customCreateView");
        View view = inflater.inflate(R.layout.conversation_ui, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.convlist_recyclerview);
        int dec_left_margin = getResources().getDimensionPixelSize(R.dimen.conversation_item_avatar_area_width);
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), dec_left_margin, 0));

        // createContentView runs again each time the view is recreated while this fragment lives,
        // so the old adapter is quit before it is replaced.
        if (adapter != null) {
            adapter.quit();
        }
        adapter = new ConversationAdapter();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.debug(TAG, "onViewCreated");
        // Relies on createContentView having already set recyclerView and adapter.
        recyclerView.setAdapter(adapter);
        // Row changes never resize the list itself, so RecyclerView can skip a full relayout on
        // adapter updates.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the screen comes back to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        LogUtils.info(TAG, "onDestroy, hashcode:%s", hashCode());
        super.onDestroy();
        if (!AppFacade.getInstance().isLoggedIn())
            return;
        AppFacade.getInstance().getPushConfig().removeListener(this);
        if (adapter != null) {
            adapter.quit();
        }
    }

    @Override
    public void onChange(BaseStorage.ChangeEvent2 event) {
        // Event keys are strings, so the enum key is compared through its string form. Other keys
        // are ignored.
        if (event.key.equals(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME + "")) {
            boolean hasUnread = AppFacade.getInstance().getPushConfig().
                    getBoolean(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false);
            unreadView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "selected item %d", item.getItemId());
        switch (item.getItemId()) {
            // Context menu item 0 deletes a conversation. Other ids go to the superclass.
            case 0:
                // Id and type come from the draft store, where they must be stored before this
                // item is picked. Defaults of -1 and 0 apply when absent. The casts require a Long
                // and an Integer to be stored there.
                long contactId = (Long) AppFacade.getInstance().getDraftStore().get(MemoryConfigStore.MemoryConfigKey.KEY_DELETE_CONVERSATION_ID, -1L);
                int type = (Integer) AppFacade.getInstance().getDraftStore().get(MemoryConfigStore.MemoryConfigKey.KEY_DELETE_CONVERSATION_TYPE, 0);
                AppFacade.getInstance().getConversationStore().deleteConversation(contactId, type);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
