/*
 * Stand-in for the JMData analytics configuration, which LManager reaches by reflection: it keeps
 * the ids that JMData writes with each event.
 */
package com.jdtech.jmdata.config;

import android.util.Log;

public class JMConfiguration {

    public final String cpid;
    public final String gameid;
    public String puid;

    private JMConfiguration(String cpid, String gameid) {
        this.cpid = cpid;
        this.gameid = gameid;
    }

    public static JMConfiguration init(String cpid, String gameid) {
        return new JMConfiguration(cpid, gameid);
    }

    public void setAnalyticsUploadHost(String host) {
        Log.i("JMData", "upload host " + host + " is not reached: events are only written to the log");
    }

    public void setPUID(String puid) {
        this.puid = puid;
    }
}
