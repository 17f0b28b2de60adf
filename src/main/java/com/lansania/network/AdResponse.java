/*
 * Every field is set once in the constructor and only read afterwards.
 */
package com.lansania.network;

import java.util.Map;

/**
 * One ad network's answer in an ad unit's waterfall, as the SDK's core hands it on.
 */
public class AdResponse {

    private final String mNetworkType;
    private final String mCustomEventClassName;
    /**
     * Stored as given, not copied, so later changes to the caller's map are seen through
     * getServerExtras. It may be null, and the unit test then expects "error" as the placement id.
     */
    private final Map<String, String> mServerExtras;
    private final String mAdUnitId;
    /**
     * May be null; LManager reads prices from its encoded query.
     */
    private final String mClickTrackingUrl;

    public AdResponse(String networkType, String customEventClassName, Map<String, String> serverExtras,
                      String adUnitId, String clickTrackingUrl) {
        mNetworkType = networkType;
        mCustomEventClassName = customEventClassName;
        mServerExtras = serverExtras;
        mAdUnitId = adUnitId;
        mClickTrackingUrl = clickTrackingUrl;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getCustomEventClassName() {
        return mCustomEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return mServerExtras;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getClickTrackingUrl() {
        return mClickTrackingUrl;
    }
}
