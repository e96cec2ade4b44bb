package com.obreria.receiver;

interface IReceiverAidl {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    void setTime(long time);
    void reboot();
    void shutdown();
    void install(String fullPath);
    void beat(boolean aBoolean);
    void setPower(in List<String> power);
    void updateFirmware(String localFile);
    boolean observerBoot(boolean aBoolean);
    String getDeviceId();
    String[] getName();
    String[] getPath();
    boolean shouldClean(String path);
    android.graphics.Bitmap getBitmap();
    String getVersion();
}
