/*
 * Stand-in for the Mimo ad SDK's interstitial worker (see AdWorkerFactory).
 */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String codeId);

    boolean isReady();

    void show();

    void recycle();
}
