/*
 * Wraps one id string fixed at construction; the consent flag given on each call decides whether
 * it is released.
 */
package com.lansania.common.privacy;

public class AdvertisingId {

    private final String mAdvertisingId;

    public AdvertisingId(String advertisingId) {
        mAdvertisingId = advertisingId;
    }

    /**
     * Gives the id only when personal information may be collected, else null.
     */
    public String getIdentifier(boolean canCollectPersonalInformation) {
        return canCollectPersonalInformation ? mAdvertisingId : null;
    }
}
