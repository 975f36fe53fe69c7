/*
 * Once a minute, checks every stored task and posts a notification for each one that has no record
 * today, falls on a reminder day according to BaseApplication.isRemindDay, and has a time equal to
 * the current minute. After each pass it reposts itself on BaseApplication's static handler, even
 * when nothing fired, so the loop depends on onCreate having set that handler.
 */
package com.velmelix.qcz.activity;

import com.velmelix.qcz.model.TaskModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

class ReminderRunnable implements Runnable {
	final BaseApplication app;

	ReminderRunnable(BaseApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		final List<TaskModel> taskModels = DataSupport
				.findAll(TaskModel.class);

		if (!taskModels.isEmpty()) {
			for (int i = 0; i < taskModels.size(); i++) {
				final TaskModel taskModel = taskModels.get(i);
				final SimpleDateFormat dateSdf = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Tasks whose last record already holds today's date in yyyy-MM-dd form are
				// skipped before the weekday check.
				final String nowDate = dateSdf.format(new Date());

				// 今天尚未记录且今天是提醒日
				if (!nowDate.equals(taskModel.getLastRecord())
						&& app.isRemindDay(taskModel.getIsRound(),
								taskModel.getRoundValue(),
								taskModel.getCreatetime())) {
					final SimpleDateFormat timeSdf = new SimpleDateFormat(
							"H:mm");
					// H:mm writes the hour without a leading zero, such as 9:05, so a stored time
					// matches only in that exact form and only on a pass that falls within that
					// minute.
					final String remindTime = timeSdf.format(new Date());

					if (remindTime.equals(taskModel.getTime())) {
						final String text = "#" + taskModel.getTypeName()
								+ "#" + "第" + taskModel.getTotalDay() + "天了！";

						app.showTaskNotification(text, taskModel.getTaskId(),
								taskModel.getTypeid(),
								taskModel.getTypeName(),
								taskModel.getTotalDay());
					}
				}
			}
		}

		// 等待下次循环
		BaseApplication.handler.postDelayed(this, 60 * 1000);
	}

}
