/*
 * Schedules an hourly repeating broadcast back to this same receiver and logs each delivery; the
 * receiver does no other work. setAlarm builds the PendingIntent that the alarm fires, so
 * scheduling and receiving meet in this one class.
 */
package com.calrelor.ginger.model.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calrelor.ginger.util.LogUtils;

/**
 * The application's repeating alarm, set once per process start. It only logs when it fires.
 */
public class ApplicationAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "Ginger.ApplicationAlarmReceiver";

    private static final long INTERVAL_MS = AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "onReceive %s", intent == null ? null : intent.getAction());
    }

    /**
     * Schedules an inexact repeating alarm to this receiver. The PendingIntent is updated in
     * place, so a second call replaces the first alarm instead of adding another.
     */
    public void setAlarm(Context context) {
        // Without the alarm service nothing is scheduled and the call only logs.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LogUtils.warn(TAG, "setAlarm: no AlarmManager");
            return;
        }
        Intent intent = new Intent(context, ApplicationAlarmReceiver.class);
        // The explicit intent and request code 0 identify one PendingIntent; FLAG_IMMUTABLE is the
        // mutability flag newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed-realtime alarms count from boot and do not wake the device; the first fires one
        // interval from now, then about hourly.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, pendingIntent);
        LogUtils.info(TAG, "setAlarm every %d ms", INTERVAL_MS);
    }
}
