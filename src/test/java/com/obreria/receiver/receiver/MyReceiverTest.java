/*
 * Sends broadcasts to the app's manifest receiver in Robolectric and checks their effects: boot
 * completion starts ReceiverService and arms the saved schedule, and the TOAST action shows its
 * message. Broadcasts are delivered on the main looper, so each test idles the looper before
 * asserting.
 */
package com.obreria.receiver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.service.ReceiverService;
import com.android.service.ScreenThread;
import com.obreria.receiver.tools.DutyTimeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearPowerWindow() {
        ScreenThread.instance().setPowerTime(null, null);
    }

    @Test
    public void bootStartsServiceAndAppliesSchedule() {
        // All seven days are listed, so a power window exists whatever day the test runs on.
        DutyTimeManager.save(app, new ArrayList<>(Arrays.asList("08:00-18:00|1,2,3,4,5,6,7|true")));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), started.getComponent().getClassName());
        // A non-null offTime shows that the saved schedule reached the shared ScreenThread.
        assertNotNull(ReflectionHelpers.getField(ScreenThread.instance(), "offTime"));
    }

    @Test
    public void toastShowsTheMessage() {
        app.sendBroadcast(new Intent("qihang.intent.action.TOAST").putExtra("message", "hello"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
