/*
 * Drives one run of the ad flow by hand. It fills in the package info the logger reads and sets up
 * LManager and the config in JDAdMasterManager. It then plays the core's part for an interstitial
 * load and show, a rewarded video load and show, and a failing load, before taking the Activity
 * down. The fields adUnit and response are set by startLoad and read by every callback, so
 * startLoad must run before each adapter is made and loaded.
 */
package com.lansania.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GoogleApiAvailability;
import com.lansania.common.LansaNia;
import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.LansaNiaReward;
import com.lansania.jlog.JDAdMasterManager;
import com.lansania.jlog.LManager;
import com.lansania.network.AdResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The host's part, run under Robolectric: the app sets up LManager and JMData, and the SDK's core
 * loads and shows the Xiaomi adapters and sends LManager's load and play events from their
 * callbacks. Every log line, JMData's events among them, is printed. It is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiExample {

    /**
     * Unit of the load started last. Every callback reports against it, so a callback that arrives
     * after the next startLoad is counted for the newer unit.
     */
    private String adUnit;
    /**
     * Response of the load started last. The adapters are loaded with its server extras, and the
     * load, play and click events carry it.
     */
    private AdResponse response;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // setup() runs the Activity through create, start and resume, so the Activity is live
        // before any adapter gets it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        // 1. the app, installed with a version and one signature, sets up the logger
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The version, signature and Play services metadata are set before setUpLogger reads this
        // package info; the unit test expects version "2.4.0" and appVersionCode "240" from these
        // values.
        info.versionName = "2.4.0";
        info.versionCode = 240;
        info.signatures = new Signature[]{new Signature("3082010a0282010100c3")};
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // getPuid comes first because initLog and setUpLogger both take its result; the unit test
        // expects it to give the same value on every call.
        String puid = LManager.getPuid(activity);
        LManager.initLog("1001", "2002", puid, activity);
        LManager.setUpLogger(activity, puid, "1001", "2002");
        LManager.setUserId("user-42");
        // Consent is given before the init events, since the unit test shows LManager.getDeviceID
        // giving null while consent is withheld.
        LansaNia.setCanCollectPersonalInformation(true);
        // These two send LansaNiaInit and then myhubInitSucc, the names the unit test expects.
        LManager.LansaNiaInit();
        LManager.LansaniaInitSucc();
        // The config is filled in before MediationGetConfigSucc so that event and every later one
        // carry it; the unit test shows a null name being left out of the base params.
        JDAdMasterManager.ruleName = "rule-a";
        JDAdMasterManager.roadName = "road-1";
        JDAdMasterManager.adModelName = "waterfall";
        // Prices are keyed by placement id, which for these responses is the codeid and the appid
        // joined by a dash. The interstitial's "int-code-1" and "mimo-app" give
        // "int-code-1-mimo-app", so its play events carry 1.25.
        JDAdMasterManager.map_placement_price.put("int-code-1-mimo-app", 1.25);
        JDAdMasterManager.map_placement_price.put("rv-code-1-mimo-app", 3.5);
        LManager.MediationGetConfigSucc();

        // 2. interstitial
        XiaomiAdapterConfiguration.iniMimoSdk(activity, null);
        // startLoad runs first because it sets response, whose server extras the adapter is loaded
        // with below.
        startLoad(LManager.AD_TYPE_INSERT, "int-unit", "XiaomiInterstitial", "int-code-1");
        // The adapter is made by class name, as the core makes it. This class shares the adapters'
        // package, which lets it call the protected load and show methods.
        CustomEventInterstitial interstitial = (CustomEventInterstitial) Class.forName("com.lansania.mobileads.XiaomiInterstitial").getDeclaredConstructor().newInstance();
        // Each callback prints a line and then sends the matching LManager event for the
        // interstitial type with the "level_end" entry.
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                System.out.println("callback: interstitial loaded");
                LManager.LansaniaSuccLoadAd(LManager.AD_TYPE_INSERT, adUnit, response);
            }

            @Override
            public void onInterstitialFailed(LansaNiaErrorCode errorCode) {
                System.out.println("callback: interstitial failed: " + errorCode);
                // A failure is reported with error step 1, which the fail event carries as
                // errorStep.
                LManager.LansaniaFailLoadAd(LManager.AD_TYPE_INSERT, adUnit, errorCode, 1);
            }

            @Override
            public void onInterstitialShown() {
                System.out.println("callback: interstitial shown");
                LManager.LansaniaStartPlayAd(LManager.AD_TYPE_INSERT, adUnit, "level_end", response);
            }

            @Override
            public void onInterstitialClicked() {
                System.out.println("callback: interstitial clicked");
                LManager.LansaNiaClickAd(LManager.AD_TYPE_INSERT, adUnit, "level_end", response);
            }

            @Override
            public void onInterstitialDismissed() {
                System.out.println("callback: interstitial dismissed");
                LManager.closePlayAd(LManager.AD_TYPE_INSERT, adUnit, "level_end", response);
            }
        }, new HashMap<>(), response.getServerExtras());
        // Idling the main looper runs whatever the load posted to it, so those callbacks run
        // before the show.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitial();
        // The decor view's last child, the view added most recently, is taken as the shown ad's
        // view; both it and its first child are clicked.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup adView = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        adView.performClick();
        adView.getChildAt(0).performClick();

        // 3. rewarded video
        LansaNiaRewardedVideoManager.setRewardedVideoListener(new RewardedVideoListener());
        // The entry for rv-unit goes in before the load. The unit test shows that video play
        // events take their entry from this map, not from the argument.
        JDAdMasterManager.map_tem_reference.put("rv-unit", "double_coins");
        startLoad(LManager.AD_TYPE_VIDEO, "rv-unit", "XiaomiRewardedVideo", "rv-code-1");
        CustomEventRewardedVideo rewarded = (CustomEventRewardedVideo) Class.forName("com.lansania.mobileads.XiaomiRewardedVideo").getDeclaredConstructor().newInstance();
        // Registering the adapter's listener lets the pause, stop and destroy of step 5 reach it;
        // a null listener is ignored.
        LansaNiaLifecycleManager.getInstance(activity).addLifecycleListener(rewarded.getLifecycleListener());
        // checkAndInitializeSdk runs first and its result is only printed; the load below goes
        // ahead either way.
        System.out.println("sdk ready: " + rewarded.checkAndInitializeSdk(activity, new HashMap<>(), response.getServerExtras()));
        rewarded.loadWithSdkInitialized(activity, new HashMap<>(), response.getServerExtras());
        // Idled again so the load's callbacks run before availability is checked.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("video available: " + rewarded.hasVideoAvailable() + ", network id: " + rewarded.getAdNetworkId());
        rewarded.showVideo();

        // 4. a load that fails: the server sent an empty codeid
        startLoad(LManager.AD_TYPE_VIDEO, "rv-unit-2", "XiaomiRewardedVideo", "");
        // The adapter error comes after the start event of rv-unit-2. The unit test expects an
        // error sent after a start to count against that load.
        LManager.deliverAdapterError(adUnit, new JSONObject().put("network", "xiaomi").put("reason", "empty codeid"));
        // A fresh adapter is loaded without the SDK check; its results reach the same
        // RewardedVideoListener.
        CustomEventRewardedVideo failing = (CustomEventRewardedVideo) Class.forName("com.lansania.mobileads.XiaomiRewardedVideo").getDeclaredConstructor().newInstance();
        failing.loadWithSdkInitialized(activity, new HashMap<>(), response.getServerExtras());
        // The unit test expects only the first batch finish to send an event, with the number of
        // loads as adunitNumber.
        LManager.LansaniaBatchLoadFinish();

        // 5. the Activity goes away, and the workers are recycled
        controller.pause().stop().destroy();
    }

    /**
     * The core's part of a load: the start event, the network's response, the waterfall.
     */
    private void startLoad(String adType, String unit, String adapter, String codeId) {
        // The unit is set before any event is sent, since the callbacks read it.
        adUnit = unit;
        // A new random id for each load; the unit test expects it back as adLoadingId in the
        // success event.
        LManager.LansaniaStartLoadAd(adType, unit, UUID.randomUUID().toString());
        Map<String, String> extras = new HashMap<>();
        extras.put("codeid", codeId);
        extras.put("appid", "mimo-app");
        // The click tracking URL's encoded query carries bid_price, charge_price and asc_price,
        // which the play events read; bid_price gives "2.10" here.
        response = new AdResponse("xiaomi", "com.lansania.mobileads." + adapter, extras, unit,
                "https://track.example/click?p=bid_price%3D2.10%26charge_price%3D1.80%26asc_price%3D1.95%26");
        // Each delivered response counts toward the waterfall level, which the unit test sees as 2
        // after two responses.
        LManager.deliverResponse(response);
        // The net return lists each response as network, codeid and appid joined by dashes, here
        // "[xiaomi-int-code-1-mimo-app]" for the interstitial.
        LManager.LansaniaNetReturnLoadAd(adType, unit, new ArrayList<>(Arrays.asList(response)));
    }

    /**
     * Sends each result on as the matching LManager event for the video type. The entry is empty
     * because video events take it from map_tem_reference. Playback errors are only printed.
     */
    private class RewardedVideoListener implements LansaNiaRewardedVideoManager.LansaNiaRewardedVideoListener {
        @Override
        public void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> c, String id) {
            System.out.println("callback: reward video loaded " + id);
            LManager.LansaniaSuccLoadAd(LManager.AD_TYPE_VIDEO, adUnit, response);
        }

        @Override
        public void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaErrorCode errorCode) {
            System.out.println("callback: reward video failed: " + errorCode);
            LManager.LansaniaFailLoadAd(LManager.AD_TYPE_VIDEO, adUnit, errorCode, 1);
        }

        @Override
        public void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> c, String id) {
            System.out.println("callback: reward video started " + id);
            LManager.LansaniaStartPlayAd(LManager.AD_TYPE_VIDEO, adUnit, "", response);
        }

        @Override
        public void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaErrorCode errorCode) {
            System.out.println("callback: reward video playback error: " + errorCode);
        }

        @Override
        public void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> c, String id) {
            System.out.println("callback: reward video clicked " + id);
            LManager.LansaNiaClickAd(LManager.AD_TYPE_VIDEO, adUnit, "", response);
        }

        @Override
        public void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> c, String id) {
            System.out.println("callback: reward video closed " + id);
            LManager.closePlayAd(LManager.AD_TYPE_VIDEO, adUnit, "", response);
        }

        @Override
        public void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaReward reward) {
            System.out.println("callback: reward video completed, reward: " + reward.getLabel() + " x" + reward.getAmount());
            // The finish event comes before the close, which is why the unit test sees the close
            // event report isFinish true.
            LManager.LansaNiaFinishPlayAd(LManager.AD_TYPE_VIDEO, adUnit, "", response);
        }
    }
}
