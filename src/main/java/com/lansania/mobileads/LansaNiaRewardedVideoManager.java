/*
 * A static relay: adapters call its static methods, and each method passes its arguments unchanged
 * to the one listener set through setRewardedVideoListener. Results that arrive while no listener
 * is set are not queued, so the listener must be set before any load starts. Everything runs on
 * the caller's thread, and there is no locking around the listener field.
 */
package com.lansania.mobileads;

import com.lansania.common.LansaNiaReward;

/**
 * Hands the rewarded video adapters' results on to the app's listener. Without a listener they are
 * dropped.
 */
public class LansaNiaRewardedVideoManager {

    /**
     * Each result names the adapter's class and network id, so a listener that keeps state per
     * load must track which load is current itself.
     */
    public interface LansaNiaRewardedVideoListener {
        void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId);

        void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode errorCode);

        void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId);

        void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode errorCode);

        void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId);

        void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId);

        void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaReward reward);
    }

    /**
     * One listener for all adapters; setting another replaces it, and setting null stops all
     * forwarding.
     */
    private static LansaNiaRewardedVideoListener sRewardedVideoListener;

    public static void setRewardedVideoListener(LansaNiaRewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    /**
     * The null check makes each forwarder do nothing when no listener is set, and the adapter gets
     * no sign that its result was dropped.
     */
    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoLoadSuccess(customEventClass, adNetworkId);
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode errorCode) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoLoadFailure(customEventClass, adNetworkId, errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoStarted(customEventClass, adNetworkId);
        }
    }

    /**
     * Playback errors reach the same listener as load failures but through their own method, so a
     * listener can tell a failed load from a failed show.
     */
    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode errorCode) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoPlaybackError(customEventClass, adNetworkId, errorCode);
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoClicked(customEventClass, adNetworkId);
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoClosed(customEventClass, adNetworkId);
        }
    }

    /**
     * The reward is passed on as the adapter built it, with its label and amount unchanged.
     */
    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaReward reward) {
        if (sRewardedVideoListener != null) {
            sRewardedVideoListener.onRewardedVideoCompleted(customEventClass, adNetworkId, reward);
        }
    }
}
