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
import com.calrelor.ginger.model.config.NotificationSettings;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.ui.StubActivity;

public class NotificationHelper {

    private final String TAG = "Ginger." + getClass().getSimpleName();

    private static final int NOTIFY_ID_MESSAGE = 0;
    private static final int NOTIFY_ID_FRIEND_REQUEST = 1;

    private long targetId = 0;

    private int targetType = 0; //1:group, otherwise a user

    private NotificationManager notificationManager;

    public NotificationHelper() {
        notificationManager = (NotificationManager) MiApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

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

    public void notifyFriendRequest() {
        boolean enabled = NotificationSettings.isNotifyEnabled();
        if (!enabled) return;

        MiApplication context = MiApplication.getInstance();
        Notification.Builder builder = new Notification.Builder(context);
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
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("intent_from_notification", true);
        PendingIntent pi = PendingIntent.getActivity(MiApplication.getInstance(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();

        notificationManager.notify(NOTIFY_ID_FRIEND_REQUEST, notification);
    }

    public void notifyMessage(long id, int type) {
        String content = "你有新消息";
        showNotification(id, type, content);
    }

    public void showNotification(long target, int targetType, String content) {
        if (isSameTarget(target, targetType)) return;
        final boolean enabled = NotificationSettings.isNotifyEnabled();
        if (!enabled) return;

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
            User user = AppFacade.getInstance().getPushManager().getUser(target, null);
            if (null != user) {
                title = user.getNickname();
                user.getAvatarUrl();
            }
        }

        MiApplication context = MiApplication.getInstance();

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(content);

        builder.setContentTitle(title);
        builder.setTicker(title + ":" + content);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setAutoCancel(true);

        Bitmap cover = BitmapFactory.decodeResource(MiApplication.getInstance().getResources(), R.drawable.app_icon);
        builder.setLargeIcon(cover);

        Intent i = new Intent(context, StubActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("intent_from_notification", true);
        PendingIntent pi = PendingIntent.getActivity(MiApplication.getInstance(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.getNotification();

        notificationManager.notify(NOTIFY_ID_MESSAGE, notification);
    }
}
