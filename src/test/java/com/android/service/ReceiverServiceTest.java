/*
 * Drives ReceiverService through its AIDL interface in Robolectric and checks what reaches the
 * device and the user: requests recorded by the Lztek stub, TOAST broadcasts, shared preferences,
 * and ScreenThread and BeatThread fields read by reflection. Each test binds a fresh service after
 * clearing the recorded requests. Afterwards it restores the power window and the default time
 * zone, because ScreenThread is one shared instance and TimeZone.setDefault is process-wide.
 * Schedule tests pin local time to a Wednesday noon, so the expected sleep and wake toasts can be
 * written as fixed day offsets from today.
 */
package com.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.lztek.toolkit.Lztek;
import com.obreria.receiver.IReceiverAidl;
import com.obreria.receiver.tools.DutyTimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {
    /**
     * Captured when the test instance is built, before any test swaps the default, so restore can
     * put the real zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private IReceiverAidl receiver;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // REQUESTS is static and outlives a test, so it is emptied first for the exact-list
        // assertions below to hold.
        Lztek.REQUESTS.clear();
        ReceiverService service = Robolectric.buildService(ReceiverService.class).create().get();
        // onBind hands back the service's binder in this process, so asInterface gives the local
        // stub object and calls run directly on the test thread.
        receiver = IReceiverAidl.Stub.asInterface(service.onBind(new Intent()));
    }

    @After
    public void restore() {
        // Clearing the window keeps a schedule armed by one test from carrying into later tests
        // through the shared ScreenThread.
        ScreenThread.instance().setPowerTime(null, null);
        TimeZone.setDefault(zone);
    }

    @Test
    public void setTimeSetsClockAndReappliesSchedule() throws Exception {
        // A saved Wednesday schedule that setTime is expected to reapply, so its sleep toast
        // follows the time-result toast.
        DutyTimeManager.save(app, new ArrayList<>(Arrays.asList("08:00-18:00|3|true")));
        receiver.setTime(1_700_000_000_000L);

        assertEquals("[setSystemTime 1700000000000]", Lztek.REQUESTS.toString());
        List<String> toasts = toasts();
        assertEquals("set time result", toasts.get(0));
        assertTrue(toasts.get(1).startsWith(" sleep at "));
    }

    @Test
    public void rebootAndShutdownAskTheDevice() throws Exception {
        receiver.reboot();
        receiver.shutdown();

        assertEquals("[hardReboot, hardShutdown]", Lztek.REQUESTS.toString());
    }

    @Test
    public void installReachesTheDeviceInstaller() throws Exception {
        File apk = File.createTempFile("player", ".apk");
        receiver.install(apk.getPath());

        assertEquals(Arrays.asList("installApplication " + apk.getPath()), Lztek.REQUESTS);
        assertEquals(Arrays.asList("pm install -r " + apk.getPath(), "pm install -r " + apk.getPath()),
                toasts().subList(0, 2));
    }

    @Test
    public void beatFeedsAndSuspendsTheWatchdog() throws Exception {
        BeatThread watchdog = BeatThread.Companion.instance();
        receiver.beat(true);
        assertFalse(ReflectionHelpers.<Boolean>getField(watchdog, "beatSuspended"));
        assertTrue(ReflectionHelpers.<Boolean>getField(watchdog, "bootAction"));
        receiver.beat(false);
        assertTrue(ReflectionHelpers.<Boolean>getField(watchdog, "beatSuspended"));
    }

    @Test
    public void setPowerStoresScheduleAndArmsTheNextWindow() throws Exception {
        freezeAtWednesdayNoon();
        // Day 3 is Wednesday. At noon, now falls inside 08:00-18:00, so the machine sleeps at
        // 18:00 today and wakes at 08:00 on the next Wednesday, seven days on.
        assertEquals(window(0, "18:00", 7, "08:00"), schedule("08:00-18:00|3|true"));

        assertEquals(new HashSet<>(Arrays.asList("08:00-18:00|3|true")),
                app.getSharedPreferences("duty", Context.MODE_PRIVATE).getStringSet("time", null));
        // ScreenThread's off time must match the toast's sleep time to the second, formatted in
        // the same frozen zone.
        Calendar off = ReflectionHelpers.getField(ScreenThread.instance(), "offTime");
        assertEquals(at(0, "18:00"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(off.getTime()));
    }

    @Test
    public void scheduleBetweenSpansSleepsNowUntilTheNextStart() throws Exception {
        freezeAtWednesdayNoon();
        // Noon falls between the 08:00-10:00 and 14:00-18:00 spans. Power goes off two minutes
        // from now and back on at 14:00 today, whatever the order of the entries.
        assertEquals(window(0, "12:02", 0, "14:00"), schedule("14:00-18:00|3|true", "08:00-10:00|3|true"));
    }

    @Test
    public void scheduleWrapsToNextWeekWithSundayAsSeven() throws Exception {
        freezeAtWednesdayNoon();
        // Days run from 1 for Monday to 7 for Sunday. From Wednesday, the next Monday is five days
        // ahead and the next Sunday four.
        assertEquals(window(0, "12:02", 5, "08:00"), schedule("08:00-10:00|1|true"));
        assertEquals(window(0, "12:02", 4, "08:00"), schedule("08:00-10:00|7|true"));
    }

    @Test
    public void scheduleMergesSpansLessThanThreeMinutesApart() throws Exception {
        freezeAtWednesdayNoon();
        // A two-minute gap (12:30 to 12:32) is bridged into one 08:00-18:00 span. A three-minute
        // gap to 12:33 is not, so power is off only from 12:30 to 12:33.
        assertEquals(window(0, "18:00", 7, "08:00"), schedule("08:00-12:30|3|true", "12:32-18:00|3|true"));
        assertEquals(window(0, "12:30", 0, "12:33"), schedule("08:00-12:30|3|true", "12:33-18:00|3|true"));
    }

    @Test
    public void scheduleSkipsDisabledBackwardAndMalformedEntries() throws Exception {
        freezeAtWednesdayNoon();
        // The disabled entry, the one ending before it starts and the one with no end are ignored.
        // Only 14:00-15:00 remains, so noon gets the between-spans result.
        assertEquals(window(0, "12:02", 0, "14:00"),
                schedule("08:00-18:00|3|false", "18:00-08:00|3|true", "08:00|3|true", "14:00-15:00|3|true"));
    }

    @Test
    public void observerBootIsStored() throws Exception {
        assertTrue(receiver.observerBoot(true));
        assertTrue(app.getSharedPreferences("Boot", Context.MODE_PRIVATE).getBoolean("boot", false));
    }

    @Test
    public void deviceIdIsTheSerialNumber() throws Exception {
        // When ro.serialno is unset, an empty string, not null, is expected.
        ShadowSystemProperties.override("ro.serialno", "LZ0042");
        assertEquals("LZ0042", receiver.getDeviceId());
        ShadowSystemProperties.override("ro.serialno", null);
        assertEquals("", receiver.getDeviceId());
    }

    @Test
    public void namesAndPathsOfTheStorages() throws Exception {
        StorageManager storage = app.getSystemService(StorageManager.class);
        // Starts from no volumes and adds a single mounted removable card, so the names and paths
        // below rest on that one volume.
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/1A2B"), "SD card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());

        // The three names are fixed. The second inner storage has no volume here, and its path
        // comes back as an empty string.
        assertArrayEquals(new String[] {"sdcard", "innersdcard", "innersdcard2"}, receiver.getName());
        assertArrayEquals(new String[] {"/storage/1A2B", "/storage/emulated/0", ""}, receiver.getPath());
    }

    @Test
    public void shouldCleanBelowSixtyPercentFree() throws Exception {
        String dir = app.getFilesDir().getPath();
        // registerStats takes block count, free blocks and available blocks. 50 of 100 free is
        // 50%, below sixty percent, so cleaning is due; 70 of 100 is above that line.
        ShadowStatFs.registerStats(dir, 100, 50, 50);
        assertTrue(receiver.shouldClean(dir));
        ShadowStatFs.registerStats(dir, 100, 70, 70);
        assertFalse(receiver.shouldClean(dir));
    }

    @Test
    public void bitmapAndVersion() throws Exception {
        assertNotNull(receiver.getBitmap());
        assertEquals("lztek", receiver.getVersion());
    }

    /**
     * Broadcasts pile up over the whole test, so the last TOAST is the one this setPower call
     * sent.
     */
    private String schedule(String... entries) throws Exception {
        receiver.setPower(new ArrayList<>(Arrays.asList(entries)));
        List<String> toasts = toasts();
        return toasts.get(toasts.size() - 1);
    }

    private List<String> toasts() {
        List<String> messages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Other broadcast actions are skipped, and messages keep the order in which they were
            // sent.
            if ("qihang.intent.action.TOAST".equals(intent.getAction())) {
                messages.add(intent.getStringExtra("message"));
            }
        }
        return messages;
    }

    /** Makes the local time now Wednesday 12:00 by the offset of the default time zone. */
    private static void freezeAtWednesdayNoon() {
        long day = 86_400_000L;
        long week = 7 * day;
        // 1970-01-01 was a Thursday, four days after a Sunday.
        long sinceSunday = (System.currentTimeMillis() + 4 * day) % week;
        // Chooses the offset that moves now to 3.5 days after Sunday 00:00, kept within [-3.5,
        // 3.5) days so it fits SimpleTimeZone's int. If UTC now is Wednesday 00:00, sinceSunday is
        // 3 days and the offset is floorMod(0.5 + 3.5, 7) - 3.5 = 0.5 days, which gives local
        // Wednesday 12:00.
        long offset = Math.floorMod(3 * day + day / 2 - sinceSunday + week / 2, week) - week / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Wednesday noon"));
    }

    /** The toast that DutyTimeManager gives for that power-off window. */
    private static String window(int offDays, String off, int onDays, String on) {
        return " sleep at " + at(offDays, off) + " wakeup at " + at(onDays, on);
    }

    /** That time, days after today, as DutyTimeManager formats it. */
    private static String at(int days, String time) {
        // Uses the default zone set by freezeAtWednesdayNoon, so day 0 is that Wednesday.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()) + " " + time + ":00";
    }
}
