/*
 * Holds the string constants that senders and receivers share: intent action names, and the keys
 * under which extras travel with those intents.
 */
package com.obreria.receiver.utils;

public class BroadcastConsts {

    /**
     * The custom actions share one prefix, and an intent matches only when its action string
     * equals one of these exactly.
     */
    public static final String action_set_time = "qihang.intent.action.SET_TIME";
    public static final String action_timeonline = "qihang.intent.action.TIMEONLINE";
    public static final String action_reboot = "qihang.intent.action.REBOOT";
    public static final String action_shutdown = "qihang.intent.action.SHUTDOWN";
    public static final String action_set_power = "qihang.intent.action.POWER";
    public static final String action_refresh_power = "qihang.intent.action.REFRESH_POWER";
    /**
     * The platform's standard boot-completed action, sent by the system rather than by app code.
     */
    public static final String action_boot = "android.intent.action.BOOT_COMPLETED";
    public static final String action_install_apk = "qihang.intent.action.INSTALL_APK";
    public static final String action_startup_player = "qihang.intent.action.STARTUP_PLAYER";
    public static final String action_toast = "qihang.intent.action.TOAST";

    /**
     * 时间 数组
     */
    public static final String TIME_ARRAY = "time_array";
    /**
     * apk的全路径
     */
    public static final String APK_FULL_PATH = "apk_full_path";
    public static final String MESSAGE = "message";
    public static final String POWER_STRING = "power_string";
    /**
     * The key text is powerable_string, which differs from the constant's name, so code reading
     * this extra should use the constant rather than retype the key.
     */
    public static final String POWERENABLE_STRING = "powerable_string";


}
