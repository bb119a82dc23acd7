/*
 * Robolectric tests of the keep-alive chain that keeps the call service (MySer) running. The
 * scheduler service (SchedSer) starts MySer when it is created, when its job runs and when it is
 * destroyed, and it keeps a single pending job. MySer, once created, reacts to a screen-off
 * broadcast by starting DaemonSer. DaemonSer sets a repeating alarm aimed at itself and starts
 * MySer, and MySer starts itself again when destroyed. Each test ends with AppDriver.reset().
 */
package com.brileto.colorphonecallscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brileto.colorphonecallscreen.service.DaemonSer;
import com.brileto.colorphonecallscreen.service.MySer;
import com.brileto.colorphonecallscreen.service.SchedSer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        AppDriver.reset();
    }

    /**
     * Takes the next start intent off the shadow application's queue. Each call removes one entry,
     * so consecutive asserts check the order of starts, and null means nothing further was
     * started.
     */
    private String nextService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void schedulerRestartsTheCallServiceAndKeepsOneJob() {
        ServiceController<SchedSer> scheduler = Robolectric.buildService(SchedSer.class).create();
        assertEquals(MySer.class.getName(), nextService());
        // A second create must not add a second job: the pending list still holds exactly one,
        // under id 10021452. Clearing the started services right after drops the MySer start from
        // this second create, so later checks see only starts that happen afterwards.
        Robolectric.buildService(SchedSer.class).create();
        shadowOf(app).clearStartedServices();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(10021452, jobs.get(0).getId());
        // The job's window must be non-empty: its latest run time may not come before its
        // earliest.
        assertTrue(jobs.get(0).getMaxExecutionDelayMillis() >= jobs.get(0).getMinLatencyMillis());

        // The job parameters are null here, so running the job depends only on the service's own
        // state.
        scheduler.get().onStartJob(null);
        assertEquals(MySer.class.getName(), nextService());
        scheduler.destroy();
        assertEquals(MySer.class.getName(), nextService());

        // Makes ActivityManager report MySer as already running. A fresh scheduler's job then
        // starts nothing, and the queue stays empty.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MySer.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        Robolectric.buildService(SchedSer.class).create().get().onStartJob(null);
        assertNull(nextService());
    }

    @Test
    public void screenOffStartsTheDaemonWhichRestartsItselfAndTheCallService() {
        Robolectric.buildService(MySer.class).create();
        shadowOf(app).clearStartedServices();
        // The broadcast reaches the receiver only once the main looper is idled. The receiver
        // exists only because MySer was created first.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(DaemonSer.class.getName(), daemon.getComponent().getClassName());

        // DaemonSer gets the exact intent it was started with, then one start command with flags 0
        // and start id 1.
        Robolectric.buildService(DaemonSer.class, daemon).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 60000 ms is a one-minute repeat, and the alarm's PendingIntent targets DaemonSer itself.
        assertEquals(60000L, alarm.getIntervalMs());
        assertEquals(DaemonSer.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(MySer.class.getName(), nextService());
    }

    @Test
    public void callServiceStartsItselfAgainWhenDestroyed() {
        Robolectric.buildService(MySer.class).create().destroy();
        assertEquals(MySer.class.getName(), nextService());
    }
}
