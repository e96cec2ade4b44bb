/*
 * Stand-in for the vendor SDK of the Lztek boards, a device that is not rebuilt here. It never
 * touches this machine (no clock change, reboot or power-off): each request is recorded in
 * REQUESTS, where a test can read it, and screenCapture writes a blank PNG of the display's size.
 */
package com.lztek.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lztek {
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private final Context context;

    private Lztek(Context context) {
        this.context = context;
    }

    public static Lztek create(Context context) {
        return new Lztek(context);
    }

    public void setSystemTime(long millis) {
        REQUESTS.add("setSystemTime " + millis);
    }

    public void hardReboot() {
        REQUESTS.add("hardReboot");
    }

    public void hardShutdown() {
        REQUESTS.add("hardShutdown");
    }

    public void installApplication(String path) {
        REQUESTS.add("installApplication " + path);
    }

    public void alarmPoweron(int seconds) {
        REQUESTS.add("alarmPoweron " + seconds);
    }

    public void screenCapture(String path) throws IOException {
        REQUESTS.add("screenCapture " + path);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap blank = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
