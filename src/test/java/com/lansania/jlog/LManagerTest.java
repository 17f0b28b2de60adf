/*
 * Checks LManager's events and helpers under Robolectric, catching every event in two lists in
 * place of the real sender. Each test drives LManager's static calls and then reads the captured
 * names and maps by index or by last occurrence. The order of calls in a test therefore decides
 * which event an assert looks at. JDAdMasterManager's static maps and prices are set directly
 * where an event needs them.
 */
package com.lansania.jlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LManagerTest {

    /**
     * names and events grow in step, so the same index gives an event's name and its map.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Map> events = new ArrayList<>();
    private Application app;

    @Before
    public void captureEvents() {
        app = RuntimeEnvironment.getApplication();
        // With sendEventBySDk on, events go to mAdsEventInterface, which here records the action
        // and the map in place of sending them.
        LManager.sendEventBySDk = true;
        LManager.mAdsEventInterface = (action, m) -> {
            names.add(action);
            events.add(m);
        };
    }

    /**
     * Builds a response whose placement id is its codeid and "app1" joined by a dash, for example
     * "c2-app1".
     */
    private static AdResponse xiaomi(String adUnit, String codeId, String url) {
        Map<String, String> extras = new HashMap<>();
        extras.put("codeid", codeId);
        extras.put("appid", "app1");
        return new AdResponse("xiaomi", "com.lansania.mobileads.XiaomiInterstitial", extras, adUnit, url);
    }

    /**
     * Gives the map of the latest event with that name. With no such event, lastIndexOf gives -1
     * and get throws IndexOutOfBoundsException.
     */
    private Map last(String name) {
        return events.get(names.lastIndexOf(name));
    }

    /**
     * Runs the four-argument setup, then the three-argument one with an empty puid. The test
     * expects version and versionCode from the package info, cgi from the second call, and the
     * puid from the first. It also expects FirstStartRefreshTs, set by JDAdMasterManager.init, to
     * stay as it was after the second call.
     */
    @Test
    public void setUpLoggerFillsBaseParamsAndInitsAdMasterOnce() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.4.0";
        info.versionCode = 240;
        info.signatures = new Signature[]{new Signature("3082010a0282010100c3")};
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        LManager.setUpLogger(app, "puid-1", "12", "34");
        long firstRefresh = JDAdMasterManager.FirstStartRefreshTs;
        // The empty puid here is expected not to replace "puid-1".
        LManager.setUpLogger(app, "", "cgi-2");

        Map m = LManager.getBaseParamsMap();
        assertEquals("2.4.0", m.get("version"));
        assertEquals("240", LManager.appVersionCode);
        assertEquals("67986581d11e7d9fa43d546a028a6615", m.get("sn"));
        assertEquals(-1, m.get("isemu"));
        assertTrue(LManager.getEmu().startsWith("fingerprint="));
        assertEquals(false, m.get("googleActive"));
        assertEquals("cgi-2", LManager.cgi);
        assertEquals("puid-1", LManager.currentPuid);
        assertTrue(firstRefresh > 0);
        // Unchanged after the second setup, so that setup leaves the batch start time where the
        // first one put it.
        assertEquals(firstRefresh, JDAdMasterManager.FirstStartRefreshTs);
        assertEquals(app, JDAdMasterManager.mContext);
    }

    /**
     * After initLog, sendEvent is expected to write a JMData log line with the action, cpid and
     * puid. It is expected not to reach the captured interface, even though captureEvents turned
     * that interface on.
     */
    @Test
    public void initLogSendsEventsToJMData() {
        LManager.initLog("cp9", "gm9", "puid-9", app);
        LManager.sendEvent("evt", LManager.getBaseParamsMap());
        String line = ShadowLog.getLogsForTag("JMData").get(ShadowLog.getLogsForTag("JMData").size() - 1).msg;
        assertTrue(line, line.contains("\"action\":\"evt\"") && line.contains("\"cpid\":\"cp9\"") && line.contains("\"puid\":\"puid-9\""));
        assertTrue(names.isEmpty());
    }

    /**
     * An empty and then a null user id leave the current uid "u-7" in place. A null roadName and
     * an empty adType are expected to be left out of the map rather than sent empty.
     */
    @Test
    public void baseParamsCarryConfigAndUid() {
        JDAdMasterManager.ruleName = "rule-a";
        JDAdMasterManager.roadName = null;
        LManager.setUserId("");
        LManager.setCurrentUid("u-7");
        LManager.setUserId(null);
        Map m = LManager.getBaseParamsMapWithAdUnitAndAdtype("unit-b", "");
        assertEquals("rule-a", m.get("ruleName"));
        assertFalse(m.containsKey("roadName"));
        assertEquals("u-7", m.get("uid"));
        assertEquals("unit-b", m.get("adUnitId"));
        assertFalse(m.containsKey("adType"));
    }

    /**
     * The device id is null without consent and a 36-character UUID string with it, the same on
     * every call. The four calls are expected to send events in call order under the listed names,
     * and the config failure carries its reason and cache flag.
     */
    @Test
    public void initAndConfigEvents() {
        LansaNia.setCanCollectPersonalInformation(false);
        assertNull(LManager.getDeviceID());
        LansaNia.setCanCollectPersonalInformation(true);
        assertEquals(36, LManager.getDeviceID().length());
        assertEquals(LManager.getDeviceID(), LManager.getDeviceID());

        LManager.LansaNiaInit();
        LManager.LansaniaInitSucc();
        LManager.MediationGetConfigSucc();
        LManager.MediationGetConfigFailed("timeout", true);
        assertEquals(Arrays.asList("LansaNiaInit", "myhubInitSucc", "LansaniaGetConfigSucc", "LansaniaGetConfigFailed"), names);
        assertEquals("timeout", events.get(3).get("reason"));
        assertEquals(true, events.get(3).get("useCache"));
    }

    /**
     * Follows a video load from start to success, then an interstitial load on the same unit that
     * fails, then the batch finish.
     */
    @Test
    public void loadEventsCountWaterfallAndAdapterFailures() {
        // This error comes before the unit's start event and is not expected to show up later. The
        // success event carries only one adapter failure, the one sent between the two responses.
        LManager.deliverAdapterError("unit-l", new JSONObject());
        // With no unit, the adapter error string is empty.
        assertEquals(0, LManager.getAdapterErrString(null).length());

        LManager.LansaniaStartLoadAd(LManager.AD_TYPE_VIDEO, "unit-l", "req-1");
        assertEquals(LManager.AD_TYPE_VIDEO, LManager.getAdunitType("unit-l"));
        LManager.deliverResponse(xiaomi("unit-l", "c1", null));
        LManager.deliverAdapterError("unit-l", new JSONObject());
        AdResponse second = xiaomi("unit-l", "c2", null);
        LManager.deliverResponse(second);
        // The waterfall lists each response as network, codeid and appid joined by dashes, so the
        // second response gives "[xiaomi-c2-app1]".
        LManager.LansaniaNetReturnLoadAd(LManager.AD_TYPE_VIDEO, "unit-l", Arrays.asList(second));
        LManager.LansaniaSuccLoadAd(LManager.AD_TYPE_VIDEO, "unit-l", second);

        assertEquals(Arrays.asList("myhubStartLoadAd", "myhubNetReturnLoadAd", "myhubSuccLoadAd"), names);
        assertEquals("[xiaomi-c2-app1]", events.get(1).get("waterfall"));
        Map succ = events.get(2);
        assertEquals("req-1", succ.get("adLoadingId"));
        // Two delivered responses give waterfall level 2, and loadingSucc names the response that
        // succeeded.
        assertEquals(2, succ.get("waterfallLevel"));
        assertEquals("xiaomi-c2-app1", succ.get("loadingSucc"));
        assertEquals(1, ((JSONArray) succ.get("adapterFailure")).length());

        // A new start for the same unit resets the count, so the fail event below reports
        // waterfall level 0.
        LManager.LansaniaStartLoadAd(LManager.AD_TYPE_INSERT, "unit-l", "req-2");
        // The shared INTERNAL_ERROR constant now carries "no fill", which the fail event sends as
        // its reason; the change holds for the rest of the process.
        LansaNiaErrorCode.INTERNAL_ERROR.modifyMessage("no fill");
        LManager.LansaniaFailLoadAd(LManager.AD_TYPE_INSERT, "unit-l", LansaNiaErrorCode.INTERNAL_ERROR, 3);
        // A success with a null response sends nothing. Five events so far: the three of the video
        // load, then the start and the fail of this one.
        LManager.LansaniaSuccLoadAd(LManager.AD_TYPE_INSERT, "unit-l", null);
        Map fail = last("myhubFailLoadAd");
        assertEquals(0, fail.get("waterfallLevel"));
        assertEquals("no fill", fail.get("reason"));
        assertEquals(3, fail.get("errorStep"));
        assertFalse(fail.containsKey("adapterFailure"));
        assertEquals(5, names.size());

        // Called twice, the batch finish is sent only once, with adunitNumber equal to
        // LManager.totalLoad.
        LManager.LansaniaBatchLoadFinish();
        LManager.LansaniaBatchLoadFinish();
        assertEquals(1, names.stream().filter("myhubBatchLoadFinish"::equals).count());
        assertEquals(LManager.totalLoad, last("myhubBatchLoadFinish").get("adunitNumber"));
    }

    /**
     * The URL has bid_price and charge_price but no asc_price, so the start event has bidPrice
     * "2.10" and no ascPrice key.
     */
    @Test
    public void playEventsCarryEntryPriceCacheAndFinish() {
        String url = "x?bid_price%3D2.10%26charge_price%3D1.80%26";
        AdResponse r = xiaomi("unit-p", "cp", url);
        // The unit's placement id is "cp-app1", from r's codeid and appid, so its placementPrice
        // is 4.5.
        JDAdMasterManager.map_placement_price.put("cp-app1", 4.5);
        JDAdMasterManager.map_tem_reference.put("unit-p", "double_coins");
        LManager.LansaniaStartLoadAd(LManager.AD_TYPE_VIDEO, "unit-p", "req-p");
        LManager.LansaniaSuccLoadAd(LManager.AD_TYPE_VIDEO, "unit-p", r);

        // For a video ad the entry argument is ignored, and AdEntrance is "double_coins" from
        // map_tem_reference.
        LManager.LansaniaStartPlayAd(LManager.AD_TYPE_VIDEO, "unit-p", "ignored", r);
        Map start = last("myhubStartPlayAd");
        assertEquals("double_coins", start.get("AdEntrance"));
        assertEquals(4.5, start.get("placementPrice"));
        // cacheStatus maps each video unit to its JDAdStatus name, here the success recorded by
        // the load.
        assertEquals("AD_STATUS_LOAD_SUCCESS", ((Map) start.get("cacheStatus")).get("unit-p"));
        assertEquals("2.10", start.get("bidPrice"));
        assertFalse(start.containsKey("ascPrice"));

        // For an interstitial click the entry argument is used as given.
        LManager.LansaNiaClickAd(LManager.AD_TYPE_INSERT, "unit-p", "menu", r);
        assertEquals("menu", last("myhubClickAd").get("AdEntrance"));
        // A finish followed by a close gives isFinish true. A second close with no new finish
        // gives false, so each finish counts for one close.
        LManager.LansaNiaFinishPlayAd(LManager.AD_TYPE_VIDEO, "unit-p", "", r);
        LManager.closePlayAd(LManager.AD_TYPE_VIDEO, "unit-p", "", r);
        assertEquals(true, last("closePlayAd").get("isFinish"));
        LManager.closePlayAd(LManager.AD_TYPE_VIDEO, "unit-p", "", r);
        assertEquals(false, last("closePlayAd").get("isFinish"));
        // After the close, the unit's cached status is AD_STATUS_CLOSE_ADD.
        assertEquals("AD_STATUS_CLOSE_ADD", JDAdMasterManager.getCacheStatus("unit-p", "", LManager.AD_TYPE_VIDEO).get("unit-p"));
    }

    /**
     * Placement ids: a type with appId and zoneId joins them, as in "A1-Z9", and a listed adapter
     * class uses its codeid. An unlisted type falls back to the class name. A null response gives
     * "adnull", and missing extras give "error".
     */
    @Test
    public void namingRules() {
        Map<String, String> extras = new HashMap<>();
        extras.put("appId", "A1");
        extras.put("zoneId", "Z9");
        extras.put("codeid", "c");
        assertEquals("A1-Z9", LManager.getPlacementId(new AdResponse("adcolony", "x", extras, "u", null)));
        assertEquals("c", LManager.getPlacementId(new AdResponse("custom_native", "com.bytedance.ChuanshanjiaInterstitial", extras, "u", null)));
        assertEquals("com.other.Adapter", LManager.getPlacementId(new AdResponse("other", "com.other.Adapter", extras, "u", null)));
        assertEquals("adnull", LManager.getPlacementId(null));
        assertEquals("error", LManager.getPlacementId(new AdResponse("xiaomi", "x", null, "u", null)));

        // Network types: a listed type is shortened or read from the custom class name, and an
        // empty custom class gives "null_custom_native". An unlisted type passes through, a null
        // type gives "error", and a null response gives "adnull".
        assertEquals("applovin", LManager.getNetworkType(new AdResponse("applovin_sdk", "x", extras, "u", null)));
        assertEquals("admob", LManager.getNetworkType(new AdResponse("custom_native", "com.myhub.mobileads.GooglePlayServicesBanner", extras, "u", null)));
        assertEquals("null_custom_native", LManager.getNetworkType(new AdResponse("custom_native", "", extras, "u", null)));
        assertEquals("newnet", LManager.getNetworkType(new AdResponse("newnet", "x", extras, "u", null)));
        assertEquals("error", LManager.getNetworkType(new AdResponse(null, "x", extras, "u", null)));
        assertEquals("adnull", LManager.getNetworkType(null));

        // Class names map to short network types by adapter name, with "unknow" for an adapter
        // that is not listed.
        assertEquals("mtg", LManager.getNetworkTypeFromClassName("com.myhub.mobileads.MintegralRewardedVideo"));
        assertEquals("unity", LManager.getNetworkTypeFromClassName("com.myhub.mobileads.UnityInterstitial"));
        assertEquals("xiaomi", LManager.getNetworkTypeFromClassName("com.lansania.mobileads.XiaomiRewardedVideo"));
        assertEquals("unknow", LManager.getNetworkTypeFromClassName("com.other.Adapter"));

        // A price is read from the encoded query up to the next encoded '&'. The first bid_price,
        // "1.25", wins over the later "9"; a value with no closing '&' gives null, and so does a
        // null response.
        assertEquals("1.25", LManager.getPriceFromAdResponse("a%26bid_price%3D1.25%26bid_price%3D9%26", "bid_price"));
        assertNull(LManager.getPriceFromAdResponse("a%26bid_price%3D1.25", "bid_price"));
        assertNull(LManager.getPriceFromAdResponse((AdResponse) null, "bid_price"));
    }

    /**
     * With no context the count is 3, and turning on the camera flash feature makes it 4, so that
     * feature adds one. Setting ro.hardware to "nox" raises the count with no context from 3 to
     * 13.
     */
    @Test
    public void suspectCountScoresMissingPropertiesAndDevice() {
        // Robolectric's build sets ro.product.board and ro.hardware, so those two add nothing.
        assertEquals(3, LManager.getSuspectCount(null));
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        assertEquals(4, LManager.getSuspectCount(app));
        ShadowSystemProperties.override("ro.hardware", "nox");
        assertEquals(13, LManager.getSuspectCount(null));
    }

    /**
     * The puid is expected to be found rather than the "unknow" fallback, and to be the same on a
     * second call.
     */
    @Test
    public void puidIsKeptAcrossCalls() {
        String puid = LManager.getPuid(app);
        assertNotNull(puid);
        assertFalse("unknow".equals(puid));
        assertEquals(puid, LManager.getPuid(app));
    }

    /**
     * Each line of the text is logged on its own, and a long line is cut into pieces of at most
     * 4000 characters. So "a", "bc" and the 9000 x's give lengths 1, 2, 4000, 4000 and 1000.
     */
    @Test
    public void oklogSplitsLinesAndLongText() {
        // showLoadingLog is on for this test only, and the log is cleared so that only oklog's
        // lines are counted.
        LManager.showLoadingLog = true;
        ShadowLog.clear();
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            longLine.append('x');
        }
        LManager.oklog("a\nbc\n" + longLine);
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LManager.TAG)) {
            lengths.add(item.msg.length());
        }
        assertEquals(Arrays.asList(1, 2, 4000, 4000, 1000), lengths);
        LManager.showLoadingLog = false;
    }
}
