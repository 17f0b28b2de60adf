/*
 * MimoSdk.init is started with a wrapper listener. Its success callback sets initSuccess and then
 * calls the caller's listener, if one was given; isInitSuccess reads the flag.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.IMimoSdkListener;

/**
 * Starts the Mimo SDK and keeps whether its init has succeeded. The adapters load only after it
 * has.
 */
public class XiaomiAdapterConfiguration {

    /**
     * Package-private and never reset: it goes from false to true once and stays true for the
     * process.
     */
    static boolean initSuccess = false;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Starts the init; its callback sets the state and is handed on to the listener, which may be
     * null.
     */
    public static void iniMimoSdk(Context context, final IMimoSdkListener listener) {
        // Only the success callback is overridden, so an init that never succeeds leaves
        // initSuccess false and the caller's listener is never called.
        MimoSdk.init(context, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                initSuccess = true;
                Log.i("LManager", "xiaomi sdk init success");
                if (listener != null) {
                    listener.onSdkInitSuccess();
                }
            }
        });
    }
}
