/*
 * Collects ad lifecycle telemetry and sends it as named events. setUpLogger or initLog fill static
 * fields such as the app version, the MD5 hash of the signing certificate, the emulator verdict
 * and the Play services status. Each callback that sends an event builds a fresh map from
 * getBaseParamsMap, adds its own fields and hands the map to sendEvent. sendEvent passes the map
 * either to a registered AdsEventInterface or, by reflection, to an analytics class's onEvent.
 * Load callbacks share per-ad-unit state in static maps: LansaniaStartLoadAd resets it,
 * deliverResponse and deliverAdapterError add to it, and the later callbacks read it. All of this
 * state is static and no method here synchronizes on it.
 */
package com.lansania.jlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.lansania.common.ClientMetadata;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.common.privacy.AdvertisingId;
import com.lansania.common.privacy.LansaNiaIdentifier;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lahm.library.CommandUtil;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LManager {

    /**
     * Tag for all android.util.Log output in this class. Output through elog, ilog and oklog
     * appears only while showLoadingLog is true, but the direct Log.i and Log.e calls print
     * regardless.
     */
    public static String TAG = "LManager";
    public static final String AD_TYPE_INSERT = "interstitial";
    /**
     * The play, finish, close and click callbacks compare adType against this value. On a match,
     * the entrance comes from JDAdMasterManager by ad unit; otherwise it is the caller's
     * gameEntry.
     */
    public static final String AD_TYPE_VIDEO = "reward";
    public static String currentPuid = "";
    /**
     * Sent as "uid" in every base map, but only when non-empty. setUserId ignores null or empty
     * input, while setCurrentUid stores whatever it is given.
     */
    public static String currentUid = "";
    public static String SdkVersion = "1.3.18";
    /**
     * Assigned by setUpBaseParams when its context is non-null, and unconditionally by initLog.
     */
    public static Context mContext;
    /**
     * Resolved lazily with Class.forName and cached, so initLog and sendEvent share a single
     * lookup.
     */
    public static Class classJMData;
    /**
     * The Method is resolved on the first reflective sendEvent and reused for every later event.
     */
    public static Method onEvent;
    /**
     * Selects the route in sendEvent: true hands events to mAdsEventInterface, false uses the
     * reflective onEvent. initLog sets it to false.
     */
    public static boolean sendEventBySDk = false;
    public static boolean showLoadingLog = false;
    public static String appVersionName = "1";
    public static String appVersionCode = "1";
    /**
     * Holds "unknow" until getSh runs. Then it becomes the lowercase hex MD5 of the first signing
     * certificate, or "error" if that fails. It is sent under the key "sn".
     */
    public static String sh = "unknow";
    /**
     * Holds the text passed to the emulator callback in setUpBaseParams, or "err1"/"err2" when the
     * callback or the check throws.
     */
    public static String emuInfo = "unknow";
    /**
     * Stays 0 until the emulator check returns. It is then 1 for an emulator and -1 otherwise, and
     * it stays 0 if the check throws.
     */
    public static int isemu = 0;
    /**
     * Set before JDAdMasterManager.init is called, so the init runs at most once per process even
     * if it fails.
     */
    public static Boolean hadInit = false;
    public static String pn;
    public static Class aClassErawowPlaySDKManager = null;
    public static Method aMethodOnCustomEvent = null;
    /**
     * Filled by setUpBaseParams. The version stays "0" unless Play services report SUCCESS.
     */
    static boolean googleserviceFlag = false;
    static String googleserviceVersion = "0";
    /**
     * Copied from the injectcgi argument on each setUpBaseParams call; the four-argument
     * setUpLogger passes cpid and gameid joined by an underscore.
     */
    public static String cgi;
    /**
     * Maps an ad unit id to the ad type last passed to LansaniaStartLoadAd for it.
     */
    public static HashMap<String, String> map_adUnitType = new HashMap<>();

    /**
     * Logs through ilog, so nothing appears unless showLoadingLog is true. The message is split at
     * each newline, and any line longer than MAX_LOG_LENGTH is split into further chunks. A
     * 9000-character line yields pieces [0,4000), [4000,8000) and [8000,9000). An empty message
     * logs nothing, and a null message throws inside the try and is swallowed.
     */
    public static void oklog(String msg) {
        try {
            // Each piece passed to ilog holds at most 4000 characters.
            int MAX_LOG_LENGTH = 4000;
            for (int i = 0, length = msg.length(); i < length; i++) {
                // 找到换行符
                int newLine = msg.indexOf('\n', i);
                // 抵达末尾, 使用末尾作为换行符
                newLine = newLine == -1 ? length : newLine;
                do {
                    // 检查剩余长度是否需要再次分割
                    int end = Math.min(newLine, i + MAX_LOG_LENGTH);
                    // 打印日志
                    ilog(msg.substring(i, end));
                    i = end;
                } while (i < newLine);
                // Once the last piece is logged, i equals length and the loop ends. Otherwise i
                // rests on the newline, and the for-loop's i++ steps past it, so newline
                // characters are not printed. With two newlines in a row, as in "a\n\nb", an empty
                // string is logged between "a" and "b".
                if (i == length) {
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the package's integer versionCode as a decimal string, or "1" when the package info
     * cannot be found.
     */
    public static String getVersionCode(Context ctx) {
        int v = 0;
        PackageManager manager = ctx.getPackageManager();
        String versionCode = "1";
        try {

            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            v = info.versionCode;
            versionCode = v + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Prints at error level only while showLoadingLog is true; any exception from logging is
     * swallowed.
     */
    public static void elog(String msg) {
        try {
            if (showLoadingLog) {
                Log.e(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    public static void ilog(String msg) {
        try {
            if (showLoadingLog) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new map on each call, so callers may add keys freely. Values come from the static
     * fields, which keep their defaults ("unknow", "1", 0, false, "0") until setUpBaseParams has
     * run. The map mixes String, Integer and Boolean values.
     */
    public static Map getBaseParamsMap() {
        Map m = new HashMap();
        m.put("SdkVersion", SdkVersion);
        m.put("os", "ANDROID");
        m.put("emu", getEmu());
        m.put("isemu", isemu());
        m.put("version", appVersionName);
        m.put("sn", sh);
        m.put("googleActive", googleserviceFlag);
        m.put("googleClientVersion", googleserviceVersion);
        // These three keys are left out when the JDAdMasterManager field is null, so receivers see
        // a missing key rather than a null value.
        if (JDAdMasterManager.ruleName != null) {
            m.put("ruleName", JDAdMasterManager.ruleName);
        }
        if (JDAdMasterManager.roadName != null) {
            m.put("roadName", JDAdMasterManager.roadName);
        }
        if (JDAdMasterManager.adModelName != null) {
            m.put("adModelName", JDAdMasterManager.adModelName);
        }
        if (currentUid != null && currentUid.length() != 0) {
            m.put("uid", currentUid);
        }
        return m;
    }

    /**
     * Stores the result in the static sh as well as returning it, so the "sn" value in later base
     * maps reflects the latest call.
     */
    public static String getSh(Context context) {
        try {
            // If getRawSignature returns null, the call throws NullPointerException; if it returns
            // an empty array, indexing throws. Both cases are caught and yield "error".
            sh = getSignValidString(getRawSignature(context, context.getPackageName())[0].toByteArray());
        } catch (Exception e) {
            sh = "error";
        }
        return sh;
    }

    /**
     * Returns null for a null or empty package name, or when the package is not found; otherwise
     * it returns the signatures array requested with GET_SIGNATURES.
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0)
            return null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName
                    ,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signatures;
    }

    private static String getSignValidString(byte[] signatureBytes) throws NoSuchAlgorithmException {
        // An MD5 digest is 16 bytes, so toHexString turns it into 32 hex characters.
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(signatureBytes);
        return toHexString(messageDigest.digest());
    }

    /**
     * Returns two lowercase hex digits per byte, in order, or null for a null array. For example,
     * the bytes {10, -1} give "0aff".
     */
    public static String toHexString(byte[] value) {
        if (value != null) {
            StringBuilder hexBuilder = new StringBuilder(value.length * 2);
            for (int j = 0; j < value.length; j++) {
                // Masking with 0xFF treats the byte as unsigned, so -1 becomes 255 ("ff") rather
                // than a negative number.
                String str = Integer.toString(value[j] & 0xFF, 16);
                // Single-digit results such as "a" for 10 are padded to "0a", which keeps every
                // byte at two characters.
                if (str.length() == 1)
                    str = "0" + str;
                hexBuilder.append(str);
            }
            return hexBuilder.toString();
        }

        return null;

    }

    public static String getEmu() {
        return emuInfo;
    }

    public static int isemu() {
        return isemu;
    }

    /**
     * Adds adUnitId and adType to the base map only when each is non-empty; otherwise those keys
     * are simply absent.
     */
    public static Map getBaseParamsMapWithAdUnitAndAdtype(String adunit, String adtype) {
        Map tmap = getBaseParamsMap();
        if (adunit != null && adunit.length() > 0) {
            tmap.put("adUnitId", adunit);
        }
        if (adtype != null && adtype.length() > 0) {
            tmap.put("adType", adtype);
        }
        return tmap;
    }

    public static String getSdkVersion() {
        return SdkVersion;
    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isSendEvenBySDK() {
        return sendEventBySDk;
    }

    /**
     * Null or empty ids are ignored, so an earlier uid stays in place.
     */
    public static void setUserId(String userid) {
        if (userid != null && userid.length() > 0) {
            currentUid = userid;
        }
    }

    /**
     * Passes cpid and gameid to setUpBaseParams joined with "_"; for example, cpid "12" and gameid
     * "34" give cgi "12_34". Any exception is logged and swallowed.
     */
    public static void setUpLogger(Context ctx, String puid, String cpid, String gameid) {
        try {
            setUpBaseParams(ctx, puid, cpid + "_" + gameid);
            getAdConfigFromServer(ctx);
        } catch (Exception e) {
            Log.e(TAG, "setUpLogger-Error:");
            e.printStackTrace();
        }

    }

    /**
     * Reads an Android system property such as "ro.hardware". Returns null when it is unset or
     * empty, or when it cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so its static get(String) is found and
            // called by reflection.
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method get = classSystemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(classSystemProperties, key);
            // Empty values are turned into null, so callers treat a property that is unset and one
            // that is empty the same way.
            return value == null || value.length() == 0 ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a heuristic score where a higher number means more emulator-like traits. Each of the
     * four property checks, the camera-flash check, the sensor check and the cgroup check adds 1.
     * A hardware property that is missing adds 1, and one containing either listed substring adds
     * 10. The top score is 17. For example, a device with no baseband property, hardware "nox_x86"
     * and 5 sensors scores 1 + 10 + 1 = 12, plus any other hits.
     */
    public static int getSuspectCount(Context context) {
        int suspectCount = 0;
        String baseband = getSystemProperty("gsm.version.baseband");
        // A missing or empty property counts as suspect, just like a matching value.
        if (baseband == null || baseband.contains("1.0.0.0")) {
            ++suspectCount;
        }
        String flavor = getSystemProperty("ro.build.flavor");
        if (flavor == null || flavor.contains("vbox") || flavor.contains("sdk_gphone")) {
            ++suspectCount;
        }

        String ro_product_board = getSystemProperty("ro.product.board");
        if (ro_product_board == null || ro_product_board.contains("android") || ro_product_board.contains("goldfish")) {
            ++suspectCount;
        }
        String ro_board_platform = getSystemProperty("ro.board.platform");
        if (ro_board_platform == null || ro_board_platform.contains("android")) {
            ++suspectCount;
        }
        String ro_hardware = getSystemProperty("ro.hardware");
        if (ro_hardware == null) {
            ++suspectCount;
        } else {
            // The comparison is made on the lowercased value, so case does not matter. Only one of
            // the two branches can add its 10.
            if (ro_hardware.toLowerCase().contains("ttvm")) {
                suspectCount += 10;
            } else if (ro_hardware.toLowerCase().contains("nox")) {
                suspectCount += 10;
            }
        }
        // With a null context, the flash and sensor checks are skipped, which lowers the top score
        // by 2.
        if (context != null) {
            boolean isSupportCameraFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!isSupportCameraFlash) {
                suspectCount = suspectCount + 1;
            }
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_ALL);
            // Fewer than 7 reported sensors of any type adds 1.
            if (sensorList.size() < 7) {
                suspectCount = suspectCount + 1;
            }
        }

        // Only a null result from the command counts; any output that is returned is not examined.
        String cgroup = CommandUtil.getSingleInstance().exec("cat /proc/self/cgroup");
        if (cgroup == null) {
            suspectCount = suspectCount + 1;
        }

        return suspectCount;
    }

    /**
     * Unlike the four-argument form, this one has no try block, so exceptions from setUpBaseParams
     * or getAdConfigFromServer reach the caller.
     */
    public static void setUpLogger(Context ctx, String puid, String injectcgi) {
        setUpBaseParams(ctx, puid, injectcgi);
        getAdConfigFromServer(ctx);
    }

    /**
     * Fills the static fields that getBaseParamsMap sends: version name, signature hash, version
     * code, emulator verdict, context, cgi, puid, package name and Play services status. It must
     * run before the events it feeds are sent, or those events carry the default values.
     */
    public static void setUpBaseParams(Context ctx, String puid, String injectcgi) {
        try {
            // ctx must not be null: it is used here, and this handler catches only
            // NameNotFoundException.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // getSh already catches its own exceptions and stores "error", so this handler is
            // rarely reached.
            getSh(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersionCode = getVersionCode(ctx);
        try {
            // emuInfo changes only if the library calls findEmulator; otherwise it keeps its
            // previous value while isemu is still set from the return value.
            boolean isEmulator = EasyProtectorLib.checkIsRunningInEmulator(ctx, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String emulatorInfo) {
                    try {
                        emuInfo = emulatorInfo;
                    } catch (Exception e) {
                        emuInfo = "err1";
                    }
                }
            });
            if (isEmulator) {
                isemu = 1;
            } else {
                isemu = -1;
            }
        } catch (Exception e) {
            emuInfo = "err2";
        }
        Log.i(TAG, "setUpLogger");
        Log.i(TAG, "setUpLogger-puid:" + puid);
        if (ctx == null) {
            Log.e(TAG, "setUpLogger-mContext:is null");
        } else {
            mContext = ctx;
            Log.i(TAG, "setUpLogger-mContext:not null");
        }
        // cgi is overwritten on every call, even with null.
        cgi = injectcgi;
        // A null or empty puid keeps the current value.
        if (puid != null && puid.length() > 0) {
            currentPuid = puid;
        }
        pn = ctx.getPackageName();
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int isGooglePlayServicesAvailable = instance.isGooglePlayServicesAvailable(ctx);
            // Only SUCCESS counts as available. For any other result the flag is cleared, and the
            // version keeps its previous value.
            if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
                googleserviceFlag = true;
                int cv = instance.getClientVersion(ctx);
                googleserviceVersion = cv + "";
            } else {
                googleserviceFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first call runs JDAdMasterManager.init; later calls do nothing.
     */
    public static void getAdConfigFromServer(Context ctx) {
        if (hadInit == false) {
            // The flag is set before init runs, so an init that throws is logged and not retried.
            hadInit = true;
            try {

                JDAdMasterManager.init(ctx);
            } catch (Exception e) {
                elog("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the FingerInfo class by reflection with a Context constructor and calls its
     * getUid(Context). Any failure, including the class being absent, returns "unknow".
     */
    public static String getPuid(Context context) {
        String puidFromBase = "unknow";
        try {
            Class<?> aClassFingerInfo = Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
            Constructor<?> aConstructorFingerInfo = aClassFingerInfo.getConstructor(Context.class);
            Object aNewInstance = aConstructorFingerInfo.newInstance(context);
            Method method_getUid = aClassFingerInfo.getMethod("getUid", Context.class);
            puidFromBase = (String) method_getUid.invoke(aNewInstance, context);
            Log.e(TAG, "getPuid From base:" + puidFromBase);
        } catch (Exception e) {
            Log.e(TAG, "getPuid--ERROR");
            puidFromBase = "unknow";
        }

        // 返回结果
        return puidFromBase;
    }

    public static void injectPuid(String puid) {
        currentPuid = puid;
    }

    /**
     * Configures the reflective analytics backend in three steps: a static init(cpid, gameid)
     * returns a configuration object, the upload host and the optional PUID are set on it, and
     * then JMData.init(Context, config) runs. Any exception is reported only through elog.
     */
    public static void initLog(String cpid, String gameid, String puid, Context ctx) {
        try {
            mContext = ctx;
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                appVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Forces sendEvent onto the reflective route that this method sets up.
            sendEventBySDk = false;
            Class<?> classJMC = Class.forName("com.jdtech.jmdata.config.JMConfiguration");
            Method init = classJMC.getMethod("init", String.class, String.class);
            // The object returned here is the configuration instance that the next calls use.
            Object configinstance = init.invoke(classJMC, cpid, gameid);
            Method setAnalyticsUploadHost = classJMC.getMethod("setAnalyticsUploadHost", String.class);
            setAnalyticsUploadHost.invoke(configinstance, "https://apigateway.example/prod/");
            // setPUID is called only for a non-empty puid.
            if (puid != null && puid.length() > 0) {
                Method setPUID = classJMC.getMethod("setPUID", String.class);
                setPUID.invoke(configinstance, puid);
            }

            // Fills the same cached Class that sendEvent uses, so the two share one lookup.
            if (classJMData == null) {
                classJMData = Class.forName("com.jdtech.jmdata.JMData");
            }
            Method JMDataInit = classJMData.getMethod("init", Context.class, classJMC);
            JMDataInit.invoke(classJMC, mContext, configinstance);
        } catch (Exception e) {
            elog("Init--JMData---Error");
        }
    }

    /**
     * Overwrites any earlier type for the same ad unit.
     */
    public static void setAduitType(String adunit, String type) {
        if(map_adUnitType == null){
            map_adUnitType = new HashMap<>();
        }
        map_adUnitType.put(adunit, type);
    }

    /**
     * Returns null for an ad unit that was never recorded; "unknow" comes back only when the
     * lookup throws.
     */
    public static String getAdunitType(String adunit) {
        String type = "unknow";
        try {
            type = map_adUnitType.get(adunit);
        } catch (Exception e) {
        }
        return type;
    }

    public static void setCurrentPuid(String puid) {
        currentPuid = puid;
    }

    public static void setCurrentUid(String uid) {
        currentUid = uid;
    }

    /**
     * Logs the advertising id, which may be null, and sends a base-params event under a fixed
     * name.
     */
    public static void LansaNiaInit() {
        try {
            String idfa = getDeviceID();
            Log.i(TAG, "OnLansaNiaInit===idfa:" + idfa);
            sendEvent("LansaNiaInit", getBaseParamsMap());
        } catch (Exception e) {
            Log.i(TAG, "LansaNiaInit===ERR");
        }
    }

    public static void LansaniaInitSucc() {
        try {
            String idfa = getDeviceID();
            Log.i(TAG, "LansaniaInitSucc===idfa:" + idfa);
            // The event name is whatever DefaultAdapterClasses.RHub returns for the given key; the
            // other RHub-named events below work the same way.
            sendEvent(DefaultAdapterClasses.RHub("myhubInitSucc"), getBaseParamsMap());
        } catch (Exception e) {
            Log.i(TAG, "LansaniaInitSucc===ERR");
        }
    }

    /**
     * Skips null or empty keys and values, so optional fields are absent from the event rather
     * than present as empty strings.
     */
    private static void CheckNotNullAndAddToMap(String key, String value, Map m) {
        if (key != null && value != null && key.length() > 0 && value.length() > 0) {
            m.put(key, value);
        }
    }

    /**
     * Reports that an ad has started showing. It moves the ad unit's queue entry to SHOWING, then
     * sends the network, placement id, parsed prices, entrance, cached placement price and cache
     * status. A null adType throws at the first comparison, so nothing is sent.
     */
    public static void LansaniaStartPlayAd(String adType, String adUnit, String gameEntry, AdResponse mAdResponse) {
        try {
            String AdEntrance = "";
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            } else {
                AdEntrance = gameEntry;
            }
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            // getNetworkType and getPlacementId return markers such as "adnull" or "error" instead
            // of null, so these two keys are normally present.
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            // Each price is read from the response's click-tracking URL and is null when the key
            // is absent, so its field is then omitted.
            String bidPrice = getPriceFromAdResponse(mAdResponse,"bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse,"charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse,"asc_price");
            CheckNotNullAndAddToMap("adSource", adSource, mm);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, mm);
            CheckNotNullAndAddToMap("bidPrice", bidPrice, mm);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, mm);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, mm);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, mm);

            //cache
            try {
                // Unlike the string fields, this value is put even when it is null.
                Double c = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                mm.put("placementPrice", c);
            } catch (Exception e) {
            }
            try {
                Map cacheStatus = JDAdMasterManager.getCacheStatus(adUnit, gameEntry, adType);
                mm.put("cacheStatus", cacheStatus);
            } catch (Exception e) {
                Log.e(TAG, "LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }

            try {
                // Each step below has its own try block, so a failure in the queue or cache
                // lookups still lets the event be sent.
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_SHOWING, LManager.getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("onRewardedVideoStarted---err---video");
            }
            sendEvent(DefaultAdapterClasses.RHub("myhubStartPlayAd"), mm);
            // The network type and placement id are recomputed here for the log line; they are the
            // same values as adSource and adPlacementId above.
            Log.i(TAG, "LansaniaStartPlayAd-------" +
                    "AdEntrance==" + AdEntrance + "==="
                    + "adType:" + adType + "===" +
                    "adUnit:" + adUnit + "===" +
                    "adSource:" + getNetworkType(mAdResponse) + "======" +
                    "adPlacementId:" + LManager.getPlacementId(mAdResponse) + "===" +
                    "chargePrice:" + chargePrice
            );
        } catch (Exception e) {
            Log.i(TAG, "LansaniaStartPlayAd===ERR");
        }
    }

    /**
     * On the SDK route, an event is dropped when no listener is registered. On the reflective
     * route, the Class and Method are resolved on first use and cached. Exceptions are logged
     * through elog only, so a failed send does not reach the caller.
     */
    public static void sendEvent(String action, Map m) {
        try {
            if (isSendEvenBySDK()) {
                if (mAdsEventInterface != null) {
                    mAdsEventInterface.onEvent(action, m);
                }
            } else {
                if (classJMData == null) {
                    classJMData = Class.forName("com.jdtech.jmdata.JMData");
                }
                if (onEvent == null) {
                    onEvent = classJMData.getMethod("onEvent", String.class, Map.class);
                }
                // The Class object is passed as the invoke receiver.
                onEvent.invoke(classJMData, action, m);
            }
        } catch (Exception e) {
            elog("LManager sendEvent Error");
            e.printStackTrace();
        }
    }

    /**
     * Reports that an ad finished playing. The queue entry moves to READY_TO_CLICK_OR_CLOSE and
     * the play-finish flag is set to true before the event is built; closePlayAd later reads that
     * flag as isFinish.
     */
    public static void LansaNiaFinishPlayAd(String adType, String adUnit, String gameEntry, AdResponse mAdResponse) {
        try {
            String AdEntrance = "";
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            } else {
                AdEntrance = gameEntry;
            }
            //cache
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, LManager.getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            // This must happen before closePlayAd runs for the same ad unit, or isFinish is
            // reported as false.
            mark_video_play_finish(adUnit, true);
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            // getMpPrice returns null for any input, so CheckNotNullAndAddToMap leaves the MpPrice
            // key out.
            String MpPrice = LManager.getMpPrice(mAdResponse);
            String bidPrice = getPriceFromAdResponse(mAdResponse,"bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse,"charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse,"asc_price");

            CheckNotNullAndAddToMap("bidPrice", bidPrice, mm);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, mm);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, mm);
            CheckNotNullAndAddToMap("adSource", adSource, mm);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, mm);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, mm);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, mm);

            try {
                Double c = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                mm.put("placementPrice", c);
            } catch (Exception e) {
                elog("LansaNiaFinishPlayAd--get place error");
            }
            sendEvent("LansaNiaFinishPlayAd", mm);
            Log.i(TAG, "LansaNiaFinishPlayAd-------" +
                    "AdEntrance==" + AdEntrance + "===" +
                    "adType:" + adType + "===" +
                    "adUnit:" + adUnit + "===" +
                    "adSource:" + getNetworkType(mAdResponse) + "===" +
                    "chargePrice:" + chargePrice + "===" +
                    "adPlacementId:" + LManager.getPlacementId(mAdResponse)
            );
        } catch (Exception e) {
            Log.i(TAG, "LansaNiaFinishPlayAd===ERR");
        }
    }

    /**
     * Reports that an ad was closed. It moves the queue entry to CLOSE_ADD and sends isFinish,
     * meaning whether LansaNiaFinishPlayAd marked this ad unit. After the event is sent, it clears
     * the flag to false. If anything throws before that point, the outer catch skips the reset.
     */
    public static void closePlayAd(String adType, String adUnit, String gameEntry, AdResponse mAdResponse) {
        try {
            String AdEntrance = "";
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            } else {
                AdEntrance = gameEntry;
            }
            //cache
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_CLOSE_ADD, LManager.getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("ModifyAdsQueue---err---video");
            }
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String MpPrice = LManager.getMpPrice(mAdResponse);
            // This must be read before mark_video_play_finish resets the flag below. It is true
            // only when LansaNiaFinishPlayAd ran for this ad unit after the last load start. It
            // can be null when the ad unit was never marked.
            Boolean isFinish = LManager.id_video_play_finish(adUnit);
            String bidPrice = getPriceFromAdResponse(mAdResponse,"bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse,"charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse,"asc_price");

            CheckNotNullAndAddToMap("bidPrice", bidPrice, mm);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, mm);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, mm);
            CheckNotNullAndAddToMap("adSource", adSource, mm);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, mm);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, mm);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, mm);
            // A plain put, so isFinish is present even when id_video_play_finish returns null.
            mm.put("isFinish", isFinish);

            try {
                Double c = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                mm.put("placementPrice", c);
            } catch (Exception e) {
                elog("closePlayAd--get place error");
            }
            // Sent before the flag is cleared, so the event carries the value that was read above.
            sendEvent("closePlayAd", mm);
            Log.i(TAG, "closePlayAd-------" +
                    "AdEntrance==" + AdEntrance + "===" +
                    "adType:" + adType + "===" +
                    "adUnit:" + adUnit + "===" +
                    "adSource:" + getNetworkType(mAdResponse) + "===" +
                    "chargePrice:" + chargePrice + "===" +
                    "adPlacementId:" + LManager.getPlacementId(mAdResponse) + "===" +
                    "PlayFinish:" + isFinish
            );
            //cache
            mark_video_play_finish(adUnit, false);
        } catch (Exception e) {
            Log.i(TAG, "closePlayAd===ERR");
        }
    }

    /**
     * Reports a click. It puts the queue entry in READY_TO_CLICK_OR_CLOSE, the same state
     * LansaNiaFinishPlayAd sets, and sends the usual network, placement, price and entrance
     * fields.
     */
    public static void LansaNiaClickAd(String adType, String adUnit, String gameEntry, AdResponse mAdResponse) {
        try {
            String AdEntrance = "";
            if (adType.equals(AD_TYPE_VIDEO)) {
                AdEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnit);
            } else {
                AdEntrance = gameEntry;
            }
            //cache
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, LManager.getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("LansaniaClickAd---err---video");
            }
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            String adSource = getNetworkType(mAdResponse);
            String adPlacementId = getPlacementId(mAdResponse);
            String MpPrice = LManager.getMpPrice(mAdResponse);
            String bidPrice = getPriceFromAdResponse(mAdResponse,"bid_price");
            String chargePrice = getPriceFromAdResponse(mAdResponse,"charge_price");
            String ascPrice = getPriceFromAdResponse(mAdResponse,"asc_price");
            CheckNotNullAndAddToMap("bidPrice", bidPrice, mm);
            CheckNotNullAndAddToMap("chargePrice", chargePrice, mm);
            CheckNotNullAndAddToMap("ascPrice", ascPrice, mm);
            CheckNotNullAndAddToMap("adSource", adSource, mm);
            CheckNotNullAndAddToMap("MpPrice", MpPrice, mm);
            CheckNotNullAndAddToMap("adPlacementId", adPlacementId, mm);
            CheckNotNullAndAddToMap("AdEntrance", AdEntrance, mm);
            try {
                Double c = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                mm.put("placementPrice", c);
            } catch (Exception e) {
                elog("LansaniaClickAd--get place error");
            }
            sendEvent(DefaultAdapterClasses.RHub("myhubClickAd"), mm);
            Log.i(TAG, "LansaniaClickAd-------" +
                    "AdEntrance==" + AdEntrance + "===" +
                    "adType:" + adType + "===" +
                    "adUnit:" + adUnit + "===" +
                    "adSource:" + getNetworkType(mAdResponse) + "===" +
                    "chargePrice:" + chargePrice + "===" +
                    "adPlacementId:" + LManager.getPlacementId(mAdResponse)
            );
        } catch (Exception e) {
            Log.i(TAG, "LansaniaClickAd===ERR");
        }
    }

    /**
     * Returns null for any response. Callers pass the result to CheckNotNullAndAddToMap, so no
     * MpPrice field is sent.
     */
    public static String getMpPrice(AdResponse mAdResponse) {
        return null;
    }

    /**
     * Starts per-load state for an ad unit: the queue state becomes LOAD_ING, the type is
     * recorded, the start time is stamped, the waterfall count and play-finish flag are reset, and
     * the request id is stored. The success, failure and net-return callbacks, deliverResponse and
     * deliverAdapterError all read this state, so this call must come first in each load.
     */
    public static void LansaniaStartLoadAd(String adType, String adUnit, String netSendUuid) {
        try {
            //cache
            try {
                // No placement is known yet, so an empty placement id is passed.
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_ING, "");
            } catch (Exception e) {
                elog("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
            }
            setAduitType(adUnit, adType);
            MarkAdUnit_TS_StartLoad(adUnit);
            // Removing the count makes the next deliverResponse start again at 1.
            reset_count_to_map_water_fall(adUnit);
            mark_video_play_finish(adUnit, false);

            // A later call for the same ad unit replaces this id, so adapter errors and events
            // that arrive after that are filed under the newer load.
            setCurrentNetworkRequestUUid(adUnit, netSendUuid);
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            // Added only when non-empty.
            CheckNotNullAndAddToMap("adLoadingId", netSendUuid, mm);

            // Counts load starts across all ad units. LansaniaBatchLoadFinish reports this total
            // as adunitNumber.
            totalLoad = totalLoad + 1;
            sendEvent(DefaultAdapterClasses.RHub("myhubStartLoadAd"), mm);
            Log.i(TAG, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnit, netSendUuid));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaStartLoadAd===ERR");
        }
    }

    /**
     * Reports the list of responses returned for the current load. Each entry is
     * "networkType-placementId", and the whole list is sent as the string "waterfall" together
     * with the stored request id.
     */
    public static void LansaniaNetReturnLoadAd(String adType, String adUnit, List<AdResponse> mlist) {
        try {
            ArrayList<String> al = new ArrayList<>();
            if (mlist != null && mlist.size() > 0) {
                for (AdResponse mAd : mlist) {
                    // A null entry still adds "adnull-adnull", because both helpers handle a null
                    // response.
                    al.add(getNetworkType(mAd) + "-" + LManager.getPlacementId(mAd));
                }
            }
            String netSendUuid = getCurrentNetworkRequestUUid(adUnit);
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", netSendUuid, mm);
            // ArrayList.toString gives "[a-1, b-2]" for two entries and "[]" for none. Since "[]"
            // is not empty, the waterfall field is sent even when the list is empty.
            CheckNotNullAndAddToMap("waterfall", al.toString(), mm);
            sendEvent(DefaultAdapterClasses.RHub("myhubNetReturnLoadAd"), mm);
        } catch (Exception e) {
            Log.i(TAG, "LansaniaNetReturnLoadAd--Err");
        }
    }

    /**
     * Reports a successful load with the elapsed time, the waterfall level, the winning
     * "network-placement" pair, the cached placement price and the adapter failures recorded for
     * this request.
     */
    public static void LansaniaSuccLoadAd(String adType, String adUnit, AdResponse mAdResponse) {
        try {
            // A null response marks the queue entry LOAD_FAIL and returns without sending an
            // event. This queue call has no inner try, so an exception from it goes to the outer
            // catch.
            if (mAdResponse == null) {
                Log.e(TAG, "LansaniaSuccLoadAd------------adUnit:" + adUnit + "----" + "mAdResponse is null");
                if (adUnit != null && adUnit.length() != 0) {
                    //cache
                    JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
                }
                return;
            }
            // cache
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_SUCCESS, getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
            }
            // Milliseconds since MarkAdUnit_TS_StartLoad for this ad unit, for example 10750 -
            // 10000 = 750. It is 0 when no start was recorded.
            Long loadingTime = GET_Time_COST(adUnit);
            // The number of deliverResponse calls since the last start; for example, three
            // responses give 3.
            int waterfallLevel = get_count_in_map_water_fall(adUnit);
            String loadingSucc = getNetworkType(mAdResponse) + "-" + getPlacementId(mAdResponse);
            String netSendUuid = getCurrentNetworkRequestUUid(adUnit);
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", netSendUuid, mm);
            // This unconditional put overrides the check above, so adLoadingId is present even
            // when it is null.
            mm.put("adLoadingId", netSendUuid);
            mm.put("loadingTime", loadingTime);
            mm.put("waterfallLevel", waterfallLevel);
            mm.put("loadingSucc", loadingSucc);
            //cache
            try {
                Double c = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnit);
                mm.put("placementPrice", c);
            } catch (Exception e) {
            }
            // adapter Failure
            try {
                // Attached for every ad type: the failures filed under this request id, or an
                // empty JSONArray when there are none.
                JSONArray AdapterFailureList = getAdapterErrString(netSendUuid);
                mm.put("adapterFailure", AdapterFailureList);
            } catch (Exception e) {
            }
            try {
                if (adType.equals(AD_TYPE_VIDEO)) {
                    JSONArray AdapterFailureList1 = getAdapterErrString(netSendUuid);
                    mm.put("adapterFailure", AdapterFailureList1);
                }
            } catch (Exception e) {
            }
            sendEvent(DefaultAdapterClasses.RHub("myhubSuccLoadAd"), mm);
            Log.i(TAG, String.format("LansaniaSuccLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnit, netSendUuid));
        } catch (Exception e) {
            Log.e(TAG, "LansaniaSuccLoadAd===ERR");
        }
    }

    /**
     * Reports a failed load with the elapsed time, the waterfall level, the error code text and
     * the step number. The adapter failures for the request are attached only for the reward type.
     */
    public static void LansaniaFailLoadAd(String adType, String adUnit, LansaNiaErrorCode errcode, int step) {
        try {
            //cache
            try {
                JDAdMasterManager.ModifyAdsQueue(adUnit, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
            } catch (Exception e) {
                elog("ModifyAdsQueue---err---video");
            }

            Long loadingTime = GET_Time_COST(adUnit);
            int waterfallLevel = get_count_in_map_water_fall(adUnit);
            String netSendUuid = getCurrentNetworkRequestUUid(adUnit);
            Map mm = getBaseParamsMapWithAdUnitAndAdtype(adUnit, adType);
            CheckNotNullAndAddToMap("adLoadingId", netSendUuid, mm);
            mm.put("adLoadingId", netSendUuid);
            mm.put("loadingTime", loadingTime);
            mm.put("waterfallLevel", waterfallLevel);
            try {
                // A null errcode throws here; the exception is swallowed, and the event is sent
                // without a reason.
                mm.put("reason", errcode.toString());
            } catch (Exception e) {
            }
            try {
                mm.put("errorStep", step);
            } catch (Exception e) {
            }
            try {
                // In this method, adapter failures are added only for the reward ad type.
                if (adType.equals(AD_TYPE_VIDEO)) {
                    JSONArray AdapterFailureList1 = getAdapterErrString(netSendUuid);
                    mm.put("adapterFailure", AdapterFailureList1);
                }
            } catch (Exception e) {
            }
            sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), mm);
            // With a null errcode, this format call throws into the outer catch, but the event has
            // already been sent by then.
            Log.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-25s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", adType, adUnit, netSendUuid, loadingTime, errcode.toString()));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaFailLoadAd===ERR");
        }
    }

    /**
     * Once true, LansaniaBatchLoadFinish sends nothing more for the rest of the process.
     */
    private static boolean hadSendBatchLoadFinish = false;

    /**
     * Sends a single batch-finished event with the time elapsed since
     * JDAdMasterManager.FirstStartRefreshTs and the running count of load starts.
     */
    public static void LansaniaBatchLoadFinish() {
        try {
            if (hadSendBatchLoadFinish == false) {
                long currenTS = System.currentTimeMillis();
                Map mm = getBaseParamsMap();
                // For example, a start timestamp 2500 ms before now gives loadingTime 2500.
                long loadingTime = (currenTS - JDAdMasterManager.FirstStartRefreshTs);
                mm.put("loadingTime", loadingTime);
                mm.put("adunitNumber", totalLoad);
                sendEvent(DefaultAdapterClasses.RHub("myhubBatchLoadFinish"), mm);
                // Set after sendEvent. Because sendEvent catches its own exceptions, the flag is
                // set even if delivery failed.
                hadSendBatchLoadFinish = true;
                Log.e(TAG, "LansaniaBatchLoadFinish----------" + "totalLoad:" + totalLoad + "-----" + "loadingTime:" + loadingTime);
            }
        } catch (Exception e) {
            Log.i(TAG, "LansaniaBatchLoadFinish===ERR");
        }
    }

    /**
     * Sends the failure reason and whether cached configuration is used, added to the base params.
     */
    public static void MediationGetConfigFailed(String reason, boolean useCache) {
        try {
            Map mm = getBaseParamsMap();
            mm.put("reason", reason);
            mm.put("useCache", useCache);
            sendEvent("LansaniaGetConfigFailed", mm);
        } catch (Exception e) {
            Log.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }

    /**
     * Sends only the base params under a fixed name.
     */
    public static void MediationGetConfigSucc() {
        try {
            Map mm = getBaseParamsMap();
            sendEvent("LansaniaGetConfigSucc", mm);
        } catch (Exception e) {
            Log.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }


    /**
     * Counts a delivered response toward the ad unit's waterfall level. A null response throws in
     * both try blocks, which is caught and logged, and nothing is counted.
     */
    public static void deliverResponse(AdResponse mAdResponse) {
        try {
            elog("deliverResponse:" + mAdResponse.getNetworkType() + "__" + "adunit id:" + mAdResponse.getAdUnitId());
        } catch (Exception e) {

        }
        try {
            String adunit = mAdResponse.getAdUnitId();
            // The count starts over at each LansaniaStartLoadAd, through
            // reset_count_to_map_water_fall.
            add_count_to_map_water_fall(adunit);
        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * A failure is recorded only when a request id exists for the ad unit, which means
     * LansaniaStartLoadAd has run for it. Otherwise it is logged and dropped.
     */
    public static void deliverAdapterError(String adunitid, JSONObject mAdapterFailure) {
        try {
            elog("deliverAdapterError___adunitId:" + adunitid + "___mAdapterFailure:" + mAdapterFailure);
        } catch (Exception e) {

        }
        try {
            String uuid = getCurrentNetworkRequestUUid(adunitid);
            if (uuid != null && uuid.length() > 0) {
                addAdapterError(uuid, mAdapterFailure);
            } else {
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Picks the server-extras keys that identify the placement, based on the normalized network
     * type. Some networks read a single key; others join two values with "-". A null response
     * gives "adnull", and any exception, such as a null extras map, gives "error".
     */
    public static String getPlacementId(AdResponse mAdResponse) {
        String placeMentId = "unknow";
        try {
            if (mAdResponse == null) {
                placeMentId = "adnull";
                return placeMentId;
            }
            // Uses the normalized value from getNetworkType, so several raw types that map to the
            // same name share one branch.
            String mNetworkType = getNetworkType(mAdResponse);
            if (mNetworkType.equals("admob")) {
                // Only the two adapter class names compared here set an id for this network; any
                // other class name leaves "unknow".
                if (mAdResponse.getCustomEventClassName().equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.GooglePlayServicesRewardedVideo"))) {
                    placeMentId = mAdResponse.getServerExtras().get("adunit");
                } else if (mAdResponse.getCustomEventClassName().equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.GooglePlayServicesInterstitial"))) {
                    placeMentId = mAdResponse.getServerExtras().get("adUnitID");
                }
            } else if (mNetworkType.equals("toutiao")) {
                placeMentId = mAdResponse.getServerExtras().get("codeid");
            } else if (mNetworkType.equals("ironsource")) {
                // String concatenation turns a missing value into "null", so an absent instanceId
                // gives something like "key-null".
                String instanceid = mAdResponse.getServerExtras().get("instanceId");
                String applicationKey = mAdResponse.getServerExtras().get("applicationKey");
                placeMentId = applicationKey + "-" + instanceid;
            } else if (mNetworkType.equals("facebook")) {
                placeMentId = mAdResponse.getServerExtras().get("placement_id");
            } else if (mNetworkType.equals("applovin")) {
                placeMentId = mAdResponse.getServerExtras().get("zone_id");
            } else if (mNetworkType.equals("adcolony")) {
                String appId = mAdResponse.getServerExtras().get("appId");
                String zoneId = mAdResponse.getServerExtras().get("zoneId");
                placeMentId = appId + "-" + zoneId;
            } else if (mNetworkType.equals("vungle")) {
                String appId = mAdResponse.getServerExtras().get("appId");
                String pid = mAdResponse.getServerExtras().get("pid");
                placeMentId = appId + "-" + pid;
            } else if (mNetworkType.equals("unity")) {
                String gameId = mAdResponse.getServerExtras().get("gameId");
                String zoneId = mAdResponse.getServerExtras().get("zoneId");
                placeMentId = gameId + "-" + zoneId;
            } else if (mNetworkType.equals("xiaomi")) {
                String codeId = mAdResponse.getServerExtras().get("codeid");
                String appId = mAdResponse.getServerExtras().get("appid");
                placeMentId = codeId + "-" + appId;
            } else if(mNetworkType.equals("mtg")){
                String codeId = mAdResponse.getServerExtras().get("codeid");
                String appId = mAdResponse.getServerExtras().get("appid");
                placeMentId = codeId +"-"+appId;
            }
            else {
                // Networks without a branch report the custom event class name instead of a
                // placement id.
                placeMentId = mAdResponse.getCustomEventClassName();
            }
        } catch (Exception e) {
            placeMentId = "error";
        }
        return placeMentId;
    }

    /**
     * Maps known adapter class names to short network labels and returns "unknow" for anything
     * else. classname must not be null, because there is no try block here.
     */
    public static String getNetworkTypeFromClassName(String classname) {
        String result = "unknow";
        // Most names are first passed through DefaultAdapterClasses.rHub before comparison; the
        // remaining pairs are compared as literal strings.
        if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.IronSourceRewardedVideo")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.IronSourceInterstitial"))) {
            result = "ironsource";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.FacebookRewardedVideo")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.FacebookInterstitial"))) {
            result = "facebook";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.GooglePlayServicesInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.GooglePlayServicesRewardedVideo"))) {
            result = "admob";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.VungleInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.VungleRewardedVideo"))) {
            result = "vungle";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.AppLovinInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.AppLovinRewardedVideo"))) {
            result = "applovin";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.AdColonyInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.AdColonyRewardedVideo"))) {
            result = "adcolony";
        } else if (classname.equals("com.bytedance.ChuanshanjiaInterstitial") || classname.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
            result = "toutiao";
        } else if (classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.UnityInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.UnityRewardedVideo"))) {
            result = "unity";
        }else if(classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.MintegralInterstitial")) || classname.equals(DefaultAdapterClasses.rHub("com.myhub.mobileads.MintegralRewardedVideo"))){
            result = "mtg";
        }
        else if(classname.equals("com.lansania.mobileads.XiaomiInterstitial") || classname.equals("com.lansania.mobileads.XiaomiRewardedVideo")){
            result = "xiaomi";
        }
        return result;
    }

    /**
     * Normalizes the response's raw network type into a short label. Several values map to
     * themselves, one raw type is renamed, and a custom native response is classified by its event
     * class name. Unknown types are returned unchanged. A null response gives "adnull", and a null
     * raw type throws and gives "error".
     */
    public static String getNetworkType(AdResponse mAdResponse) {
        String netWorkType = "unknow";
        try {
            if (mAdResponse == null) {
                netWorkType = "adnull";
                return netWorkType;
            }
            String mNetworkType = mAdResponse.getNetworkType();
            // For custom native responses, the class name decides the label: a prefix match, then
            // two literal names, and otherwise the class name itself.
            if (mNetworkType.equals("custom_native")) {
                String CustomEventClassName = mAdResponse.getCustomEventClassName();
                if (CustomEventClassName != null && CustomEventClassName.length() > 0) {
                    if (CustomEventClassName.startsWith(DefaultAdapterClasses.rHub("com.myhub.mobileads.GooglePlayServices"))) {
                        netWorkType = "admob";
                    } else if (CustomEventClassName.equals("com.bytedance.ChuanshanjiaInterstitial") || CustomEventClassName.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
                        netWorkType = "toutiao";
                    } else {
                        netWorkType = CustomEventClassName;
                    }
                } else {
                    // A null or empty class name gives this marker instead of "unknow".
                    netWorkType = "null_custom_native";
                }
            } else if (mNetworkType.equals("admob_native")) {
                netWorkType = "admob";
            } else if (mNetworkType.equals("adcolony")) {
                netWorkType = "adcolony";
            } else if (mNetworkType.equals("vungle")) {
                netWorkType = "vungle";
            } else if (mNetworkType.equals("unity")) {
                netWorkType = "unity";
            } else if (mNetworkType.equals("applovin_sdk")) {
                netWorkType = "applovin";
            } else if (mNetworkType.equals("ironsource")) {
                netWorkType = "ironsource";
            } else if (mNetworkType.equals("facebook")) {
                netWorkType = "facebook";
            } else if (mNetworkType.equals("marketplace")) {
                netWorkType = "marketplace";
            } else if (mNetworkType.equals("xiaomi")) {
                netWorkType = "xiaomi";
            } else if(mNetworkType.equals("mtg")){
                netWorkType = "mtg";
            }
            else {
                // Returns the raw type unchanged, so new network types pass through without being
                // mapped.
                netWorkType = mAdResponse.getNetworkType();
            }

        } catch (Exception e) {
            netWorkType = "error";
        }
        return netWorkType;
    }


    /**
     * The listener that sendEvent uses while sendEventBySDk is true; it receives the same action
     * name and map as the reflective route.
     */
    public interface AdsEventInterface {
        public void onEvent(String action, Map m);
    }

    /**
     * While this is null and sendEventBySDk is true, events are dropped without any log.
     */
    public static AdsEventInterface mAdsEventInterface = null;


    //map
    public static long totalLoad = 0;
    /**
     * Holds the latest request id per ad unit. Adapter failures are filed under that id, and the
     * load events send it as adLoadingId.
     */
    static HashMap<String, String> map_network_request_uuid = new HashMap();

    public static void setCurrentNetworkRequestUUid(String adunitID, String uuid) {
        if (map_network_request_uuid == null) {
            map_network_request_uuid = new HashMap();
        }
        map_network_request_uuid.put(adunitID, uuid);
    }

    /**
     * Returns null for an ad unit with no recorded start. The "" result comes only from an
     * exception.
     */
    public static String getCurrentNetworkRequestUUid(String adunitID) {
        try {
            if (map_network_request_uuid == null) {
                map_network_request_uuid = new HashMap();
            }
            return map_network_request_uuid.get(adunitID);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
            return "";
        }
    }
    //map

    //time-cost
    static HashMap<String, Long> map_adunit_ts_startLoad = new HashMap();

    /**
     * The start time read by GET_Time_COST; each new start overwrites it.
     */
    public static void MarkAdUnit_TS_StartLoad(String adUnitId) {
        if (map_adunit_ts_startLoad == null) {
            map_adunit_ts_startLoad = new HashMap();
        }
        map_adunit_ts_startLoad.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * Returns now minus the recorded start, in milliseconds. With no start recorded, unboxing null
     * throws, the exception is caught, and the result is 0.
     */
    public static Long GET_Time_COST(String adUnitId) {
        Long cost = 0L;
        try {
            Long currentTs = System.currentTimeMillis();
            Long startTs = map_adunit_ts_startLoad.get(adUnitId);
            cost = currentTs - startTs;
        } catch (Exception e) {

        }
        return cost;

    }
    //time-cost


    //mark_video_play_finish
    static HashMap<String, Boolean> map_mark_video_play_finish = new HashMap();

    /**
     * Set to false at load start and on close, and to true on play finish.
     */
    public static void mark_video_play_finish(String adUnitId, Boolean playFinish) {
        if (map_mark_video_play_finish == null) {
            map_mark_video_play_finish = new HashMap();
        }
        map_mark_video_play_finish.put(adUnitId, playFinish);
    }

    /**
     * HashMap.get replaces the false default with null for an ad unit that was never marked. false
     * is kept only when the map itself is null and the lookup throws.
     */
    public static Boolean id_video_play_finish(String adUnitId) {
        Boolean result = false;
        try {
            result = map_mark_video_play_finish.get(adUnitId);
        } catch (Exception e) {

        }
        return result;
    }

    //mark_video_play_finish

    //water fall
    static HashMap<String, Integer> map_water_fall = new HashMap();

    /**
     * Treats a missing count as 0, so the first call after a reset stores 1.
     */
    public static void add_count_to_map_water_fall(String adUnitId) {
        try {
            if (map_water_fall == null) {
                map_water_fall = new HashMap();
            }
            Integer loadCount = map_water_fall.get(adUnitId);
            if (loadCount == null) {
                loadCount = 0;
            }
            loadCount = loadCount + 1;
            map_water_fall.put(adUnitId, loadCount);
        } catch (Exception e) {
            Log.i(TAG, "Err-add_count_to_map_water_fall");
        }
    }

    //water fall


    //AdapterError
    public static HashMap<String, JSONArray> mapAdapterError = new HashMap();

    /**
     * Appends the failure to the JSONArray kept for this request id, creating the array on first
     * use. Failures are grouped by request rather than by ad unit, so those from an earlier load
     * stay under that load's id.
     */
    public static void addAdapterError(String mRequestUUid, JSONObject mAdapterFailure) {
        try {
            if (mapAdapterError == null) {
                mapAdapterError = new HashMap<String, JSONArray>();
            }
            JSONArray mJSONArray;
            if (mapAdapterError.containsKey(mRequestUUid)) {
                mJSONArray = mapAdapterError.get(mRequestUUid);
            } else {
                mJSONArray = new JSONArray();
            }
            mJSONArray.put(mAdapterFailure);
            // Needed for a newly created array. For an existing one it stores the same object
            // again.
            mapAdapterError.put(mRequestUUid, mJSONArray);
        } catch (Exception e) {
            Log.e(TAG, "addAdapterError---Error");
        }
    }

    /**
     * Returns the stored array itself, or a new empty one when the request id has no entry. The
     * caller puts the returned array into the event map.
     */
    public static JSONArray getAdapterErrString(String requestUUid) {
        JSONArray array;
        try {
            if (mapAdapterError != null) {
                if (mapAdapterError.containsKey(requestUUid)) {
                    array = mapAdapterError.get(requestUUid);
                } else {
                    array = new JSONArray();
                }
            } else {
                array = new JSONArray();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }
    //AdapterError



    public static int get_count_in_map_water_fall(String adUnitId) {
        // Returns the count stored by add_count_to_map_water_fall, or 0 when there is none or the
        // map is null.
        try {
            if (map_water_fall != null) {
                Integer loadCount = map_water_fall.get(adUnitId);
                if (loadCount == null) {
                    return 0;
                }
                return loadCount;
            } else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
                return 0;
            }
        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
            return 0;
        }
    }

    /**
     * Removes the entry rather than storing 0; the getter still reads it as 0.
     */
    public static void reset_count_to_map_water_fall(String adUnitId) {
        try {
            if (map_water_fall != null) {
                map_water_fall.remove(adUnitId);
            }
        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
    }


    /**
     * Reads the advertising identifier through ClientMetadata, passing the result of
     * LansaNia.canCollectPersonalInformation. Returns null when there is no metadata instance or
     * any step throws.
     */
    public static String getDeviceID() {
        try {
            ClientMetadata mClientMetadata = ClientMetadata.getInstance();
            String advertiserId = null;
            if (mClientMetadata != null) {
                LansaNiaIdentifier mLansaNiaIdentifier = mClientMetadata.getLansaNiaIdentifier();
                AdvertisingId mAdvertisingInfo = mLansaNiaIdentifier.getAdvertisingInfo();
                advertiserId = mAdvertisingInfo.getIdentifier(LansaNia.canCollectPersonalInformation());
                return advertiserId;
            }else{
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null response or a null click-tracking URL leads to null.
     */
    public static String getPriceFromAdResponse(AdResponse mAdResponse,String key){
        try {
            String clickTrackingUrl = mAdResponse.getClickTrackingUrl();
            return getPriceFromAdResponse(clickTrackingUrl,key) ;
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Extracts the value for key from a URL-encoded query inside the click-tracking URL, where %3D
     * and %26 are the encoded "=" and "&". Only the first match is used, and a value without a
     * following %26 is not matched, so the result is null.
     */
    public static String getPriceFromAdResponse(String clickTrackingUrl,String key){
        if(clickTrackingUrl!=null&&clickTrackingUrl.length()>0){
            // The key is placed into the pattern as given; the keys passed in this class contain
            // only letters and underscores.
            String regex = key+"%3D(.*?)%26";
            Pattern pattern = Pattern.compile(regex);// 匹配的模式
            Matcher m = pattern.matcher(clickTrackingUrl);
            while (m.find()) {
                String match = m.group(0);
                // Strips the key and "%3D" from the front and "%26" from the end. For
                // "bid_price%3D1.25%26", that is substring(12, 16), which gives "1.25".
                return match.substring(key.length()+3,match.length()-3);
            }
        }
        // Null for an empty or null URL, or when no match is found.
        return null;

    }
}
