/*
 * Logs adapter events at error level under the tag "LansaNia".
 */
package com.lansania.common.logging;

import android.util.Log;

public class LansaNiaLog {

    public static final String TAG = "LansaNia";

    public enum AdapterLogEvent {
        CUSTOM_WITH_THROWABLE
    }

    /**
     * Logs the event with its arguments. A Throwable among them is logged with its stack trace.
     */
    public static void log(AdapterLogEvent event, Object... args) {
        // Only the last Throwable among the arguments is kept. Every other argument, null
        // included, is appended after a space, so log(CUSTOM_WITH_THROWABLE, "load failed", e)
        // logs "CUSTOM_WITH_THROWABLE load failed" with e's stack trace.
        Throwable throwable = null;
        StringBuilder message = new StringBuilder(event.name());
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            } else {
                message.append(" ").append(arg);
            }
        }
        Log.e(TAG, message.toString(), throwable);
    }
}
