/*
 * Shows a swipeable pager of all image messages in one conversation, opened at a chosen message.
 * onCreate reads the message id, talker id and talker type from the host activity's intent, and
 * finishes the activity if any of them is negative. Unless the activity is finishing,
 * onViewCreated then queries the conversation's image messages as a lazy list and hands it to the
 * adapter. It attaches that adapter to the pager built in createContentView and moves to the
 * chosen message's page. onDestroy detaches the list from the adapter before closing it.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.dao.query.LazyList;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;

/**
 * Chat image gallery fragment
 */
public class ChatImgGalleryFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChatImgGalleryFragment";

    private long msgId;
    private long talkerId;
    private int talkerType;

    private ViewPager viewPager;
    private ChatImgGalleryAdapter galleryAdapter;
    private LazyList<Message> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra keeps its -1 default, so it fails the negative check below.
        msgId = getActivity().getIntent().getLongExtra("chat_msg_id", -1L);
        talkerId = getActivity().getIntent().getLongExtra("chat_talker", -1L);
        talkerType = getActivity().getIntent().getIntExtra("chat_talkertype", -1);
        if (msgId < 0 || talkerId < 0 || talkerType < 0) {
            LogUtils.warn(TAG, "Error, msgid %d, talker %d, talkerType %d", msgId, talkerId, talkerType);
            // finish() does not stop the fragment lifecycle, so onViewCreated still runs and has
            // to check isFinishing itself.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared first so it never holds the lazy list after close() below.
        if (galleryAdapter != null) {
            galleryAdapter.setMessages(null);
        }
        if (messages != null) {
            messages.close();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // skip loading when onCreate already finished the activity
        if (!getActivity().isFinishing()) {
            galleryAdapter = new ChatImgGalleryAdapter(getActivity());
            // The greenDAO LazyList loads entities on demand from an open cursor, which is why it
            // is kept in a field and closed in onDestroy.
            messages = AppFacade.getInstance().getMessageStore().queryImgMessages(talkerId, talkerType);
            galleryAdapter.setMessages(messages);
            galleryAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // user click to finish
                    getActivity().finish();
                }
            });
            viewPager.setAdapter(galleryAdapter);

            // The page index is found by the message's time rather than its id. If the message is
            // not found, the pager stays on its first page.
            Message msg = AppFacade.getInstance().getMessageStore().getMessageById(Long.valueOf(msgId));
            if (msg != null) {
                int pos = (int)AppFacade.getInstance().getMessageStore().getImgPosition(talkerId, talkerType, msg.getTime());
                viewPager.setCurrentItem(pos);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_img_gallery_ui, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // Keeps three pages on each side of the current one alive, so nearby images don't reload
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "selected item %d", item.getItemId());

        boolean res = false;
        switch (item.getItemId()) {
            case 5:
                // The file comes from the draft store, not from the current pager page, and is
                // null if nothing was stored under KEY_IMG_FILE.
                File imgFile = (File)AppFacade.getInstance().getDraftStore().get(MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, null);
                ImageUtils.saveImageToGallery(getActivity(), imgFile);

                // clear tmp object
                AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, null);
                res = true;
                break;
            default:
                // Every other item id is left to the base fragment.
                res = super.onContextItemSelected(item);
                break;
        }

        return res;
    }
}
