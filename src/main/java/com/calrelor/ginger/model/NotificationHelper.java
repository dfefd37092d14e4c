/*
 * Builds and cancels the app's two system notifications, new messages and friend requests, and
 * keeps the conversation list previews. Each notification uses a fixed id, so a newer one replaces
 * the one already shown. showNotification skips the chat target recorded by setTarget, a disabled
 * notify setting and muted groups, then takes its title from the group subject or the user's
 * nickname. A preview goes straight to the conversation store when the conversation exists;
 * otherwise it waits in pendingDigests until a later call or flush writes it. flush is the last
 * call for an account: it writes the waiting previews, resets the target and cancels every
 * notification.
 */
package com.calrelor.ginger.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.NotificationSettings;
import com.calrelor.ginger.model.conversation.ConversationStorage;
import com.calrelor.ginger.model.dao.Conversation;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.StubActivity;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    private final String TAG = "Ginger." + getClass().getSimpleName();

    /**
     * Fixed ids: a new notify under the same id replaces the notification already shown. The same
     * numbers serve as PendingIntent request codes, so the two content intents stay distinct.
     */
    private static final int NOTIFY_ID_MESSAGE = 0;
    private static final int NOTIFY_ID_FRIEND_REQUEST = 1;

    /**
     * Chat currently treated as open; messages for it raise no notification. Id 0 with type 0 is
     * the cleared state that flush restores.
     */
    private long targetId = 0;

    private int targetType = 0; //1:group, otherwise a user

    private NotificationManager notificationManager;

    /**
     * Digests set for a talker whose conversation did not exist yet, keyed "talker_talkerType".
     * A later digest for the talker replaces the entry; flush() writes what is left.
     */
    private Map<String, String> pendingDigests = new HashMap<String, String>();

    public NotificationHelper() {
        notificationManager = (NotificationManager) MiApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Id and type must both match, so user 7 and group 7 count as different targets.
     */
    public boolean isSameTarget(long id, int type) {
        return this.targetId == id && this.targetType == type;
    }

    public void setTarget(long id, int type) {
        this.targetType = type;
        this.targetId = id;
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    public void cancelMessage() {
        notificationManager.cancel(NOTIFY_ID_MESSAGE);
    }

    public void cancelFriendRequest() {
        notificationManager.cancel(NOTIFY_ID_FRIEND_REQUEST);
    }

    /**
     * Writes the conversation list preview of a talker; null clears it.
     */
    public void setLastMessageText(long talker, int talkerType, String text) {
        // Pending map key, e.g. talker 42 with type 1 gives "42_1"; flush splits it back on the
        // underscore.
        String key = talker + "_" + talkerType;
        ConversationStorage store = AppFacade.getInstance().getConversationStore();
        Conversation conversation = store.getConversation(talker, talkerType);
        if (conversation == null) {
            // With no conversation yet, the text is remembered even when it is null, so a clearing
            // call also replaces an earlier pending preview.
            pendingDigests.put(key, text);
            return;
        }
        // A direct write drops any pending text, so flush cannot later overwrite this preview with
        // an older one.
        pendingDigests.remove(key);
        conversation.setContent(text);
        store.saveConversation(conversation);
    }

    public void removeLastMessageText(long talker, int talkerType) {
        setLastMessageText(talker, talkerType, null);
    }

    /**
     * Stores a local system message from the app secretary (666) in the talker's chat and shows
     * it as the preview. The unread count is left alone.
     */
    public void addTip(long talker, int talkerType, String tip) {
        // The message body is the JSON of a MessageData that names the system talker as author. If
        // serialization fails, nothing is stored and the preview stays as it was.
        MessageData data = new MessageData();
        data.content = tip;
        data.talker = ProtocolConstants.SYS_TALKER_ID;
        String json;
        try {
            json = AppFacade.getInstance().getObjectMapper().writeValueAsString(data);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "addTip, write json fail", e);
            return;
        }
        Message message = new Message();
        // The row is filed under the given talker's chat, while its JSON names the system talker
        // as sender.
        message.setTalker(talker);
        message.setTalkerType(talkerType);
        message.setSendType(1);
        message.setType("system");
        message.setStatus(Constants.Codes.STATE_NEW);
        message.setTime(System.currentTimeMillis());
        message.setData(json);
        AppFacade.getInstance().getMessageStore().insertOrUpdate(message);
        // The preview follows the same pending rule as any other text.
        setLastMessageText(talker, talkerType, tip);
    }

    /**
     * The friend requests have been seen.
     */
    public void clearUnread() {
        cancelFriendRequest();
    }

    /**
     * Drops the notifications whose unread state has been cleared.
     */
    public void refresh() {
        ConfigStore config = AppFacade.getInstance().getPushConfig();
        // Friend requests are cancelled only when both unread flags, home and list, are false,
        // with a missing flag counting as false. Messages are cancelled only when the store's
        // total unread count is zero or less.
        if (!config.getBoolean(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_HOME, false)
                && !config.getBoolean(ConfigStore.ConfigKey.VERIFY_FRIEND_UNREAD_LIST, false)) {
            cancelFriendRequest();
        }
        if (AppFacade.getInstance().getConversationStore().getUnreadCount() <= 0) {
            cancelMessage();
        }
    }

    /**
     * Before the account is released: writes the pending digests whose conversation exists by
     * now, forgets the rest and this account's chat target, and removes its notifications.
     */
    public void flush() {
        for (Map.Entry<String, String> entry : pendingDigests.entrySet()) {
            // parts[0] is the talker and parts[1] the type. A conversation that is still missing
            // loses its text, because the map is cleared after the loop.
            String[] parts = entry.getKey().split("_");
            ConversationStorage store = AppFacade.getInstance().getConversationStore();
            Conversation conversation = store.getConversation(Long.parseLong(parts[0]), Integer.parseInt(parts[1]));
            if (conversation != null) {
                conversation.setContent(entry.getValue());
                store.saveConversation(conversation);
            }
        }
        pendingDigests.clear();
        // Clears the target so that no chat counts as open for whoever uses the helper next.
        setTarget(0, 0);
        cancelAll();
    }

    public void notifyFriendRequest() {
        // Returns silently when notifications are off. Unlike showNotification, no chat target
        // check applies here.
        boolean enabled = NotificationSettings.isNotifyEnabled();
        if (!enabled) return;

        MiApplication context = MiApplication.getInstance();
        Notification.Builder builder = new Notification.Builder(context);
        // The same fixed text serves as title, body and ticker.
        final String title = "你有新的好友请求";
        builder.setContentText(title);

        builder.setContentTitle(title);
        builder.setTicker(title);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(true);

        Bitmap cover = BitmapFactory.decodeResource(MiApplication.getInstance().getResources(), R.drawable.app_icon);
        builder.setLargeIcon(cover);

        Intent i = new Intent(context, StubActivity.class);
        // Tapping opens StubActivity with CLEAR_TOP and an extra marking the launch as coming from
        // a notification. FLAG_CANCEL_CURRENT replaces any earlier intent under this request code.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("intent_from_notification", true);
        PendingIntent pi = PendingIntent.getActivity(MiApplication.getInstance(), NOTIFY_ID_FRIEND_REQUEST, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();

        notificationManager.notify(NOTIFY_ID_FRIEND_REQUEST, notification);
    }

    public void notifyMessage(long id, int type) {
        // Fixed body text; showNotification supplies the title from the sender.
        String content = "你有新消息";
        showNotification(id, type, content);
    }

    public void showNotification(long target, int targetType, String content) {
        // Checks run in this order: the open chat, then the global setting, then group mute. Any
        // one of them stops the notification.
        if (isSameTarget(target, targetType)) return;
        final boolean enabled = NotificationSettings.isNotifyEnabled();
        if (!enabled) return;

        // Stays empty when the group or user cannot be found, so the ticker then reads ":"
        // followed by the content.
        String title = "";

        // 1: group
        if (targetType == 1) {
            if (GroupHelper.isMuted(target)) {
                LogUtils.debug(TAG, "group:" + target + " mute, do not notify");
                return;
            }

            GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(target);
            if (null != groupInfo) {
                groupInfo.getAvatar();
                title = groupInfo.getSubject();
            }

        } else {
            // Looks up the user through the contact service with null as the second argument; a
            // null result leaves the title empty.
            User user = AppFacade.getInstance().getContactService().getUser(target, null);
            if (null != user) {
                title = user.getNickname();
                user.getAvatarUrl();
            }
        }

        MiApplication context = MiApplication.getInstance();

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(content);

        builder.setContentTitle(title);
        // Ticker example: title "T" and content "c" give "T:c".
        builder.setTicker(title + ":" + content);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(true);

        Bitmap cover = BitmapFactory.decodeResource(MiApplication.getInstance().getResources(), R.drawable.app_icon);
        builder.setLargeIcon(cover);

        Intent i = new Intent(context, StubActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("intent_from_notification", true);
        PendingIntent pi = PendingIntent.getActivity(MiApplication.getInstance(), NOTIFY_ID_MESSAGE, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();

        notificationManager.notify(NOTIFY_ID_MESSAGE, notification);
    }
}
