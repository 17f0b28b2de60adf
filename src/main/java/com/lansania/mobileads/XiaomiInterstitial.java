/*
 * Loads a Mimo interstitial for the activity passed as context and passes its events to the
 * CustomEventInterstitialListener. loadInterstitial checks four things in turn: SDK setup, the
 * activity cast, the decor view and the codeid server extra. At the first check that fails it
 * reports a failure and returns. Only after all four pass does it build a worker bound to the
 * decor view and ask it to load. Load results arrive later through the MimoAdListener, and
 * showInterstitial then displays the ad if the worker is ready. mAdWorker is shared by load, show,
 * invalidation and a destroy hook that is registered once on the activity lifecycle.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.LifecycleListener;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.Map;

/**
 * Adapter that loads a Mimo interstitial into the hosting activity's window and forwards its
 * callbacks to the interstitial listener. Each load recycles the previous worker and replaces
 * mAdWorker with a new one.
 */
public class XiaomiInterstitial extends CustomEventInterstitial {

    /**
     * Log tag used by every message in this class.
     */
    private String TAG = "LManager";

    /**
     * Worker from the most recent load. Each load replaces it, invalidation or activity destroy
     * recycles it, and only onInvalidate sets it back to null.
     */
    private IAdWorker mAdWorker;

    /**
     * Ad unit id read from the codeid server extra on each load. It is overwritten before it is
     * validated, so a rejected null or empty value replaces the previous id.
     */
    private String codeID = "";

    /**
     * Makes sure the lifecycle listener is added once per adapter instance rather than on every
     * load.
     */
    private Boolean setListener = false;

    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {


        // Fails fast when the shared Mimo SDK setup has not succeeded, so no worker is created and
        // no destroy hook is registered.
        if (!XiaomiAdapterConfiguration.isInitSuccess()){
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("XiaomiInterstitial xiaomi sdk not init");
            customEventInterstitialListener.onInterstitialFailed(errorCode);
            Log.e(TAG,"Xiaomi error 1");
            return;
        }

        Activity activity;
        // A context that is not an Activity makes the cast throw ClassCastException, which is
        // turned into a failure callback.
        try {
            activity = (Activity) context;
        }
        catch (Exception e) {
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("context is not activity");
            customEventInterstitialListener.onInterstitialFailed(errorCode);
            Log.e(TAG,"Xiaomi error 2");
            return;
        }

        // Only the first load registers the hook, and it attaches to that load's activity. Later
        // loads with other activities add no hook.
        if(!setListener){
            LansaNiaLifecycleManager.getInstance(activity).addLifecycleListener(new LifecycleListener() {
                @Override
                public void onCreate(@NonNull Activity activity) {
                }

                @Override
                public void onStart(@NonNull Activity activity) {

                }

                @Override
                public void onPause(@NonNull Activity activity) {

                }

                @Override
                public void onResume(@NonNull Activity activity) {

                }

                @Override
                public void onRestart(@NonNull Activity activity) {

                }

                @Override
                public void onStop(@NonNull Activity activity) {

                }

                @Override
                public void onDestroy(@NonNull Activity activity) {
                    // Recycles whichever worker mAdWorker holds at destroy time, not necessarily
                    // the one from the load that registered this listener. The field keeps its
                    // reference.
                    try {
                        Log.e(TAG, "Xiaomi Int onDestroy");
                        if (mAdWorker != null) {
                            Log.e(TAG, "Xiaomi Int recycle-1");
                            mAdWorker.recycle();
                            Log.e(TAG, "Xiaomi Int recycle-2");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Xiaomi Int recycle-error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBackPressed(@NonNull Activity activity) {

                }
            });
            setListener = true;
        }
        ViewGroup mViewGroup;
        try {
            // The interstitial is attached to the window's decor view, and failing to get that
            // view stops the load.
            mViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        }
        catch (Exception e) {
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("can not get activity viewGroup");
            customEventInterstitialListener.onInterstitialFailed(errorCode);
            Log.e(TAG,"Xiaomi error 3");
            return;
        }

        // A missing key and a null or empty value both fail the load. An empty value is reported
        // as "serverExtras codeid is empty", and a missing key as "serverExtras not contain
        // codeid".
        if(serverExtras.containsKey("codeid"))
        {
            codeID = serverExtras.get("codeid");
            if(codeID == null || codeID.length()==0){
                Log.e(TAG, "ChuanShanjia--loadInterstitial--Error-0 codeid is null");
                LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                errorCode.modifyMessage("serverExtras codeid is empty");
                customEventInterstitialListener.onInterstitialFailed(errorCode);
                Log.e(TAG,"Xiaomi error 4");
                return;
            }
        }
        else{
            Log.e(TAG, "ChuanShanjia--loadInterstitial--Error-2--serverExtras not contain codeid");
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("serverExtras not contain codeid");
            customEventInterstitialListener.onInterstitialFailed(errorCode);
            Log.e(TAG,"Xiaomi error 5");
            return;
        }

        try {

            // The previous worker is recycled before its reference is overwritten.
            if (mAdWorker != null) {
                mAdWorker.recycle();
            }
            mAdWorker = AdWorkerFactory.getAdWorker(activity, mViewGroup, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    customEventInterstitialListener.onInterstitialShown();
                }

                @Override
                public void onAdClick() {
                    customEventInterstitialListener.onInterstitialClicked();
                }

                @Override
                public void onAdDismissed() {
                    customEventInterstitialListener.onInterstitialDismissed();
                }

                @Override
                public void onAdFailed(String message) {
                    LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                    errorCode.modifyMessage(message);
                    customEventInterstitialListener.onInterstitialFailed(errorCode);
                }

                @Override
                public void onAdLoaded(int adCount) {
                    Log.e(TAG, "ad loaded");
                    // A load callback with no ads counts as a failure: adCount 0 reports
                    // onAdLoadSuccessButAdsCountIsZero, while adCount 1 reports loaded.
                    if(adCount > 0) {
                        customEventInterstitialListener.onInterstitialLoaded();
                    }
                    else {
                        LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                        errorCode.modifyMessage("onAdLoadSuccessButAdsCountIsZero");
                        customEventInterstitialListener.onInterstitialFailed(errorCode);
                    }
                }

                @Override
                public void onStimulateSuccess() {

                }
            }, AdType.AD_INTERSTITIAL);

            // Loaded and failed results arrive later through the listener above, not from this
            // call, unless it throws.
            mAdWorker.load(codeID);
            Log.i(TAG, "load xiaomi int:"+codeID);

        } catch (Exception e) {
            // An exception from recycling, building or loading the worker is reported as one
            // generic load error.
            e.printStackTrace();
            LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
            errorCode.modifyMessage("XiaomiInterstitial load error");
            customEventInterstitialListener.onInterstitialFailed(errorCode);
        }

    }

    @Override
    protected void showInterstitial() {

        try {
            // Shows the ad only when the worker reports ready; otherwise nothing happens and no
            // callback is sent. If no load has created a worker yet, the resulting exception is
            // caught here.
            if (mAdWorker.isReady()) {
                mAdWorker.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onInvalidate() {
        try {
            // Recycles and clears the worker, so later destroy callbacks skip recycling and a
            // later show finds no worker.
            if (mAdWorker != null) {
                mAdWorker.recycle();
                mAdWorker = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Xiaomi Int recycle-error");
            e.printStackTrace();
        }
    }



}
