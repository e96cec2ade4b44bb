/*
 * Runs the real watchdog and power-off threads against the Lztek stub and Robolectric's record of
 * started activities, waiting on the wall clock because the threads keep their own timing. Setup
 * registers a player activity with a MAIN/LAUNCHER filter, so a launch intent for its package can
 * be resolved, and then binds a fresh service. Each test clears the shared power window
 * afterwards. Tests poll REQUESTS or started activities up to a deadline instead of sleeping a
 * fixed time.
 */
package com.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lztek.toolkit.Lztek;
import com.obreria.receiver.IReceiverAidl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;

/** The watchdog and power-off threads, as ReceiverService.onCreate starts them. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {
    private static final ComponentName PLAYER =
            new ComponentName("com.obreria.player", "com.obreria.player.activity.WelcomeActivity");
    private final Application app = RuntimeEnvironment.getApplication();
    private IReceiverAidl receiver;

    @Before
    public void startService() {
        Lztek.REQUESTS.clear();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(PLAYER);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(PLAYER, launcher);
        ReceiverService service = Robolectric.buildService(ReceiverService.class).create().get();
        receiver = IReceiverAidl.Stub.asInterface(service.onBind(new Intent()));
    }

    @After
    public void clearPowerWindow() {
        ScreenThread.instance().setPowerTime(null, null);
    }

    @Test
    public void watchdogLaunchesPlayerWhenBeatsStop() throws Exception {
        receiver.beat(true);

        // Beats start and then stop. Within 65 seconds the watchdog must have started the player
        // activity.
        assertEquals(PLAYER, awaitStartedActivity(65).getComponent());
    }

    @Test
    public void watchdogStaysQuietWhileSuspended() throws Exception {
        receiver.beat(true);
        receiver.beat(false);

        // Once suspended after a single beat, the watchdog must start nothing over the same 65
        // seconds.
        assertNull(awaitStartedActivity(65));
    }

    @Test
    public void fiveLaunchesWithinFiveMinutesReboot() throws Exception {
        receiver.beat(true);
        // Leaves the watchdog unfed for up to four minutes. The repeated launches are expected to
        // end in a reboot request before then.
        long deadline = System.currentTimeMillis() + 240_000;
        while (!Lztek.REQUESTS.contains("hardReboot") && System.currentTimeMillis() < deadline) {
            Thread.sleep(1000);
        }
        assertTrue(Lztek.REQUESTS.contains("hardReboot"));
    }

    @Test
    public void powersOffInsideTheWindowWithWakeAlarm() throws Exception {
        int seconds = awaitAlarmSeconds(120);
        // A window ending 120 s away yields an alarm a little under 120 s, allowing for time spent
        // before the request. One ending 20 s away still asks for 60.
        assertTrue(seconds > 110 && seconds <= 120);
        assertEquals(60, awaitAlarmSeconds(20));

        // After the window is cleared and the thread gets a second to notice, six quiet seconds
        // show that it no longer powers off.
        ScreenThread.instance().setPowerTime(null, null);
        Thread.sleep(1000);
        Lztek.REQUESTS.clear();
        Thread.sleep(6000);
        assertTrue(Lztek.REQUESTS.isEmpty());
    }

    /** Opens a window from a minute ago until onSeconds from now; the wake alarm's seconds. */
    private static int awaitAlarmSeconds(int onSeconds) throws Exception {
        Calendar off = Calendar.getInstance();
        off.add(Calendar.MINUTE, -1);
        Calendar on = Calendar.getInstance();
        on.add(Calendar.SECOND, onSeconds);
        Lztek.REQUESTS.clear();
        ScreenThread.instance().setPowerTime(off, on);
        // Polls every 100 ms for up to 8 s until the power-off thread records its first request.
        for (int i = 0; i < 80 && Lztek.REQUESTS.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The first request must read "alarmPoweron <seconds>". Any other request makes the
        // substring or parse throw and fail the test.
        return Integer.parseInt(Lztek.REQUESTS.get(0).substring("alarmPoweron ".length()));
    }

    private Intent awaitStartedActivity(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Each call takes the next recorded start, so one launch is seen only once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(1000);
        }
        return null;
    }
}
