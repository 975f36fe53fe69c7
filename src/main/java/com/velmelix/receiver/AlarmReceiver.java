/*
 * Handles the "zz.alarm.action" broadcast and, for alarm type 1, posts a reminder notification
 * when the stored reminders still need attention today. A wake lock is taken after the action
 * check and released at the end of onReceive. It wakes the screen and keeps it dim while the
 * reminders are read and the notification is built. The notification cancels itself when tapped
 * and opens RouterActivity in a new task.
 */
package com.velmelix.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.velmelix.R;
import com.velmelix.ZZApplication;
import com.velmelix.activity.RouterActivity;
import com.velmelix.model.ReminderEntry;
import com.velmelix.repository.ReminderRepository;
import com.velmelix.util.AppLogger;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set by acquireWakeLock and released by releaseWakeLock within the same onReceive call; the
     * release relies on the acquire having run first.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) return;
        String action = intent.getAction();
        // Other actions return before any wake lock is taken, so nothing needs releasing on this
        // path.
        if (action == null || !action.equals("zz.alarm.action")) {
            return;
        }
        acquireWakeLock(context);

        // A missing extra defaults to 1, so an alarm with no type still runs the notification
        // check; any other type only takes and releases the wake lock.
        int alarmType = intent.getIntExtra("alarm_type", 1);

        // 类型 1：定时通知检查
        if (alarmType == 1) {
            if (shouldNotify()) {
                // Any failure while building or posting is printed and swallowed, so control still
                // reaches the wake lock release below.
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification(R.drawable.ic_noti_bar,
                            ZZApplication.getAppContext().getString(R.string.zz_notification),
                            System.currentTimeMillis());

                    notification.defaults = Notification.DEFAULT_ALL;
                    // Assigning replaces any other flags, leaving only auto-cancel, so a tap
                    // removes the notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;


                    Intent starterIntent = new Intent(context, RouterActivity.class);
                    // NEW_TASK is required because the activity is started from a receiver context
                    // rather than from an activity.
                    starterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context, 0, starterIntent, 0);
                    notification.setLatestEventInfo(context, context.getString(R.string.zz_motto_1), context.getString(R.string.notification_desc), pi);


                    notificationManager.notify(notification.hashCode(), notification);

                } catch (Throwable e) {
                    e.printStackTrace();
                }


            }


        }

        releaseWakeLock();
    }

    /**
     * 判断当前是否应该发出通知
     */
    private boolean shouldNotify() {

        // Returns true at the first non-null, non-paused entry unless that entry is due today and
        // already checked in or skipped. An entry whose checks throw is logged and passed over.
        // Example: [paused, due and checked in, due and unchecked] skips the first two and returns
        // true on the third. A null list, or a list with no such entry, gives false.
        List<ReminderEntry> reminderEntries = ReminderRepository.loadAll();
        if (reminderEntries == null) {
            return false;
        }

        for (ReminderEntry entry : reminderEntries) {
            if (entry == null || entry.isPaused()) {
                continue;
            }
            try {
                if (entry.isDueToday()) {
                    if (entry.isCheckedInToday()) {
                        continue;
                    } else if (entry.isSkippedToday()) {
                        continue;
                    }
                }
                return true;
            } catch (Throwable e) {
                AppLogger.error(AlarmReceiver.class.getSimpleName(), e);
            }

        }

        return false;
    }

    @SuppressLint("Wakelock")
    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM with ACQUIRE_CAUSES_WAKEUP turns the screen on at dim level. The acquire has
        // no timeout, so the matching release is needed.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "zz_alarm");

        wakeLock.acquire();
    }

    private void releaseWakeLock() {

        wakeLock.release();

    }
}
