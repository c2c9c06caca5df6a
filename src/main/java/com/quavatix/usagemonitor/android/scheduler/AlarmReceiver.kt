package com.quavatix.usagemonitor.android.scheduler

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * When an AlarmManager alarm is sent this receiver reads the TASK_ID extra from the intent
 * and, if the SDK is activated, asks the TaskScheduler to process the taskId.
 */
public class AlarmReceiver : android.content.BroadcastReceiver() {

	override fun onReceive(context: android.content.Context, intent: android.content.Intent) {

		// When the SDK is not activated the alarm is ignored and nothing is logged.
		if (UMSDK.isSDKActivated()) {
			// A missing TASK_ID extra gives 0, which is then passed to processTask like any other
			// id.
			var taskId = intent.getIntExtra("TASK_ID", 0);
			RMLog.logV("AlarmReceiver called for task $taskId");
			TaskScheduler.instance.processTask(taskId);
		}

	}
}
