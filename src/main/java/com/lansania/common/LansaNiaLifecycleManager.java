/*
 * Keeps one instance per application. getInstance makes a new one, registered with the Activity's
 * application, whenever there is none or the Activity belongs to another application. Each
 * forwarded callback calls every listener in the order they were added. Listeners are only added,
 * never removed, so they hear every later Activity of that application.
 */
package com.lansania.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the Activity lifecycle of the application to its listeners. Restart and back presses are
 * not among the application's callbacks, so they are not handed on.
 */
public class LansaNiaLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Replaced rather than reused when the application differs, and the new instance starts with
     * no listeners.
     */
    private static LansaNiaLifecycleManager sInstance;

    private final Application mApplication;
    private final List<LifecycleListener> mLifecycleListeners = new ArrayList<>();

    private LansaNiaLifecycleManager(Application application) {
        mApplication = application;
        // Registering in the constructor ties each instance to exactly one application for its
        // lifetime.
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized LansaNiaLifecycleManager getInstance(Activity activity) {
        if (sInstance == null || sInstance.mApplication != activity.getApplication()) {
            sInstance = new LansaNiaLifecycleManager(activity.getApplication());
        }
        return sInstance;
    }

    /**
     * A null listener is dropped, and adding the same listener twice makes it get each callback
     * twice.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            mLifecycleListeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onStop(activity);
        }
    }

    /**
     * Saved state is not handed on, since LifecycleListener has no method for it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onDestroy(activity);
        }
    }
}
