package com.lorvibex.ane.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work that restoreTimers schedules: posts the due notifications and drops the
 * expired ones. The controller keeps the first context it was given.
 */
public class NotificationWork extends Worker {
	public NotificationWork(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		NotificationController.getInstance().initialize(getApplicationContext());
		NotificationController.getInstance().process();
		return Result.success();
	}
}
