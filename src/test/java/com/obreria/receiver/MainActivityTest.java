package com.obreria.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.service.ReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start: MainActivity through the manifest's MAIN/LAUNCHER intent. */
    @Test
    public void opensFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.serialno", "LZ0042");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Mac:LZ0042 Version:1.0", text(activity, "version"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        assertTrue(text(activity, "txt_time").startsWith(now));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), started.getComponent().getClassName());
    }

    private static String text(MainActivity activity, String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        return ((android.widget.TextView) activity.findViewById(resId)).getText().toString();
    }
}
