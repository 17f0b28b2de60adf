/*
 * Stand-in for the JMData analytics SDK, which LManager reaches by reflection: each event is written
 * as one JSON line to the log (tag JMData) with the configured ids. Nothing is uploaded.
 */
package com.jdtech.jmdata;

import android.content.Context;
import android.util.Log;

import com.jdtech.jmdata.config.JMConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JMData {

    private static JMConfiguration sConfiguration;

    public static void init(Context context, JMConfiguration configuration) {
        sConfiguration = configuration;
        Log.i("JMData", "init " + context.getPackageName());
    }

    public static void onEvent(String action, Map map) throws JSONException {
        JSONObject line = new JSONObject();
        line.put("action", action);
        if (sConfiguration != null) {
            line.put("cpid", sConfiguration.cpid);
            line.put("gameid", sConfiguration.gameid);
            line.put("puid", sConfiguration.puid);
        }
        line.put("params", new JSONObject(map));
        Log.i("JMData", line.toString());
    }
}
