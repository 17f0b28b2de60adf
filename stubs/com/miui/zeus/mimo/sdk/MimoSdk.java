/*
 * Stand-in for the Mimo ad SDK's entry point (an ad service, not rebuilt here): init reports
 * success at once. No ad server is reached.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.listener.IMimoSdkListener;

public class MimoSdk {

    public static void init(Context context, IMimoSdkListener listener) {
        Log.i("MimoSdk", "init " + context.getPackageName());
        listener.onSdkInitSuccess();
    }
}
