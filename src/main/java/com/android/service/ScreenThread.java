/*
 * A lazily created singleton thread that wakes every five seconds and, while the current time lies
 * inside the off window set by setPowerTime, arms a wake-up alarm and powers the device off
 * through root shell commands. setContext must be called before the window is reached, because the
 * power-off path builds its toolkit object from that context. requestStop and setPowerTime both
 * interrupt the thread; the interrupt is caught and printed, and the loop then re-checks the stop
 * flag.
 */
package com.android.service;

import android.content.Context;

import com.lztek.toolkit.Lztek;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class ScreenThread extends Thread {
    /**
     * Created on the first call to instance() under the class lock; every caller shares this one
     * thread object.
     */
    private static ScreenThread instance;
    Context context;
    private final String TAG = ScreenThread.class.getSimpleName();
    private volatile boolean stopRequested = false;
    /**
     * Both window ends must be non-null for a power-off; volatile lets run() see values written
     * from other threads.
     */
    private volatile Calendar offTime;
    private volatile Calendar onTime;

    private ScreenThread() {
        super("ScreenThread");
    }

    public static synchronized ScreenThread instance() {
        if (instance == null) {
            instance = new ScreenThread();
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void requestStop() {
        stopRequested = true;
        // Interrupting cuts the sleep short, so the loop sees the flag without waiting out the
        // rest of the five seconds.
        this.interrupt();
    }

    public void setPowerTime(Calendar off, Calendar on) {
        this.offTime = off;
        this.onTime = on;
        // The interrupt aborts the current wait; the catch below prints it, and the loop then
        // starts a fresh five-second sleep before checking the new window.
        this.interrupt();
    }

    @Override
    public void run() {

        while (!stopRequested) {
            try {

                Thread.sleep(5000);
                boolean wantOffScreen = false;
                if (offTime != null && onTime != null) {
                    long now = System.currentTimeMillis();
                    long t0 = offTime.getTimeInMillis();
                    long t1 = onTime.getTimeInMillis();
                    // The window is inclusive at both ends, so a time exactly at onTime still
                    // counts as off.
                    if (t0 <= now && now <= t1) {
                        wantOffScreen = true;
                    }
                }
                if (wantOffScreen) {

                    Date date = new Date();
                    long onMillis = onTime.getTimeInMillis();
                    long nowMillis = date.getTime();
                    // Whole seconds left until onTime; for example, ten minutes ahead gives 600.
                    int wakeUpDelay = (int) ((onMillis - nowMillis) / 1000);
                    // A floor of one minute, so a wake-up 25 seconds away is armed for 60 seconds
                    // instead.
                    if (wakeUpDelay < 60) wakeUpDelay = 60;
                    // The leading plus makes the RTC alarm relative, firing that many seconds from
                    // now.
                    String cmd = "echo +" + wakeUpDelay + " > /sys/class/rtc/rtc0/wakealarm";
                    Lztek lztek = Lztek.create(context);
                    lztek.alarmPoweron(wakeUpDelay);
                    // Both alarm paths are armed before the power-off command is issued.
                    SuExec(cmd, null);
                    SuExec("reboot -p", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void SafeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs the command as root with the given working directory, defaulting to the filesystem
     * root, and returns stdout text; a null or blank command, or any exception, gives null.
     */
    private static String SuExec(String cmd, File path) {
        if (cmd == null) {
            return null;
        }
        cmd = cmd.trim();
        if (cmd.length() == 0) {
            return null;
        }

        if (path == null) {
            path = new File("/");
        }

        OutputStream os = null;
        InputStream is = null;
        InputStream es = null;

        try {
            Runtime runtime = Runtime.getRuntime();
            Process p = runtime.exec("su root " + cmd, null, path);

            StringBuffer sbIs = new StringBuffer();
            StringBuffer sbEs = new StringBuffer();

            os = p.getOutputStream();
            is = p.getInputStream();
            es = p.getErrorStream();

            // Reads only the bytes already available at this moment without waiting for the
            // process, so the result holds just the output that arrived before this point.
            while (is.available() > 0) {
                sbIs.append((char) is.read());
            }

            while (es.available() > 0) {
                sbEs.append((char) es.read());
            }

            return sbIs.toString();
        } catch (Exception e) {
            return null;
        } finally {
            SafeClose(os);
            SafeClose(is);
            SafeClose(es);
        }
    }
}
