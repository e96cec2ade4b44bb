/*
 * Holds direct references to the views of the main activity layout, so callers use fields instead
 * of findViewById lookups. A concrete subclass finds the views and passes them to the protected
 * constructor, which stores each in a final field. The fields never change after construction. The
 * base ViewDataBinding first receives the binding component, the root view and the local field
 * count.
 */
package com.obreria.receiver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the binding for the main activity layout, in the form the data binding compiler gives it:
 * one field for each view with an id.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout activityMain;
    @NonNull
    public final Button alarmClock;
    @NonNull
    public final Button btnScreen;
    @NonNull
    public final Button changeTime;
    @NonNull
    public final Button changeTimezone;
    @NonNull
    public final Button confirm;
    @NonNull
    public final EditText edtClockTime;
    @NonNull
    public final EditText edtDate;
    @NonNull
    public final ImageView imgScreen;
    @NonNull
    public final Button install;
    @NonNull
    public final Spinner paths;
    @NonNull
    public final Button reboot;
    @NonNull
    public final Button shutDown;
    @NonNull
    public final Button sleep;
    @NonNull
    public final Spinner spiSpinner;
    @NonNull
    public final Spinner spinnerLed;
    @NonNull
    public final TextView txtTime;
    @NonNull
    public final TextView txtTimezone;
    @NonNull
    public final TextView version;
    @NonNull
    public final Button wakeup;

    /**
     * Parameters come in the same order as the fields. Many share a type (ten Buttons, three
     * Spinners, two EditTexts), so swapping two arguments still compiles but binds the wrong view
     * to a field; a subclass must keep this order.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout activityMain, Button alarmClock, Button btnScreen, Button changeTime,
            Button changeTimezone, Button confirm, EditText edtClockTime, EditText edtDate,
            ImageView imgScreen, Button install, Spinner paths, Button reboot, Button shutDown,
            Button sleep, Spinner spiSpinner, Spinner spinnerLed, TextView txtTime,
            TextView txtTimezone, TextView version, Button wakeup) {
        // Java runs the superclass constructor before any of these fields is assigned, so nothing
        // it calls can see the views yet.
        super(_bindingComponent, _root, _localFieldCount);
        this.activityMain = activityMain;
        this.alarmClock = alarmClock;
        this.btnScreen = btnScreen;
        this.changeTime = changeTime;
        this.changeTimezone = changeTimezone;
        this.confirm = confirm;
        this.edtClockTime = edtClockTime;
        this.edtDate = edtDate;
        this.imgScreen = imgScreen;
        this.install = install;
        this.paths = paths;
        this.reboot = reboot;
        this.shutDown = shutDown;
        this.sleep = sleep;
        this.spiSpinner = spiSpinner;
        this.spinnerLed = spinnerLed;
        this.txtTime = txtTime;
        this.txtTimezone = txtTimezone;
        this.version = version;
        this.wakeup = wakeup;
    }
}
