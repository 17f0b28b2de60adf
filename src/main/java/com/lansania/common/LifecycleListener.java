/*
 * Callbacks an adapter gets for Activity lifecycle steps. LansaNiaLifecycleManager calls all of
 * them except onRestart and onBackPressed, which implementers must still define.
 */
package com.lansania.common;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface LifecycleListener {
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);
}
