/*
 * Job service that keeps MySer running. On creation, on each job start and on destruction, it
 * starts MySer if AppUtils reports that MySer is not running: through startService up to API 25,
 * and through startForegroundService from API 26 unless foreground starts are blocked. onCreate
 * also reschedules job 10021452 through scheduleJob. scheduleJob cancels any job with that ID and
 * builds a persisted job that needs any network, as a one-shot run about 15 minutes out on API 24
 * and above, or as a periodic job below that. Each job reports itself finished at once.
 */
package com.brileto.colorphonecallscreen.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.brileto.colorphonecallscreen.util.AppUtils;
import com.brileto.colorphonecallscreen.util.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SchedSer extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Errors in the check or the start are swallowed, NoClassDefFoundError included, so the
        // scheduling call below still runs.
        try {
            if (!AppUtils.isServiceRunning(SchedSer.this, "com.brileto.colorphonecallscreen.service.MySer")) {
                if (Logger.debug) Log.e("KeepAlive", "MySer alive");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    //7.1 and below
                    startService(new Intent(getApplicationContext(), MySer.class));
                } else {
                    //8.0
                    if (!AppUtils.isForegroundStartBlocked()) {
                        startForegroundService(new Intent(getApplicationContext(), MySer.class));
                    }
                }
            }
        } catch (Exception e) {
        } catch (NoClassDefFoundError e) {
        }
        scheduleJob(getApplicationContext());
    }

    public static void scheduleJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Logger.debug) Log.e("KeepAliveJob", "开启 JobService 定时");
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Cancelling first means each call replaces the job under this ID rather than
                    // adding another one.
                    jobScheduler.cancel(10021452);
                }

                // The job targets this same SchedSer class, so each run creates this service
                // again.
                JobInfo.Builder builder = new JobInfo.Builder(10021452, new ComponentName(context.getPackageName(), SchedSer.class.getName()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0
                    builder.setMinimumLatency(15 * 60 * 1000);
                    // On API 24 and above the job is one-shot: earliest 15 × 60 × 1000 = 900 000
                    // ms, latest 930 000 ms. It does not repeat, so the chain continues only
                    // through scheduleJob being called again, as onCreate does.
                    builder.setOverrideDeadline(15 * 60 * 1000 + 30 * 1000);
                    // Backoff starts at 30 000 ms with policy 0, the value of
                    // JobInfo.BACKOFF_POLICY_LINEAR.
                    builder.setBackoffCriteria(30 * 1000, 0);
                } else {
                    // Below API 24 the job repeats every 60 000 ms.
                    builder.setPeriodic(1 * 60 * 1000);

                }
                //requires any network connection
                builder.setPersisted(true);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                // schedule returns RESULT_FAILURE, which is 0, when the job is rejected; only
                // debug builds log this.
                if (jobScheduler != null && jobScheduler.schedule(builder.build()) <= 0) {
                    if (Logger.debug) Log.e("KeepAliveJob", "schedule error！");
                }
                if (Logger.debug) Log.e("KeepAliveJob", "11111111111");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Only checks for MySer and starts it, so returning false, which marks the work as finished,
     * means jobFinished never has to be called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        //注意：该方法是在主线程中执行，需要自行开启异步线程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUtils.isServiceRunning(SchedSer.this, "com.brileto.colorphonecallscreen.service.MySer")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                //7.1 and below
                startService(new Intent(getApplicationContext(), MySer.class));
            } else {
                //8.0
                if (!AppUtils.isForegroundStartBlocked()) {
                    startForegroundService(new Intent(getApplicationContext(), MySer.class));
                }
            }
        }
        return false; // 工作执行完毕了返回false(正在进行返回true)
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (Logger.debug) Log.e("KeepAlive", "onStopJob alive");
        return false;
    }

    @Override
    public void onDestroy() {
        // Starts MySer again, if it is not running, before the framework tears this service down.
        if (Logger.debug) Log.e("KeepAlive", "onDestroy");
        //START SER
        if (!AppUtils.isServiceRunning(SchedSer.this, "com.brileto.colorphonecallscreen.service.MySer")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                //7.1 and below
                startService(new Intent(getApplicationContext(), MySer.class));
            } else {
                //8.0
                if (!AppUtils.isForegroundStartBlocked()) {
                    startForegroundService(new Intent(getApplicationContext(), MySer.class));
                }
            }
        }
        super.onDestroy();
    }


}
