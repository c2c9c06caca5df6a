/*
 * Schedules, cancels and runs background tasks keyed by an integer task id, and does nothing
 * unless the SDK reports itself activated. On Android O and later a task becomes a JobScheduler
 * job whose job id is the task id and whose service is Task. On older versions it becomes an
 * AlarmManager alarm that broadcasts to AlarmReceiver with the id in the TASK_ID extra. The same
 * id must be passed to scheduleTask and cancelTask, because cancelling finds the job or alarm by
 * that id alone. processTask maps a fired task's id to its action.
 */
package com.quavatix.usagemonitor.android.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.core.PrivacyModeManager;
import com.quavatix.usagemonitor.android.init.ContextProvider;
import com.quavatix.usagemonitor.android.localservice.LocalService;
import com.quavatix.usagemonitor.android.utils.RMLog;

public final class TaskScheduler {
    /**
     * Shared single instance; the constructor is private, so callers go through this field.
     */
    public static final TaskScheduler instance = new TaskScheduler();

    /**
     * Builds the broadcast PendingIntent for a task. The task id doubles as the request code, so
     * each id gets its own PendingIntent, and scheduling and cancelling the same id resolve to the
     * same one.
     */
    private final PendingIntent createPendingIntent(Context context, int taskId, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("TASK_ID", taskId);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, taskId, intent, flags);
    }

    public final void cancelTask(int taskId) {
        if (UMSDK.isSDKActivated()) {
            Context context = ContextProvider.Companion.getApplicationContext();
            // This branch must match the one in scheduleTask: a task scheduled as a job can only
            // be cancelled through JobScheduler, and an alarm only through AlarmManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(taskId);
                    RMLog.logV("Cancelled scheduled job for task " + taskId);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Rebuilds an equivalent PendingIntent instead of keeping the original.
                // AlarmManager cancels by intent equality, which ignores extras, so the component,
                // package and request code must match.
                PendingIntent pfi = createPendingIntent(context, taskId, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null && pfi != null) {
                    alarmManager.cancel(pfi);
                    RMLog.logV("Cancelled alarm for task " + taskId);
                }
            }
        }
    }

    public final void scheduleTask(int taskId, long delayMs, boolean repeating) {
        if (UMSDK.isSDKActivated()) {
            Context context = ContextProvider.Companion.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName componentName = new ComponentName(context, Task.class);
                // Scheduling a JobInfo with an id already in use replaces the pending job for that
                // task.
                JobInfo.Builder builder = new JobInfo.Builder(taskId, componentName);
                if (repeating) {
                    // For repeating tasks delayMs is the period, not an initial delay.
                    builder.setPeriodic(delayMs);
                } else {
                    // One-shot jobs get a window from delay to delay plus 5%. For 60000 ms the
                    // slack is 3000 ms, so the job runs between 60000 and 63000 ms. Integer
                    // division makes the slack 0 for delays under 20 ms.
                    long deadlineSlackMs = (5 * delayMs) / 100;
                    builder.setMinimumLatency(delayMs);
                    builder.setOverrideDeadline(delayMs + deadlineSlackMs);
                }
                // Keeps the job across device reboots.
                builder.setPersisted(true);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    RMLog.logV("Scheduled job for task " + taskId + " with min delay of " + (delayMs / 1000) + " seconds, repeats = " + repeating);
                    jobScheduler.schedule(builder.build());
                }
                // Returning here limits the alarm path below to pre-O devices.
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                RMLog.logV("Set alarm for task " + taskId + " with delay = " + (delayMs / 1000) + " seconds, repeats = " + repeating);
                // RTC alarms use wall-clock time, so the trigger is now plus delayMs, and a change
                // to the clock shifts when the alarm fires.
                long currentTimeMillis = System.currentTimeMillis();
                PendingIntent pendingIntent = createPendingIntent(context, taskId, PendingIntent.FLAG_UPDATE_CURRENT);
                if (pendingIntent != null) {
                    if (repeating) {
                        // Fires first after delayMs, then about every delayMs; the system may
                        // batch inexact repeats.
                        alarmManager.setInexactRepeating(AlarmManager.RTC, currentTimeMillis + delayMs, delayMs, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC, currentTimeMillis + delayMs, pendingIntent);
                    }
                }
            }
        }
    }

    /**
     * Runs when a scheduled task fires. Every id is logged, but only the two ids checked below
     * lead to an action; any other id is ignored.
     */
    public final void processTask(int taskId) {
        if (UMSDK.isSDKActivated()) {
            Context context = ContextProvider.Companion.getApplicationContext();
            RMLog.logV("TaskScheduler.onProcessTask for task " + taskId);
            if (taskId == LocalService.TASK_SET_FOREGROUND) {
                LocalService.Companion.setServiceForeground();
            } else if (taskId == PrivacyModeManager.TASK_END_PRIVACY_MODE) {
                PrivacyModeManager.INSTANCE.stopPrivacyMode(context);
            }
        }
    }

    private TaskScheduler() {
    }
}
