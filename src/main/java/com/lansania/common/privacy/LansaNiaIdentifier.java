/*
 * Each instance draws its own random id once; ClientMetadata keeps a single instance, so the
 * process sees one id until it restarts.
 */
package com.lansania.common.privacy;

import java.util.UUID;

/**
 * The device's advertising id needs Google Play services. Without them the id is one random UUID,
 * made when this identifier is made.
 */
public class LansaNiaIdentifier {

    private final AdvertisingId mAdvertisingInfo = new AdvertisingId(UUID.randomUUID().toString());

    public AdvertisingId getAdvertisingInfo() {
        return mAdvertisingInfo;
    }
}
