package com.quavatix.usagemonitor.android.scheduler

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * A JobScheduler scheduled job that passes its job id to the TaskScheduler
 */
public class Task : android.app.job.JobService() {

	/**
	 * Returns false even when the SDK is not activated, so the job always ends as soon as this
	 * returns.
	 */
	override fun onStartJob(jobParameters: android.app.job.JobParameters): Boolean {

		if (UMSDK.isSDKActivated()) {
			// The job id is passed on unchanged as the task id.
			var taskId = jobParameters.jobId;
			RMLog.logV("JobService called for task $taskId");
			TaskScheduler.instance.processTask(taskId);
		}

		return false;	// the work has already been done
	}

	override fun onStopJob(jobParameters: android.app.job.JobParameters): Boolean {
		return false;	// do not reschedule
	}

}
