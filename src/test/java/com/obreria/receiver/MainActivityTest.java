/*
 * Exercises MainActivity's start-up and buttons in Robolectric. It checks the Lztek stub's
 * recorded requests, toasts, view text and the shared ScreenThread's power window. Recorded
 * requests are cleared before each test and the power window after it, since both are static and
 * outlive one activity. Most tests build the activity through start() with no intent, click a
 * button by id and assert what reached the device.
 */
package com.obreria.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.service.ReceiverService;
import com.android.service.ScreenThread;
import com.lztek.toolkit.Lztek;
import com.obreria.receiver.utils.Machine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Minute precision, so a time label written during the test matches now unless a minute
     * boundary passes between the two reads.
     */
    private final SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Before
    public void clearRequests() {
        Lztek.REQUESTS.clear();
    }

    @After
    public void clearPowerWindow() {
        ScreenThread.instance().setPowerTime(null, null);
    }

    /** The app's start: MainActivity through the manifest's MAIN/LAUNCHER intent. */
    @Test
    public void opensFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // The version label shows the serial number after "Mac:", so the serial number is set
        // before the activity reads it.
        ShadowSystemProperties.override("ro.serialno", "LZ0042");
        // Going through the package manager's launch intent checks that the manifest routes the
        // launcher to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Mac:LZ0042 Version:1.0", text(activity, R.id.version));
        assertTrue(text(activity, R.id.txt_time).startsWith(minutes.format(new Date())));
        assertFalse(activity.isFinishing());
        assertServiceStarted(app);
    }

    @Test
    public void bootExtraFinishesAndStillStartsService() {
        // With action_boot true, the activity finishes itself at once but must still start
        // ReceiverService.
        Intent boot = new Intent().putExtra("action_boot", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, boot).setup().get();

        assertTrue(activity.isFinishing());
        assertServiceStarted(RuntimeEnvironment.getApplication());
    }

    @Test
    public void upgradeInstallsPlayerApk() throws Exception {
        // player.apk is looked for in the root of external storage. That directory may not exist
        // yet under Robolectric, hence mkdirs.
        File apk = new File(Environment.getExternalStorageDirectory(), "player.apk");
        assertTrue(apk.getParentFile().isDirectory() || apk.getParentFile().mkdirs());
        assertTrue(apk.createNewFile());

        start().findViewById(R.id.install).performClick();

        assertEquals("installApplication " + apk.getPath(), Lztek.REQUESTS.get(0));
    }

    @Test
    public void upgradeWithoutPlayerApkAsksForIt() {
        start().findViewById(R.id.install).performClick();

        assertEquals("Please put the package in the root directory and change the name to player.apk",
                ShadowToast.getTextOfLatestToast());
        assertTrue(Lztek.REQUESTS.isEmpty());
    }

    @Test
    public void shutDownAsksTheDevice() {
        start().findViewById(R.id.shutDown).performClick();

        assertEquals("[hardShutdown]", Lztek.REQUESTS.toString());
    }

    @Test
    public void rebootAsksTheDevice() {
        start().findViewById(R.id.reboot).performClick();

        assertEquals("[hardReboot]", Lztek.REQUESTS.toString());
    }

    @Test
    public void changeTimeSetsTheSystemTime() throws Exception {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.edt_date)).setText("2026-03-04 05:06:07");
        ((TextView) activity.findViewById(R.id.txt_time)).setText("");
        // The time label is blanked first, so the check below shows that the click rewrote it with
        // the current time.
        activity.findViewById(R.id.changeTime).performClick();

        // Parsed in the default zone, the same zone the activity is expected to parse in, so the
        // expected milliseconds match the recorded setSystemTime.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07").getTime();
        assertEquals("setSystemTime " + time, Lztek.REQUESTS.get(0));
        assertTrue(text(activity, R.id.txt_time).startsWith(minutes.format(new Date())));
    }

    @Test
    public void alarmClockArmsThePowerWindow() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.edt_clock_time)).setText("01:30");
        long before = System.currentTimeMillis();
        // With input 01:30, power is expected to go off a minute after the click and come back 90
        // minutes after it.
        activity.findViewById(R.id.alarmClock).performClick();

        Calendar off = ReflectionHelpers.getField(ScreenThread.instance(), "offTime");
        Calendar on = ReflectionHelpers.getField(ScreenThread.instance(), "onTime");
        // The one-second tolerance covers the time between the reading of before and the click's
        // own clock read.
        assertEquals(60_000, off.getTimeInMillis() - before, 1000);
        assertEquals(90 * 60_000, on.getTimeInMillis() - before, 1000);
    }

    @Test
    public void alarmClockRejectsOtherInput() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.edt_clock_time)).setText("1:30");
        // "1:30" lacks a two-digit hour and is rejected, so no window is armed.
        activity.findViewById(R.id.alarmClock).performClick();

        assertEquals("Input error", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ReflectionHelpers.getField(ScreenThread.instance(), "offTime"));
    }

    @Test
    public void screenshotIsShown() {
        MainActivity activity = start();
        // The click captures the screen through the device stub to a file ending in /Screen.png
        // and shows the decoded bitmap.
        activity.findViewById(R.id.btn_screen).performClick();

        ImageView image = activity.findViewById(R.id.img_screen);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertTrue(Lztek.REQUESTS.get(0).endsWith("/Screen.png"));
    }

    @Test
    public void undecodableScreenshotGivesNoBitmap() throws Exception {
        File corrupt = File.createTempFile("Screen", ".png");
        Files.write(corrupt.toPath(), new byte[] {1, 2, 3, (byte) 0xAE, 0x42, 0x60, (byte) 0x82});
        // By default, Robolectric's BitmapFactory gives a placeholder bitmap for any data. Turning
        // that off lets undecodable bytes yield null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        // compressImageFromFile is private, so it is called by reflection on the Machine instance.
        assertNull(ReflectionHelpers.callInstanceMethod(Machine.INSTANCE, "compressImageFromFile",
                ClassParameter.from(String.class, corrupt.getPath())));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertServiceStarted(Application app) {
        // Takes the oldest started service not yet taken, so each call checks a single start
        // request.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), started.getComponent().getClassName());
    }
}
