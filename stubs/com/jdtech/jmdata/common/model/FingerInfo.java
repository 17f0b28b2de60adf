/*
 * Stand-in for JMData's device fingerprint, which LManager reaches by reflection: the uid is a
 * UUID made once and kept in the app's SharedPreferences.
 */
package com.jdtech.jmdata.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FingerInfo {

    private final SharedPreferences mPreferences;

    public FingerInfo(Context context) {
        mPreferences = context.getSharedPreferences("jmdata_finger", Context.MODE_PRIVATE);
    }

    public String getUid(Context context) {
        String uid = mPreferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            mPreferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
