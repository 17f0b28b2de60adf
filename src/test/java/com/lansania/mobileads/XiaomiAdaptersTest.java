/*
 * Robolectric tests that drive the Xiaomi interstitial and rewarded-video adapters against the
 * stubbed Mimo SDK. Both listeners append every callback as a string to one shared list, and each
 * test compares the whole list, in order, with the expected sequence. setUp clears the adapter
 * configuration's init flag and builds a fresh resumed activity, so every test starts with the SDK
 * not initialised. Loads finish only when the main looper is idled, because the stub posts its
 * loaded callback there. Teardown is checked by driving the activity controller to destroy and
 * looking for exact LManager log lines.
 */
package com.lansania.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.lansania.common.LansaNiaLifecycleManager;
import com.lansania.common.LansaNiaReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XiaomiAdaptersTest {

    /**
     * Callbacks from both listeners land here in firing order, and tests compare the whole list,
     * so one extra or missing callback fails a test.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    /**
     * Failures are recorded through the error code's string form; interstitialLoadFailures expects
     * that form to be the failure message text.
     */
    private final CustomEventInterstitial.CustomEventInterstitialListener interstitialListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { calls.add("loaded"); }
        public void onInterstitialFailed(LansaNiaErrorCode errorCode) { calls.add("failed:" + errorCode); }
        public void onInterstitialShown() { calls.add("shown"); }
        public void onInterstitialClicked() { calls.add("clicked"); }
        public void onInterstitialDismissed() { calls.add("dismissed"); }
    };

    @Before
    public void setUp() {
        // The flag is static and outlives a test in the same JVM; without this reset, an earlier
        // init would let the first load in interstitialLoadFailures get past the not-initialised
        // check.
        XiaomiAdapterConfiguration.initSuccess = false;
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tests can later pause, stop and destroy it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Set through a static call, so it replaces the listener left by the previous test; unlike
        // the interstitial listener, failures are recorded by the enum's name().
        LansaNiaRewardedVideoManager.setRewardedVideoListener(new LansaNiaRewardedVideoManager.LansaNiaRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> c, String id) { calls.add("loaded:" + id); }
            public void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaErrorCode e) { calls.add("failed:" + e.name()); }
            public void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> c, String id) { calls.add("started"); }
            public void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaErrorCode e) { calls.add("playbackError:" + e.name()); }
            public void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> c, String id) { calls.add("clicked"); }
            public void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> c, String id) { calls.add("closed"); }
            // Label and amount are joined with "x", so "completed:testx1" means label "test" and
            // amount 1.
            public void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> c, String id, LansaNiaReward r) { calls.add("completed:" + r.getLabel() + "x" + r.getAmount()); }
        });
    }

    /**
     * A null codeId leaves the key out, so tests can tell a missing "codeid" apart from an empty
     * one.
     */
    private static Map<String, String> extras(String codeId) {
        Map<String, String> m = new HashMap<>();
        if (codeId != null) {
            m.put("codeid", codeId);
        }
        return m;
    }

    /**
     * Only an exact message match under the given tag counts.
     */
    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void interstitialLoadsShowsAndRecyclesOnDestroy() throws Exception {
        // The stub SDK reports init success at once, so no looper idle is needed before loading.
        XiaomiAdapterConfiguration.iniMimoSdk(activity, null);
        // Built by class name through the no-arg constructor, so the test fails if the adapter
        // cannot be created that way.
        CustomEventInterstitial ad = (CustomEventInterstitial) Class.forName("com.lansania.mobileads.XiaomiInterstitial").getDeclaredConstructor().newInstance();
        ad.loadInterstitial(activity, interstitialListener, new HashMap<>(), extras("int-1"));
        ad.showInterstitial();
        // Showing before the posted load has run must report nothing, neither shown nor failed.
        assertTrue(calls.isEmpty());
        // Runs the stub's posted load callback, which produces "loaded".
        shadowOf(Looper.getMainLooper()).idle();
        ad.showInterstitial();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The test expects the ad view to be the decor view's last child; its first child is the
        // close view, whose click dismisses the ad.
        ViewGroup adView = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        adView.performClick();
        adView.getChildAt(0).performClick();
        assertEquals(List.of("loaded", "shown", "clicked", "dismissed"), calls);

        // Destroying the activity is expected to recycle the ad, which is seen only through the
        // exact log line.
        controller.pause().stop().destroy();
        assertTrue(logged("LManager", "Xiaomi Int recycle-2"));
    }

    @Test
    public void interstitialLoadFailures() {
        XiaomiInterstitial ad = new XiaomiInterstitial();
        // setUp cleared the init flag, so this first load must fail as not initialised.
        ad.loadInterstitial(activity, interstitialListener, new HashMap<>(), extras("int-1"));
        XiaomiAdapterConfiguration.iniMimoSdk(activity, null);
        // The SDK is initialised now, but an application context is expected to be rejected
        // because it is not an activity.
        ad.loadInterstitial(activity.getApplication(), interstitialListener, new HashMap<>(), extras("int-1"));
        ad.loadInterstitial(activity, interstitialListener, new HashMap<>(), extras(null));
        ad.loadInterstitial(activity, interstitialListener, new HashMap<>(), extras(""));
        assertEquals(List.of("failed:XiaomiInterstitial xiaomi sdk not init", "failed:context is not activity",
                "failed:serverExtras not contain codeid", "failed:serverExtras codeid is empty"), calls);
    }

    @Test
    public void rewardedVideoInitsLoadsPlaysAndRecyclesOnDestroy() throws Exception {
        CustomEventRewardedVideo ad = (CustomEventRewardedVideo) Class.forName("com.lansania.mobileads.XiaomiRewardedVideo").getDeclaredConstructor().newInstance();
        // Without this registration, destroying the activity would not reach the adapter.
        LansaNiaLifecycleManager.getInstance(activity).addLifecycleListener(ad.getLifecycleListener());
        // The same input is expected to give false on the first call and true on the second, so
        // the first call must leave the SDK initialised.
        assertFalse(ad.checkAndInitializeSdk(activity, new HashMap<>(), extras("rv-1")));
        assertTrue(ad.checkAndInitializeSdk(activity, new HashMap<>(), extras("rv-1")));
        ad.loadWithSdkInitialized(activity, new HashMap<>(), extras("rv-1"));
        // Nothing is available until the posted load runs.
        assertFalse(ad.hasVideoAvailable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.hasVideoAvailable());
        assertEquals("rv-1", ad.getAdNetworkId());
        // The stub fires present, start, complete and dismiss in one go; present records nothing,
        // so four entries are expected.
        ad.showVideo();
        assertEquals(List.of("loaded:rv-1", "started", "completed:testx1", "closed"), calls);

        controller.pause().stop().destroy();
        assertTrue(logged("LManager", "re onDestroy-2"));
    }

    @Test
    public void rewardedVideoLoadAndPlaybackFailures() throws Exception {
        XiaomiRewardedVideo ad = new XiaomiRewardedVideo();
        assertFalse(ad.hasVideoAvailable());
        // Showing with nothing loaded is expected to report a playback error; the stub worker
        // throws when shown unready, so the adapter must not reach it.
        ad.showVideo();
        // A missing or empty codeid is expected to fail as INTERNAL_ERROR, with no message as in
        // the interstitial case.
        ad.loadWithSdkInitialized(activity, new HashMap<>(), extras(null));
        ad.loadWithSdkInitialized(activity, new HashMap<>(), extras(""));
        assertEquals(List.of("playbackError:VIDEO_PLAYBACK_ERROR", "failed:INTERNAL_ERROR", "failed:INTERNAL_ERROR"), calls);
    }
}
