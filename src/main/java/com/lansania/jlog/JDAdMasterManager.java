/*
 * Static state shared with LManager: config names for the events, prices by placement id, entries
 * by ad unit, and each unit's latest status and placement. ModifyAdsQueue records a unit, and
 * getCacheStatus and getAdunitIdCurrentCachePlacementPrice read back what it recorded. A unit
 * therefore has no status or price until it has been recorded. Nothing here is synchronized.
 */
package com.lansania.jlog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad config that the events carry and the queue of ad units with their status. The
 * names and prices are set by whoever holds the ad config; no config server is named, so nothing
 * is fetched here.
 */
public class JDAdMasterManager {

    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    /**
     * Zero until init runs.
     */
    public static long FirstStartRefreshTs = 0;
    public static Context mContext;
    // placement id -> price of that placement
    public static HashMap<String, Double> map_placement_price = new HashMap<>();
    // ad unit -> the entry the app shows a reward ad from
    public static HashMap<String, String> map_tem_reference = new HashMap<>();
    /**
     * Filled only through ModifyAdsQueue, one status and one placement per unit, and each write
     * replaces the last.
     */
    static HashMap<String, JDAdStatus> map_adunit_status = new HashMap<>();
    static HashMap<String, String> map_adunit_placement = new HashMap<>();

    /**
     * Keeps the context and marks the start of the first refresh, from which the batch load time
     * is measured.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        FirstStartRefreshTs = System.currentTimeMillis();
        Log.i(LManager.TAG, "JDAdMasterManager init:" + FirstStartRefreshTs);
    }

    public static void ModifyAdsQueue(String adUnit, JDAdStatus status, String placementId) {
        map_adunit_status.put(adUnit, status);
        map_adunit_placement.put(adUnit, placementId);
    }

    /**
     * The status of every ad unit of the given type, keyed by ad unit.
     */
    public static Map getCacheStatus(String adUnit, String gameEntry, String adType) {
        // The adUnit and gameEntry arguments are not used. Units whose type from
        // LManager.getAdunitType does not match are skipped, and statuses are given as enum names
        // such as "AD_STATUS_LOAD_SUCCESS".
        Map m = new HashMap();
        for (Map.Entry<String, JDAdStatus> entry : map_adunit_status.entrySet()) {
            if (adType.equals(LManager.getAdunitType(entry.getKey()))) {
                m.put(entry.getKey(), entry.getValue().name());
            }
        }
        return m;
    }

    /**
     * The price of the placement recorded for this ad unit, null when unknown.
     */
    public static Double getAdunitIdCurrentCachePlacementPrice(String adUnit) {
        // Two lookups: unit to placement, then placement to price. A unit recorded with placement
        // "cp-app1" and a price of 4.5 under that key gives 4.5.
        return map_placement_price.get(map_adunit_placement.get(adUnit));
    }

    public static String getEntryFromTemReferenceMap(String adUnit) {
        return map_tem_reference.get(adUnit);
    }
}
