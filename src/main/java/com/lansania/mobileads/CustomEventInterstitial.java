/*
 * The core makes an adapter by class name and loads it with a listener and the response's extras.
 * It shows the ad and later invalidates the adapter. The listener's five callbacks are the
 * adapter's only way to report back.
 */
package com.lansania.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * An interstitial adapter, loaded by the SDK's core by class name.
 */
public abstract class CustomEventInterstitial {

    /**
     * Protected, so callers other than subclasses must be in this package.
     */
    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(LansaNiaErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }
}
