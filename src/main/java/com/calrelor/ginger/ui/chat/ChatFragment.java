/*
 * Runs one chat screen. onCreate reads the talker id and type from the host activity's intent,
 * createContentView builds the views and adapter, and onViewCreated wires the RecyclerView and
 * bubble buttons, so these three must run in that order. User actions such as typing, emoji,
 * camera, video, puzzle, resend and mentions go through anonymous listeners to a ChatController.
 * The fragment keeps the list scrolled, tracks keyboard height and focus, and shows side views:
 * the video comment entrance, group limit area, puzzle tips and group background. Listeners added
 * to app-wide stores in onCreate are removed in onDestroy.
 */
package com.calrelor.ginger.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.download.DownloadService;
import com.calrelor.ginger.model.emoji.EmojiLogic;
import com.calrelor.ginger.model.storage.PuzzleLogic;
import com.calrelor.ginger.model.task.VideoCommentMemoList;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.BubbleButtonsLayout;
import com.calrelor.ginger.ui.chat.footer.ChatFooter;
import com.calrelor.ginger.ui.chat.tools.ChatAtSomeoneActivity;
import com.calrelor.ginger.ui.group.GroupLimitDialog;
import com.calrelor.ginger.ui.group.GroupProfileActivity;
import com.calrelor.ginger.ui.puzzle.PuzzleActivity;
import com.calrelor.ginger.ui.settings.personalinfo.PersonalInfoActivity;
import com.calrelor.ginger.ui.video.VideoPlayerActivity;
import com.calrelor.ginger.ui.video.VideoRecorderActivity;
import com.calrelor.ginger.util.BitmapUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.ViewAnimator;
import com.calrelor.ginger.widget.MiAlertDialog;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ChatFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChatFragment";
    ////////////////////////////////////////////////////////////////////////////
    // private state
    // basic info
    private long talkerId;
    /**
     * Read from the chat_talkertype intent extra, which defaults to 0. The code below treats 1 as
     * a group, which gets group info, mentions, the puzzle bubble, a background and the limit
     * area. It treats 0 as a single-user chat, which gets a user title and the personal profile.
     */
    private int talkerType;

    // chat panel
    private ChatContainer   chatContainer;
    private RecyclerView    messageList;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ChatAdapter     messageAdapter;
    private ChatFooter      chatFooter;
    private BubbleButtonsLayout bubbleButtons;

    // video comment entrance
    private View            videoEntrance;
    // chat background, and its loader (the download service holds listeners only weakly)
    private ImageView       chatBgView;
    /**
     * Replaced each time refreshChatBackground has to download a missing file, so only the latest
     * loader stays referenced here.
     */
    private ChatBackgroundLoader chatBgLoader;
    // tips show
    private View            puzzleTipView;
    // group userful period limitation message
    private View            limitArea;

    // temp
    private ChatController  chatPresenter;
    /**
     * Set by onAtRequested before the mention picker opens. onAtSomeoneSelected inserts the chosen
     * name at atIndex + 1, so an @ typed at index 4 gets the name written starting at index 5.
     */
    private int             atIndex;
    /**
     * Set by context item 1 to the file that startCameraCapture returns. onTakePhotoResult sends
     * it and resets it to null, so a second result without a new capture sends nothing.
     */
    private File            photoFile;
    /**
     * Set when the input gains focus and cleared by touchListener, so the soft keyboard is hidden
     * only once per focus.
     */
    private boolean         inputFocused;

    ////////////////////////////////////////////////////////////////////////////
    // private listeners
    // long click
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        // Inserts the nickname of the long-clicked message's sender as a mention in the footer
        // input.
        @Override
        public boolean onLongClick(final View view) {
            // The talker tag holds a boxed Long. This listener is set only for group chats, in
            // createContentView.
            Long talkerId = (Long) view.getTag(R.id.talker);
            User user = AppFacade.getInstance().getUserStore().getUser(talkerId.longValue());
            // Nothing is inserted when the user store has no such user or the nickname is empty.
            if (user != null && !TextUtils.isEmpty(user.getNickname())) {
                chatFooter.insertMention(user.getNickname());
            }
            // Returning true consumes the long click, so no other long-click handling runs for
            // that view.
            return true;
        }
    };
    // sending failed
    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag carries the failed Message. A missing tag or type makes the
            // click do nothing, and no dialog is shown.
            final Message message = (Message) view.getTag();
            if (message == null || message.getType() == null) {
               return;
            }
            // The dialog asks for confirmation first. The negative button only dismisses it, and
            // the resend happens only on the positive button.
            MiAlertDialog dialog = new MiAlertDialog.MiAlertDialogBuilder(getActivity())
                    .setMessage(getString(R.string.resend_tips))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the four type strings "text", "img", "video" and "gif" are
                            // resent. For any other type, confirming only scrolls to the last
                            // message.
                            if ("text".equals(message.getType())) {
                                chatPresenter.resendText(message);
                            } else if ("img".equals(message.getType())) {
                                chatPresenter.resendImage(message);
                            } else if ("video".equals(message.getType())) {
                                chatPresenter.resendVideo(message);
                            } else if ("gif".equals(message.getType())) {
                                chatPresenter.resendGif(message);
                            }
                            // The scroll is delayed by 256 ms so the resent message has time to
                            // reach the adapter before the list moves.
                            scrollToLastMessage(true);
                        }
                    })
                    .create();
            dialog.show();
        }
    };

    // keyboard show/hide
    private ChatContainer.LayoutChangedListener keyboardListener = new ChatContainer.LayoutChangedListener() {
        @Override
        public void onKeyboardShown(int currentHeight) {
            LogUtils.info(TAG, "onKeyboardShow, height %d", currentHeight);
            // Delayed so the scroll runs after the container has shrunk for the keyboard.
            scrollToLastMessage(true);

            // the first time show inputMethod, update input panel height
            if (currentHeight > 0) {
                chatFooter.setPanelHeight(currentHeight);
                AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.KEYBOARD_HEIGHT, currentHeight);
            }
        }

        @Override
        public void onKeyboardHidden() {
            LogUtils.info(TAG, "onKeyboardHide");
        }
    };
    // bubble buttons
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Item ids 1 and 2 are handled in onContextItemSelected. Id 1 starts a camera capture
            // and id 2 picks an image from the gallery.
            menu.add(0, 1, 0, view.getResources().getString(R.string.take_photo));
            menu.add(0, 2, 1, view.getResources().getString(R.string.select_photo));
        }
    };
    // puzzle button on touch
    private View.OnClickListener puzzleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug(TAG, "click to start puzzle");
            // Bubbles are hidden before leaving so they are not still shown when the user returns.
            bubbleButtons.hide();
            Intent intent = new Intent(view.getContext(), PuzzleActivity.class);
            intent.putExtra("puzzle_intent_group_id", talkerId);
            // Started through the activity with request code 6, the same code checkAutoPuzzleGame
            // uses, so Android delivers both results to the activity's onActivityResult under one
            // code.
            getActivity().startActivityForResult(intent, 6);
        }
    };
    // video button on touch
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug(TAG, "click to record video");
            bubbleButtons.hide();
            Intent intent = new Intent(getActivity(), VideoRecorderActivity.class);
            // Request code 3 is also the code used by context menu item 3, so both video-recording
            // paths return the same way.
            getActivity().startActivityForResult(intent, 3);
        }
    };
    // image button on touch
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug(TAG, "click to send img");
            bubbleButtons.hide();
            // Opens the context menu built by contextMenuListener, whose take-photo and pick-photo
            // choices are handled in onContextItemSelected.
            bubbleButtons.showContextMenu();
        }
    };
    // new message received
    private ChatAdapter.DataChangeListener scrollListener = new ChatAdapter.DataChangeListener() {
        // keep these property for runnable use
        int lastVisiblePosition;
        // These fields are written in onBeforeDataChange and read in onAfterDataChange, so the
        // adapter must call them as a pair around each change.
        boolean atLast;
        int firstVisiblePosition;
        float firstViewOffset;
        long firstVisibleTime;
        @Override
        public void onBeforeDataChange() {
            // atLast is true when nothing is visible (-1) or the last visible row is the final
            // item. With 20 items, a last visible position of 19 gives true and 15 gives false.
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            atLast = (-1 == lastVisiblePosition ||
                     messageAdapter.getItemCount() - 1 == lastVisiblePosition);
            LogUtils.debug(TAG, "scroll to last %B", atLast);
            if (!atLast) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // getY gives the first visible row's top in pixels within the list, and that value
                // is later used again as the scroll offset.
                firstViewOffset = layoutManager.findViewByPosition(firstVisiblePosition).getY();
                Message firstVisibleMessage = messageAdapter.getMessageAt(firstVisiblePosition);
                // Long.MIN_VALUE when the message is not found
                firstVisibleTime = (null == firstVisibleMessage? Long.MIN_VALUE :
                        firstVisibleMessage.getTime().longValue());
                LogUtils.debug(TAG, "first visible pos %d, firstVisible time %d, firstView offset %f",
                        firstVisiblePosition, firstVisibleTime, firstViewOffset);
            }
        }

        @Override
        public void onAfterDataChange() {
            if (atLast) {
                // No delay is needed here, because a data change involves no input-panel animation
                // to wait for.
                scrollToLastMessage(false);
            } else {
                // try get right position after refresh data
                int foundPos = messageAdapter.indexOfTime(firstVisibleTime);
                LogUtils.debug(TAG, "find msg index by time %d, index %d", firstVisibleTime, foundPos);
                // The position is restored only when the index is above 0. Otherwise the list
                // stays wherever the layout put it.
                if (foundPos > 0) {
                    scrollToPositionWithOffset(foundPos, firstViewOffset);
                }
            }
        }

    };

    // listen to ChatFooter callback
    private ChatFooter.ChatFooterCallback footerCallback = new ChatFooter.ChatFooterCallback() {
        @Override
        public void onSendText(CharSequence text) {
            // send message
            chatPresenter.sendText(text.toString());
        }

        @Override
        public void onEmojiSelected(long id, int category, String name) {
            chatPresenter.sendGif(id, category, name);
        }

        @Override
        public void onCameraClicked() {
            // The bubble layout is padded by the footer panel height before it is shown.
            bubbleButtons.setPaddingBottom(chatFooter.getPanelHeight());
            bubbleButtons.show();
        }

        @Override
        public void onInputFocusChanged(boolean gotFoucs) {
            LogUtils.debug(TAG, "onInputAreaFocus: %B", gotFoucs);
            // Losing focus is ignored, and only gaining focus scrolls, switches the footer and
            // sets inputFocused.
            if (!gotFoucs) {
                return;
            }
            // make sure show messages instantly
            scrollToLastMessage(true);

            // switch to keyboard
            chatFooter.onKeyboardStateChanged(false);
            inputFocused = true;
        }

        @Override
        public void onEmojiPanelOpened() {
            scrollToLastMessage(true);
        }

        @Override
        public void onEmojiPanelClosed() {
            // nothing to do
        }

        @Override
        public void onAtRequested(int index) {
            LogUtils.verbose(TAG, "at index %d, type %d", index, talkerType);
            // Only groups (type 1) open the mention picker. It is started with request code 5 and
            // the group id as chat_group_id.
            if (1 == talkerType) {
                atIndex = index;
                Intent intent = new Intent(getActivity(), ChatAtSomeoneActivity.class);
                intent.putExtra("chat_group_id", talkerId);
                getActivity().startActivityForResult(intent, 5);
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // refresh layout
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Passed to loadHistory so the spinner can be stopped later when history arrives
            // asynchronously.
            refreshLayout.setRefreshing(false);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            //set default
            messageAdapter.requestLoadMore();
            Message firstMessage = messageAdapter.getFirstMessage();
            List<Message> preMsgs = chatPresenter.loadHistory(firstMessage, hideRefreshRunnable);
            LogUtils.verbose(TAG, "on refresh, firstMsg time:%s, preMsgs size:%s", firstMessage == null ? "null" : firstMessage.getTime(), preMsgs == null ? "null" : preMsgs.size());
            //if preMsgs null, DB is loading
            if (preMsgs != null) {
                messageAdapter.prependMessages(preMsgs);
                refreshLayout.setRefreshing(false);
            }
        }
    };


    // touch screen
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Closes the keyboard once after the input got focus, and switches the footer state on
            // every touch.
            if (inputFocused) {
                GeneralUtils.hideSoftKeyboard(getActivity());
                inputFocused = false;
            }
            chatFooter.onKeyboardStateChanged(true);
            // Returning false lets the RecyclerView still handle the touch for scrolling and
            // clicks.
            return false;
        }
    };

    private BaseStorage.RedPointListener puzzleRedPointListener = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 event) {
            // Called on every app-config red point change, and it re-reads both puzzle red points.
            refreshPuzzleRedPoint();
        }
    };

    private BaseStorage.RedPointListener chatBgListener = new BaseStorage.RedPointListener() {
        @Override
        public void onChange(BaseStorage.ChangeEvent2 event) {
            // Called on any group-info store change, and it reloads the background from the
            // current group info.
            refreshChatBackground();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.info(TAG, "onCreate, hashcode:%s", hashCode());
        super.onCreate(savedInstanceState);

        // When the extras are missing, the talker id is -1 and the type is 0.
        talkerId = getActivity().getIntent().getLongExtra(
                "chat_talker", -1);
        talkerType = getActivity().getIntent().getIntExtra(
                "chat_talkertype", 0);
        // controller
        chatPresenter = new ChatController(talkerId, talkerType);

        LogUtils.debug(TAG, "ChatFragment onCreate, talker %s, talkerType %d", talkerId, talkerType);
        initActionBar();

        AppFacade.getInstance().getCache().cancelMessage();
        // Both listeners are removed in onDestroy. Keep the adds and removes paired so the stores
        // do not keep this fragment alive.
        AppFacade.getInstance().getAppConfig().addListener(puzzleRedPointListener);
        AppFacade.getInstance().getGroupInfoStore().addListener(chatBgListener);
    }

    public void initActionBar() {
        // title
        if (0 == talkerType) {
            User chatUser = AppFacade.getInstance().getContactService().getUser(talkerId, null);
            if (chatUser != null) {
                setTitle(chatUser.getNickname());
            } else {
                setTitle("");
            }
        } else {
            GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(talkerId);
            if (groupInfo != null) {
                setTitle(groupInfo.getSubject());
            } else {
                // With no group info, the group id is shown as text, so a talker id of 42 gives
                // the title "42".
                setTitle("" + talkerId);
            }
        }

        // back
        setNavigationListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getActivity().finish();
                return true;
            }
        });

        // more details
        addIconMenu(1, 0 == talkerType ? R.drawable.persional_profile_icon : R.drawable.group_profile_icon, "", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (talkerType == 1) { //group chat
                    Intent intent = new Intent(getActivity(), GroupProfileActivity.class); //go to group profile page
                    intent.putExtra("intent_group_id", talkerId);
                    startActivity(intent);
                }
                if (talkerType == 0) { // single chat
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class); //go to individual page
                    intent.putExtra("settings_intent_personal_info_talker", talkerId);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * try notify video comment entrance
     * Note: only the first memo of this conversation is shown and removed from the stored list.
     */
    private void checkVideoCommentEntrance() {
        // The memos are stored as one JSON string under VIDEO_COMMENT_MOME in the push config. A
        // missing or empty value ends the check.
        String memoStr = AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.VIDEO_COMMENT_MOME, "");
        if (TextUtils.isEmpty(memoStr)) {
            return;
        }
        // parse config
        VideoCommentMemoList memoList;
        try {
            memoList = AppFacade.getInstance().getObjectMapper().readValue(memoStr, VideoCommentMemoList.class);
        } catch (Exception e) {
            // When parsing fails, the method returns before the write below, so the stored string
            // is left unchanged.
            LogUtils.error(TAG, "parseFromJSON fail, %s", e.getMessage());
            return;
        }

        // check emptyness
        if (memoList == null || memoList.memos == null || memoList.memos.isEmpty()) {
            return;
        }

        // Only the first memo matching both talker id and talker type is used. The loop breaks
        // right after removing that memo, so iteration never continues over the changed list.
        for (VideoCommentMemo memo : memoList.memos) {
            if (memo.getTalkerId() != talkerId || memo.getTalkerType() != talkerType) {
                continue;
            }
            // update memolist
            memoList.memos.remove(memo);

            // show comment entrance
            ViewAnimator.showWithFade(videoEntrance);
            videoEntrance.setClickable(true);
            // The ids are kept in view tags, and the click handler reads them back to fill the
            // intent extras.
            videoEntrance.setTag(R.id.video_talker_id, talkerId);
            videoEntrance.setTag(R.id.video_talker_type, talkerType);
            videoEntrance.setTag(R.id.video_svr_id, memo.getVideoSvrId());
            videoEntrance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are turned off until the entrance is shown again, and the entrance
                    // fades out after the player starts.
                    videoEntrance.setClickable(false);
                    Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                    intent.putExtra("intent_talker_id",
                            (Long) view.getTag(R.id.video_talker_id));
                    intent.putExtra("intent_talker_type",
                            (Integer) view.getTag(R.id.video_talker_type));
                    intent.putExtra("intent_video_svr_id",
                            (Long) view.getTag(R.id.video_svr_id));
                    view.getContext().startActivity(intent);
                    ViewAnimator.hideWithFade(videoEntrance);
                }
            });
            break;
        }

        // update memolist
        try {
            // If serialization fails, memoStr still holds the JSON read at the start, so the same
            // list is written back and the memo stays. With three stored memos and the second one
            // matching, two memos are stored.
            memoStr = AppFacade.getInstance().getObjectMapper().writeValueAsString(memoList);
        } catch (Exception e) {
            LogUtils.error(TAG, "toJSON fail, %s", e.getMessage());
        }

        LogUtils.info(TAG, "new memoStr %s", memoStr);
        // The list is written back even when no memo matched, in which case the stored content
        // stays the same.
        AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.VIDEO_COMMENT_MOME, memoStr);
    }


    @Override
    public void onResume() {
        LogUtils.info(TAG, "onResume, hashcode:%s", hashCode());
        super.onResume();
        // Called each time the fragment resumes.
        chatPresenter.sendRecall();
        // Marks this conversation as the cache target while visible. onPause resets it to (0, 0)
        // when logged in.
        AppFacade.getInstance().getCache().setTarget(talkerId, talkerType);

        // check comment entrance
        checkVideoCommentEntrance();

        //check for teaching tips
        checkTeachingTips();

        //check for group message status
        checkGroupLimit(); //group userful period
    }

    private void checkGroupLimit() {
        // Only groups are checked. A memberType of 0 hides the limit area, and any other non-null
        // value shows it.
        if (1 == talkerType) { //group chat
            GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(talkerId);
            if(groupInfo != null && groupInfo.getMemberType() != null) {
                if(groupInfo.getMemberType() == 0) { //normal state
                    limitArea.setVisibility(View.GONE);
                } else {
                    limitArea.setVisibility(View.VISIBLE);
                    // The tip flag is saved before the dialog is shown, so the dialog appears once
                    // for as long as the push config keeps the flag.
                    if(!AppFacade.getInstance().getPushConfig().getBoolean(ConfigStore.ConfigKey.GROUP_LIMIT_TIPS, false)) {
                        AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.GROUP_LIMIT_TIPS, true);
                        new GroupLimitDialog.Builder(getActivity())
                                .setMessage(getString(R.string.group_limit_message))
                                .build()
                                .show();
                    }
                }
            } else {
                // Missing group info or member type hides the area.
                limitArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bubbles are hidden on pause so they are not still open when the screen comes back.
        bubbleButtons.hide();
        // The cache target, unread count and flags 1, 2 and 4 are cleared only while logged in.
        if (AppFacade.getInstance().isLoggedIn()) {
            AppFacade.getInstance().getCache().setTarget(0,0);
            //clean unread message
            AppFacade.getInstance().getConversationStore().clearUnread(talkerId, talkerType);

            ConversationFlags.removeFlagById(talkerId, talkerType, 1);
            ConversationFlags.removeFlagById(talkerId, talkerType, 2);
            ConversationFlags.removeFlagById(talkerId, talkerType, 4);
        }
    }


    @Override
    public void onDestroy() {
        LogUtils.info(TAG, "onDestroy, hashcode:%s", hashCode());
        // The keyboard is hidden before the views go away, so it does not stay open after the
        // screen is destroyed.
        GeneralUtils.hideSoftKeyboard(getActivity());


        // The null checks cover a destroy that happens before createContentView assigned these
        // fields.
        if (messageAdapter != null) {
            messageAdapter.unregisterListeners();
        }

        if (chatFooter != null) {
            chatFooter.destroy();
        }
        // Runs on every destroy, including one that happens before any view was created.
        EmojiLogic.clearMovieCache();

        // These removals match the two addListener calls in onCreate.
        AppFacade.getInstance().getAppConfig().removeListener(puzzleRedPointListener);
        AppFacade.getInstance().getGroupInfoStore().removeListener(chatBgListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on createContentView having already assigned messageList and
        // messageAdapter.
        messageList.setAdapter(messageAdapter);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size.
        messageList.setHasFixedSize(true);

        // layoutManager is first assigned here. scrollListener reads it, so the adapter's change
        // callbacks depend on this step having run.
        layoutManager = new LinearLayoutManager(getActivity());
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        bubbleButtons.setOnCreateContextMenuListener(contextMenuListener);

        // Click listeners are added in the order image, video, then puzzle for groups only. Single
        // chats had bubble 3 removed in createContentView.
        List<View.OnClickListener> listeners = new LinkedList<View.OnClickListener>();
        listeners.add(imageClickListener);
        listeners.add(videoClickListener);
        if (1 == talkerType) {
            listeners.add(puzzleClickListener);
        }
        bubbleButtons.setClickListeners(listeners);

        // make sure show messages instantly after init
        scrollToLastMessage(false);
        checkAutoPuzzleGame();
        refreshChatBackground();
    }

    private void checkAutoPuzzleGame() {
        // check begin pure game mode
        if (1 == talkerType
                && PuzzleLogic.checkPuzzles(talkerId) && PuzzleLogic.needsAutoPuzzleGame()) {
            LogUtils.verbose(TAG, "auto puzzle game!!!");
            // reset force flag
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_FORCE, false);
            // reset last pure game time
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.AUTO_PUZZLE_GAME_TIME,
                    System.currentTimeMillis());
            // start a game activity
            Intent intent = new Intent(getActivity(), PuzzleActivity.class);
            intent.putExtra("puzzle_intent_group_id", talkerId);
            getActivity().startActivityForResult(intent, 6);
        }
    }

    // show group chat background
    private void refreshChatBackground() {
        // Only groups get a background. A null view means createContentView has not run yet.
        if (1 != talkerType || chatBgView == null) {
            return;
        }

        GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(talkerId);
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getChatBg())) { // no bg image set
            // Setting resource 0 clears the image before the view is hidden.
            chatBgView.setImageResource(0);
            chatBgView.setVisibility(View.GONE);
        } else {
            String chatBgName = ImageUtils.getCacheFilePath(groupInfo.getChatBg());
            File bgFile = new File(chatBgName);
            DisplayMetrics displayMetrics = GeneralUtils.getDisplayMetrics(getActivity());
            // Null display metrics leave the view as it was.
            if (displayMetrics != null) {
                if (bgFile.exists()) {
                    // The cached file is decoded to a thumbnail bounded by the screen size.
                    Bitmap bgBitmap = BitmapUtils.createThumbnail(chatBgName,
                            displayMetrics.widthPixels,
                            displayMetrics.heightPixels);
                    LogUtils.debug(TAG, "chatbg size[%d*%d], bmp size[%d*%d]",
                            displayMetrics.widthPixels, displayMetrics.heightPixels,
                            bgBitmap.getWidth(), bgBitmap.getHeight());
                    chatBgView.setImageBitmap(bgBitmap);
                    Matrix matrix = new Matrix();
                    // The image is scaled to fill the screen width. With a 1080 px screen and a
                    // 540 px bitmap, the factor is 2.0. Math.max(1, …) avoids dividing by zero for
                    // a zero-width bitmap.
                    float factor = 1.0f * displayMetrics.widthPixels / Math.max(1, bgBitmap.getWidth());
                    matrix.postScale(factor, factor);

                    chatBgView.setImageMatrix(matrix);
                    chatBgView.setVisibility(View.VISIBLE);
                } else {
                    // The old image is cleared but the view's visibility is kept while the
                    // download runs, and the loader shows or hides it when the download ends.
                    chatBgView.setImageResource(0);

                    chatBgLoader = new ChatBackgroundLoader();
                    // The loader keeps the view only through a WeakReference plus the screen size,
                    // so a late download cannot keep the view alive.
                    chatBgLoader.imageRef = new WeakReference<ImageView>(chatBgView);
                    chatBgLoader.bgUrl = groupInfo.getChatBg();
                    chatBgLoader.targetWidth = displayMetrics.widthPixels;
                    chatBgLoader.targetHeight = displayMetrics.heightPixels;
                    AppFacade.getInstance().getDownloadService().addListener(chatBgLoader);
                    // The listener is registered before the download starts, so a download that
                    // finishes quickly still reaches it.
                    AppFacade.getInstance().getDownloadService().download(groupInfo.getChatBg(), chatBgName);
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // public method
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatContainer = (ChatContainer)inflater.inflate(R.layout.chat_ui, container, false);
        // keyboardListener gets the container's keyboard height changes, which drive the panel
        // height and the scrolling.
        chatContainer.setLayoutChangedListener(keyboardListener);
        // message list
        messageList = (RecyclerView) chatContainer.findViewById(R.id.chatlist_recyclerview);
        messageList.setOnTouchListener(touchListener);

        // refresh layout
        refreshLayout = (SwipeRefreshLayout) chatContainer.findViewById(R.id.chatlist_refreshview);
        refreshLayout.setOnRefreshListener(refreshListener);

        // footer
        chatFooter =  (ChatFooter) chatContainer.findViewById(R.id.chatting_footer);
        chatFooter.setCallback(footerCallback);
        // adapter
        messageAdapter = new ChatAdapter(scrollListener);
        messageAdapter.setConversation(talkerId, talkerType);

        // set item click listener
        messageAdapter.setOnItemClickListener(resendListener);

        bubbleButtons = (BubbleButtonsLayout) chatContainer.findViewById(R.id.bubble_btn_layout);
        if (1 == talkerType) {
            messageAdapter.setOnItemLongClickListener(longClickListener);
        } else {
            // for single chat
            bubbleButtons.removeBubble(3);
        }
        // video comment entrance
        videoEntrance = chatContainer.findViewById(R.id.video_entrance);
        // chat background
        chatBgView = (ImageView) chatContainer.findViewById(R.id.chat_bg_iv);
        // group message limit area
        limitArea = chatContainer.findViewById(R.id.limit_area);
        // An empty click listener makes the area clickable, so taps on it are consumed and do not
        // reach the views beneath it.
        limitArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //nothing
            }
        });
        return chatContainer;
    }
    private void refreshPuzzleRedPoint() {
        LogUtils.info(TAG, "[refreshPuzzleRedPoint] userType=%d", talkerType);
        // Only groups show puzzle red points. The plus marker and the puzzle bubble are set from
        // two separate red point locations.
        if (1 == talkerType) {
            boolean markPlus = AppFacade.getInstance().getAppConfig().hasRedPoint(RedPointStore.RedPointBusiness.RP_Business_Puzzle,
                    RedPointStore.RedPointLocation.RP_Location_Plus);
            chatFooter.setRedPointVisible(markPlus);
            boolean markPuzzle = AppFacade.getInstance().getAppConfig().hasRedPoint(RedPointStore.RedPointBusiness.RP_Business_Puzzle,
                    RedPointStore.RedPointLocation.RP_Location_Puzzle);
            bubbleButtons.setBubbleVisible(3, markPuzzle);
            LogUtils.info(TAG, "[refreshPuzzleRedPoint] markPlus=%B, markPuzzle=%B",
                    markPlus, markPuzzle);
        }
    }

    /**
     *
     * @param needDelay : if at bottom currently, need delay wait inputLayout animation done;
     *                  else no delay, because height already set, no inputLayout animation
     */
    private void scrollToLastMessage(boolean needDelay) {
        // Delayed scrolls wait 256 ms. getView() must be non-null, so this may only be called
        // while the fragment has a view.
        if (needDelay) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The last position is read when the runnable runs, so messages added during
                    // the delay are included.
                    scrollToPosition(messageAdapter.getLastPosition());
                }
            }, 256);
        } else {
            scrollToPosition(messageAdapter.getLastPosition());
        }
    }

    private void scrollToPosition(final int position) {
        // Returns quietly before onViewCreated has set the layout manager.
        if (messageList == null || messageList.getLayoutManager() == null)
            return;
        messageList.scrollToPosition(position);
    }

    private void scrollToPositionWithOffset(final int position, final float offsetFraction) {
        if (messageList == null || messageList.getLayoutManager() == null)
            return;
        // Any fling in progress is stopped so it cannot move the list again after the jump.
        messageList.stopScroll();
        LinearLayoutManager llm = (LinearLayoutManager) messageList.getLayoutManager();
        // The offset is truncated to whole pixels, so 37.8 becomes 37.
        llm.scrollToPositionWithOffset(position, (int) offsetFraction);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "selected item %d", item.getItemId());
        // handle bubble buttons
        switch (item.getItemId()) {
            // from camera
            case 1:
                // The returned file is kept until onTakePhotoResult sends it.
                photoFile = ImageUtils.startCameraCapture(this);
                return true;

            // from gallery
            case 2:
                // The chosen image is sent through onImageSelected.
                ImageUtils.pickImage(this);
                return true;

            // video
            case 3:
                getActivity().startActivityForResult(
                        new Intent(getActivity(), VideoRecorderActivity.class),
                        3);
                return true;

            case 4:
                // Item 4 copies the text held in the draft store under KEY_TEXT_COPY to the system
                // clipboard, and shows a toast instead when that text is missing or empty.
                CharSequence copiedText = (CharSequence) AppFacade.getInstance().getDraftStore()
                        .get(MemoryConfigStore.MemoryConfigKey.KEY_TEXT_COPY, null);
                if (TextUtils.isEmpty(copiedText)) {
                    ToastUtils.showToast(getActivity(), R.string.copy_fail_empty);
                    return true;
                } else {
                    ClipboardManager cm = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(
                            ClipData.newPlainText("Copied Text", copiedText));
                    return true;
                }
            case 5:
                File imgFile = (File) AppFacade.getInstance().getDraftStore().get(
                        MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, null);
                // Item 5 saves the draft-store image to the gallery and then clears the key, so
                // the same file is not saved again later.
                ImageUtils.saveImageToGallery(getActivity(), imgFile);
                AppFacade.getInstance().getDraftStore().put(
                        MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, null);
                return true;
            default:
                // Ids not handled here go to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    public void onAtSomeoneSelected(String formerPart) {
        LogUtils.verbose(TAG, "at %s", formerPart);
        // A trailing space is added after the name, and the text is inserted one position after
        // the recorded @ index.
        chatFooter.insertText(formerPart + " ", atIndex + 1);
    }

    /**
     * get one image path and send it
     * @param path
     */
    public void onImageSelected(String path) {
        LogUtils.info(TAG, "get image path, %s", path);
        // The path is passed to the controller as given.
        chatPresenter.sendImage(path);
    }

    /**
     * 请求拍照结束后调用
     *
     * @param data
     */
    public void onTakePhotoResult(Intent data) {
        // Runs only after a capture started here. The file is scanned into the gallery, sent, and
        // then forgotten.
        if (photoFile != null) {
            LogUtils.info(TAG, "talk picture, path: %s", photoFile.getAbsolutePath());
            // notify gallery to add this media
            ImageUtils.broadcastMediaScan(getActivity(), photoFile.getAbsolutePath());

            // send take photo
            chatPresenter.sendImage(photoFile.getAbsolutePath());
            photoFile = null;
        }
    }

    public void onVideoRecordResult(Intent data) {
        if (data != null) {
            // A result without the local id extra passes -1 to sendVideo, and a null result sends
            // nothing.
            long videoId = data.getLongExtra("intent_video_local_id", -1);
            chatPresenter.sendVideo(videoId);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    private void checkTeachingTips() {
        //check for the tips
        String value = AppFacade.getInstance().getPushConfig().getString(ConfigStore.ConfigKey.TEACH_PUZZLE, null);
        // Runs only when the value is "need". The stub is inflated once, because puzzleTipView
        // stays non-null afterwards.
        if ("need".equals(value) && puzzleTipView == null && getView() != null) {
            ViewStub puzzleTipsStub = (ViewStub) getView().findViewById(R.id.chat_tips_puzzle_stub);
            puzzleTipView = puzzleTipsStub.inflate();
            puzzleTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    puzzleTipView.setVisibility(View.GONE);
                }
            });

            // Setting "done" makes later checks skip the tip. Tapping the tip only hides it.
            AppFacade.getInstance().getPushConfig().set(ConfigStore.ConfigKey.TEACH_PUZZLE, "done");
        }
    }

    public void scrollToBottom() {
        // Uses the delayed scroll, so it must be called while the view exists.
        scrollToLastMessage(true);
    }

    /**
     * The class is static so it holds no reference to the fragment, only a weak one to the image
     * view, and it shows a finished background download in that view.
     */
    private static final class ChatBackgroundLoader implements DownloadService.CompletionListener {
        WeakReference<ImageView> imageRef;
        String bgUrl;
        int targetWidth;
        int targetHeight;
        @Override
        public void onComplete(boolean succeed, String url, String savePath) {
            LogUtils.info(TAG, "onDownloadCallback: url=%s, savePath=%s", url, savePath);
            // Downloads for other URLs, or an invalid target size, are ignored and the loader
            // stays registered.
            if (TextUtils.isEmpty(bgUrl) || !bgUrl.equals(url)
                    || targetWidth <= 0 || targetHeight <= 0) {
                return;
            }
            // The loader removes itself after its own URL completes, whether or not the view still
            // exists.
            AppFacade.getInstance().getDownloadService().removeListener(this);
            if (imageRef == null)
                return;
            ImageView chatBgView = imageRef.get();
            if (chatBgView != null) {
                // imageRef is cleared so the bitmap is applied at most once.
                imageRef = null;
                File bgFile = new File(savePath);
                if (succeed && bgFile.exists()) {
                    Bitmap bgBitmap = BitmapUtils.createThumbnail(savePath, targetWidth, targetHeight);
                    LogUtils.debug(TAG, "chatbg size[%d*%d], bmp size[%d*%d]",
                            targetWidth, targetHeight,
                            bgBitmap.getWidth(), bgBitmap.getHeight());
                    chatBgView.setImageBitmap(bgBitmap);
                    Matrix matrix = new Matrix();
                    // The same width-fitting scale as in refreshChatBackground is used.
                    float factor = 1.0f * targetWidth / Math.max(1, bgBitmap.getWidth());
                    matrix.postScale(factor, factor);

                    chatBgView.setImageMatrix(matrix);
                    chatBgView.setVisibility(View.VISIBLE);
                } else {
                    // A failed download or a missing file clears and hides the background.
                    chatBgView.setImageResource(0);
                    chatBgView.setVisibility(View.GONE);
                }
            }
        }
    }
}
