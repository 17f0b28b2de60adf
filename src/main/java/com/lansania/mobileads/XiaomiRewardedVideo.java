/*
 * Loads a Mimo rewarded video for the codeid server extra and reports its events to
 * LansaNiaRewardedVideoManager under this class and instanceId. checkAndInitializeSdk reports
 * whether the shared SDK is ready and starts its setup when it is not. loadWithSdkInitialized
 * builds a fresh worker, attaches a listener and starts the load. hasVideoAvailable and showVideo
 * then read that same worker. The worker is recycled when a new load replaces it, when the
 * activity is destroyed, or on invalidation. instanceId serves both as the id in every manager
 * callback and as the network id.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.lansania.common.logging.LansaNiaLog;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.Map;

public class XiaomiRewardedVideo extends CustomEventRewardedVideo {

    /**
     * Current rewarded-video worker. It is null before the first load and after onInvalidate.
     */
    IRewardVideoAdWorker mLandscapeVideoAdWorker;

    /**
     * Set to the codeid once that value passes validation. Until then it holds an empty value or
     * the previous load's id, and early failures are reported under it.
     */
    private String instanceId = "";

    @Override
    protected boolean hasVideoAvailable() {
        // Returns false when no worker exists or the worker is not ready. When both checks pass,
        // isReady is called a second time to produce the returned value.
        boolean available = false;
        if(mLandscapeVideoAdWorker != null && mLandscapeVideoAdWorker.isReady()){
            available = mLandscapeVideoAdWorker.isReady();
        }
        return available;
    }

    @Override
    protected void showVideo() {
        // An exception while showing, including one from a missing worker, is reported to the
        // manager as a playback error instead of being thrown.
        try {
            mLandscapeVideoAdWorker.show();
        } catch(Exception e) {
            LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(XiaomiRewardedVideo.class, instanceId, LansaNiaErrorCode.VIDEO_PLAYBACK_ERROR);
            Log.e("LManager", "XiaomiRewardedVideo--showVideo--Error");
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        Log.i("LManager", "xiaomi re getLifecycleListener");
        // Builds a new listener on every call, and only its destroy hook does any work.
        return new LifecycleListener() {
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
                // Recycles the worker held at destroy time without clearing the field, so
                // hasVideoAvailable may still call isReady on it afterwards.
                try {
                    if ( mLandscapeVideoAdWorker != null) {
                        Log.i("LManager", "re onDestroy-1");
                        mLandscapeVideoAdWorker.recycle();
                        Log.i("LManager", "re onDestroy-2");
                    }
                } catch (Exception e) {
                    Log.i("LManager", "re onDestroy-Error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackPressed(@NonNull Activity activity) {

            }
        };
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.i("LManager", "checkAndInitializeSdk xiaomi");
        // Returns true only when the SDK already reports success. Otherwise it starts setup with
        // the application context and returns false, even though that setup may finish later.
        boolean initialized = true;
        try {
            if ( XiaomiAdapterConfiguration.isInitSuccess() ) {
                Log.i("LManager", "checkAndInitializeSdk xiaomi--true");
            }
            else{
                Log.i("LManager", "checkAndInitializeSdk xiaomi--false");
                XiaomiAdapterConfiguration.iniMimoSdk(launcherActivity.getApplicationContext(),null);
                initialized = false;
            }
        }
        catch (final Exception e) {
            // A failure while checking or starting setup is logged and reported as a load failure
            // with an empty id, because no codeid has been read at this point.
            LansaNiaLog.log(
                    LansaNiaLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE,
                    e
            );
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(XiaomiRewardedVideo.class, "", LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            Log.i("LManager", "checkAndInitializeSdk xiaomi--false--err");
            initialized = false;
        }

        return initialized;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // A missing key and a null or empty value both report INTERNAL_ERROR and start no load.
        if(serverExtras.containsKey("codeid")) {
               String codeID = serverExtras.get("codeid");
                if(codeID == null || codeID.length()==0){
                    Log.e("LManager", "XiaomiRewardedVideo--loadWithSdkInitialized--Error-0 codeid is null");
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(XiaomiRewardedVideo.class, instanceId, LansaNiaErrorCode.INTERNAL_ERROR);
                    return;
                }
                // instanceId is updated before the worker is built, so every callback of this load
                // and getAdNetworkId use the new id.
                instanceId = codeID;
            // The worker is built on the application context, not on the activity. The previous
            // worker is recycled first.
            if (mLandscapeVideoAdWorker != null) {
                mLandscapeVideoAdWorker.recycle();
            }
            mLandscapeVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activity.getApplicationContext(), codeID, AdType.AD_REWARDED_VIDEO);
            // The listener is set before load() is called, so callbacks from that load have a
            // receiver.
            mLandscapeVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdLoaded(int adCount) {
                    // A count of 0 reports onAdLoadSuccessButAdsCountIsZero as a load failure, and
                    // any positive count reports success.
                    if (adCount > 0) {
                        LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(XiaomiRewardedVideo.class, instanceId);
                    } else {
                        LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                        errorCode.modifyMessage("onAdLoadSuccessButAdsCountIsZero");
                        LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(XiaomiRewardedVideo.class, instanceId, errorCode);
                    }
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdPresent() {

                }

                @Override
                public void onAdClick() {
                    LansaNiaRewardedVideoManager.onRewardedVideoClicked(XiaomiRewardedVideo.class, instanceId);
                }

                @Override
                public void onAdFailed(String message) {
                    // Every SDK failure message is reported as a load failure, with the SDK's text
                    // as its message.
                    LansaNiaErrorCode errorCode = LansaNiaErrorCode.UNSPECIFIED;
                    errorCode.modifyMessage(message);
                    LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(XiaomiRewardedVideo.class, instanceId, errorCode);
                }

                @Override
                public void onAdDismissed() {
                    LansaNiaRewardedVideoManager.onRewardedVideoClosed(XiaomiRewardedVideo.class, instanceId);
                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoComplete() {
                    // Completion always reports a successful reward with a fixed label and an
                    // amount of 1, whatever the ad unit.
                    LansaNiaRewardedVideoManager.onRewardedVideoCompleted(XiaomiRewardedVideo.class, instanceId, LansaNiaReward.success("test", 1));
                }

                @Override
                public void onVideoStart() {
                    LansaNiaRewardedVideoManager.onRewardedVideoStarted(XiaomiRewardedVideo.class, instanceId);
                }

            });
            Log.i("LManager", "load xiaomi reward:"+codeID);
            mLandscapeVideoAdWorker.load();
        }
        else{
            Log.e("LManager", "XiaomiRewardedVideo--loadWithSdkInitialized--Error-2--serverExtras not contain codeid");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(XiaomiRewardedVideo.class, instanceId, LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Empty until a load accepts a codeid; after that it holds the most recently accepted one.
        return instanceId;
    }

    @Override
    protected void onInvalidate() {
        // Recycles and clears the worker. After this, hasVideoAvailable returns false and
        // showVideo reports a playback error until a new load runs.
        try {
            if (mLandscapeVideoAdWorker != null) {
                mLandscapeVideoAdWorker.recycle();
                mLandscapeVideoAdWorker = null;
            }
        } catch (Exception e) {
            Log.i("LManager", "re onInvalidate-Error");
            e.printStackTrace();
        }
    }

}
