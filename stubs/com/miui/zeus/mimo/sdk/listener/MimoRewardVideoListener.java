/*
 * Stand-in for the Mimo ad SDK's rewarded video callbacks (see AdWorkerFactory).
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoPause();

    void onVideoComplete();

    void onVideoStart();
}
