/*
 * Application subclass that runs a once-a-minute task reminder loop and builds the reminder
 * notifications. onCreate sets up the image loader, creates the static handler and posts a
 * ReminderRunnable to run after 60 seconds. On each pass the runnable uses isRemindDay to filter
 * stored tasks and showTaskNotification to post them, then reposts itself on the same handler.
 */
package com.velmelix.qcz.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velmelix.R;
import com.velmelix.qcz.common.Constants;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.util.RayUtils;

import java.util.Calendar;
import java.util.Date;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {
	/**
	 * The vibration starts with no delay (0 ms) and lasts 500 ms.
	 */
	private static final long vibratePattern[] = { 0, 500 }; // 静音，震动

	Runnable reminderTask = new ReminderRunnable(this);

	/**
	 * Static so ReminderRunnable can repost itself through it; it is null until onCreate runs, and
	 * because onCreate creates it, its messages are delivered on the main thread.
	 */
	static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();

		// The image cache lives in cache_image under RayUtils.getDiskCacheDir, and 10 * 1024 *
		// 1024 = 10,485,760 bytes is passed as its size.
		ImageLoader.init(this, RayUtils.getDiskCacheDir(this)
				+ "/cache_image/", 10 * 1024 * 1024);

		// 启动定时
		handler = new Handler();
		handler.postDelayed(reminderTask, 60 * 1000);

	}

	final void showTaskNotification(String text, int taskId, int typeId,
			String name, int totalDay) {

		// 构造通知小图标、标题、内容
		final NotificationCompat.Builder nb = new NotificationCompat.Builder(
				this);
		nb.setSmallIcon(R.drawable.ic_stat_clock);
		nb.setContentTitle(getString(R.string.app_name)).setContentText(text);

		// 震动
		nb.setVibrate(vibratePattern);
		nb.setDefaults(Notification.DEFAULT_SOUND);

		// 点击通知的跳转
		final Intent resultIntent = new Intent(this, PublishTaskActivity.class);
		resultIntent.putExtra("id", taskId);
		resultIntent.putExtra("typeId", typeId);
		resultIntent.putExtra("name", name);
		resultIntent.putExtra("totalDay", totalDay);

		// 构造返回栈
		final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Pushes the manifest-declared parent chain of MainActivity below the task screen, so Back
		// walks that chain.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so a tap opens the task from the latest reminder.
		final PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setContentIntent(resultPendingIntent);

		// 发布通知
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every reminder uses the same notification id, so a newer reminder replaces the one still
		// shown.
		nm.notify(Constants.NOTIFICATION_ID, nb.build());
	}

	final boolean isRemindDay(int remindType, String roundValue,
			long createtime) {
		final Calendar nowDateCalendar = Calendar.getInstance();
		nowDateCalendar.setTime(new Date());
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Sunday=0; for
		// example, Wednesday gives 3.
		final int weekDayValue = nowDateCalendar.get(Calendar.DAY_OF_WEEK) - 1; // 0~6
		// roundValue holds weekday numbers joined by '|'; for example, "1|3|5" splits into
		// ["1","3","5"], which matches Wednesday's "3".
		final String[] remindDays = roundValue.split("\\|"); // 提醒日期

		if (remindType == 1) { // 循环
			for (int i = 0; i < remindDays.length; i++) {
				// 是否在提醒时间
				if (remindDays[i].equals(weekDayValue + ""))
					return true;
			}

			return false;
		} else { // 一次
			// 最大提醒时间为创建时间的7天后
			final Calendar createDateCalendar = Calendar.getInstance();
			createDateCalendar.setTimeInMillis(createtime);
			// One-time tasks stay active until exactly 7 days after createtime; a task created
			// Monday at 10:00 stops matching from the next Monday at 10:00.
			createDateCalendar.add(Calendar.DAY_OF_MONTH, 7);

			if (nowDateCalendar.getTime().getTime() < createDateCalendar
					.getTime().getTime()) {
				for (int i = 0; i < remindDays.length; i++) {
					if (remindDays[i].equals(weekDayValue + ""))
						return true;
				}

				return false;
			}

			return false;
		}

	}

}
