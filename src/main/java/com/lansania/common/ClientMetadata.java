/*
 * Makes one process-wide instance on first use, under the class lock so two threads cannot each
 * make one. It hands out that instance's single LansaNiaIdentifier, so every caller sees the same
 * random advertising id.
 */
package com.lansania.common;

import com.lansania.common.privacy.LansaNiaIdentifier;

public class ClientMetadata {

    private static ClientMetadata sInstance;

    private final LansaNiaIdentifier mLansaNiaIdentifier = new LansaNiaIdentifier();

    public static synchronized ClientMetadata getInstance() {
        if (sInstance == null) {
            sInstance = new ClientMetadata();
        }
        return sInstance;
    }

    public LansaNiaIdentifier getLansaNiaIdentifier() {
        return mLansaNiaIdentifier;
    }
}
