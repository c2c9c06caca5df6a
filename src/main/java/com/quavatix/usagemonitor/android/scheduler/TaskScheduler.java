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
    public static final TaskScheduler instance = new TaskScheduler();

    private final PendingIntent createPendingIntent(Context context, int i, int i2) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("TASK_ID", i);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, i, intent, i2);
    }

    public final void cancelTask(int i) {
        if (UMSDK.isSDKActivated()) {
            Context context = ContextProvider.Companion.getApplicationContext();
            if (Build.VERSION.SDK_INT >= 26) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                if (jobScheduler != null) {
                    jobScheduler.cancel(i);
                    RMLog.logV("Cancelled scheduled job for task " + i);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                PendingIntent pfi = createPendingIntent(context, i, 134217728);
                if (alarmManager != null && pfi != null) {
                    alarmManager.cancel(pfi);
                    RMLog.logV("Cancelled alarm for task " + i);
                }
            }
        }
    }

    public final void scheduleTask(int i, long j, boolean z) {
        if (UMSDK.isSDKActivated()) {
            Context context = ContextProvider.Companion.getApplicationContext();
            if (Build.VERSION.SDK_INT >= 26) {
                ComponentName componentName = new ComponentName(context, Task.class);
                JobInfo.Builder builder = new JobInfo.Builder(i, componentName);
                if (z) {
                    builder.setPeriodic(j);
                } else {
                    long j2 = (5 * j) / 100;
                    builder.setMinimumLatency(j);
                    builder.setOverrideDeadline(j + j2);
                }
                builder.setPersisted(true);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                if (jobScheduler != null) {
                    RMLog.logV("Scheduled job for task " + i + " with min delay of " + (j / 1000) + " seconds, repeats = " + z);
                    jobScheduler.schedule(builder.build());
                }
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            if (alarmManager != null) {
                RMLog.logV("Set alarm for task " + i + " with delay = " + (j / 1000) + " seconds, repeats = " + z);
                long currentTimeMillis = System.currentTimeMillis();
                PendingIntent pendingIntent = createPendingIntent(context, i, 134217728);
                if (pendingIntent != null) {
                    if (z) {
                        alarmManager.setInexactRepeating(AlarmManager.RTC, currentTimeMillis + j, j, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC, currentTimeMillis + j, pendingIntent);
                    }
                }
            }
        }
    }

    public final void processTask(int i) {
        if (UMSDK.isSDKActivated()) {
            ContextProvider.Companion companion = ContextProvider.Companion;
            Context context = companion.getApplicationContext();
            RMLog.logV("TaskScheduler.onProcessTask for task " + i);
            if (i == 1) {
                LocalService.Companion.setServiceForeground();
            } else if (i == 2) {
                PrivacyModeManager.INSTANCE.stopPrivacyMode(context);
            }
        }
    }

    private TaskScheduler() {
    }
}
