/*
 * An adapter may hand its lifecycle listener to LansaNiaLifecycleManager, is checked with
 * checkAndInitializeSdk, and then loaded and shown. Unlike the interstitial it gets no listener:
 * every result goes through LansaNiaRewardedVideoManager's static methods.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * A rewarded video adapter, loaded by the SDK's core by class name. Its results go to
 * LansaNiaRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    /**
     * May be null; LansaNiaLifecycleManager.addLifecycleListener drops a null listener.
     */
    @Nullable
    protected abstract LifecycleListener getLifecycleListener();

    /**
     * Both the check and the load may throw any Exception, which the caller must handle.
     */
    protected abstract boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception;

    @NonNull
    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();
}
