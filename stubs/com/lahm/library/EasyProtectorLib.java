/*
 * Stand-in for EasyProtector's emulator check: looks for an emulator's marks in android.os.Build,
 * tells the callback the values it looked at, and returns whether any mark was found.
 */
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {

    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
        if (callback != null) {
            callback.findEmulator("fingerprint=" + Build.FINGERPRINT + ";model=" + Build.MODEL
                    + ";manufacturer=" + Build.MANUFACTURER + ";hardware=" + Build.HARDWARE
                    + ";product=" + Build.PRODUCT);
        }
        return emulator;
    }
}
