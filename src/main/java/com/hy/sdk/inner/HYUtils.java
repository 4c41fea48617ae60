/*
 * Singleton helper for the SDK that keeps login state, purchase query ids, init params, the log
 * switch and a temporary device uid in the shared preferences reached through HYData's common
 * object. It also builds the parameter maps, URL query strings and MD5 signatures that go with
 * requests. Public fields such as the device ids and gameVersion are set by callers and read back
 * by getDeviceInfoParams, getPackageParams and getTempUid. Most methods need those common
 * preferences to be available when called; the language override instead lives in a separate "hy"
 * preference file opened from the passed Context.
 */
package com.hy.sdk.inner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.bean.HYLoginResult;
import com.hy.sdk.utils.HYSdkConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HYUtils {
    /**
     * Preference key under which saveInitParams stores the whole init JSON and getInitParam reads
     * it back.
     */
    public static final String INIT_PARAM_KEY = "INIT_PARAM_KEY";

    /**
     * Holder class: the JVM initializes it, and so builds the single instance, on the first
     * getInstance call, and class initialization makes that thread-safe.
     */
    private static class Create {
        static HYUtils INSTANCE = new HYUtils();
    }

    private String TAG = "HYSdk";
    /**
     * In-memory copy of the isShowLog preference, refreshed by showDebugLog while it is false.
     */
    private boolean isShowLog = false;
    public String android_id = "";
    public String adid = "";
    public String fbid = "";
    public String gameVersion = "";
    public String request_token = "";
    public String auth_token = "";
    public boolean isOpenQuickLogin = false;
    public boolean isOpenLogReport = false;
    /**
     * Set by updateLoginInfo and getLoginLastSucInfo, both of which parse hyLoginResultJson with
     * Gson.
     */
    public HYLoginResult hyLoginResult;
    public String hyLoginResultJson;

    public static HYUtils getInstance() {
        return Create.INSTANCE;
    }

    public boolean getAlreadyLogin() {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        return sharedPreferences.getBoolean("already_login", false);
    }

    public void updateAlreadyLogin(boolean alreadyLogin) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putBoolean("already_login", alreadyLogin).apply();
    }

    /**
     * Caches the JSON in memory, persists it under login_suc_info, parses it into hyLoginResult
     * and then marks already_login true, so getAlreadyLogin reports a login after this call.
     */
    public void updateLoginInfo(String hyLoginResultJson) {
        this.hyLoginResultJson = hyLoginResultJson;
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putString("login_suc_info", hyLoginResultJson).apply();
        hyLoginResult = new Gson().fromJson(hyLoginResultJson, HYLoginResult.class);
        updateAlreadyLogin(true);
    }

    /**
     * Reloads the stored JSON into the cached fields on every call; returns null when nothing is
     * stored and leaves hyLoginResult as it was.
     */
    public HYLoginResult getLoginLastSucInfo() {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        hyLoginResultJson = sharedPreferences.getString("login_suc_info", "");
        if (hyLoginResultJson.isEmpty()) {
            return null;
        } else {
            hyLoginResult = new Gson().fromJson(hyLoginResultJson, HYLoginResult.class);
            return hyLoginResult;
        }
    }

    /**
     * Only the stored JSON is removed; already_login and the in-memory login fields keep their
     * values.
     */
    public void removeLastLoginInfo() {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().remove("login_suc_info").apply();
    }


    /**
     * Falls back to default_query_id when the product has no entry, so an unseen product gets the
     * query id saved most recently for any product; returns "" if nothing was ever saved.
     */
    public String getLastQueryIdByProductId(String productId) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        String lastQueryId = sharedPreferences.getString(productId, "");
        if (lastQueryId.isEmpty()) {
            lastQueryId = sharedPreferences.getString("default_query_id", "");
        }
        return lastQueryId;
    }

    /**
     * The product id itself is used as the preference key, in the same store as this class's other
     * keys.
     */
    public void saveLastQueryIdByProductId(String productId, String lastQueryId) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putString(productId, lastQueryId).apply();

        //默认第一次查询。防止没有productId相关的缓存
        sharedPreferences.edit().putString("default_query_id", lastQueryId).apply();
    }


    /**
     * Keeps one JSON object in all_login_info that maps each account, read through hyLoginResult,
     * to its loginInfo, so a later login of the same account overwrites its entry. last_login_type
     * is written both as its own preference and inside that object. An exception inside the try,
     * such as stored text that is not valid JSON, is printed and leaves all_login_info unchanged,
     * while the separate last_login_type preference has already been saved.
     */
    public void saveLoginInfo(String loginType, String loginInfo, HYLoginResult hyLoginResult) {
        //保存最后一次登录类型
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putString("last_login_type", loginType).apply();

        String allLoginInfo = sharedPreferences.getString("all_login_info", "");
        try {
            JSONObject jsonObject;
            if (allLoginInfo.isEmpty()) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(allLoginInfo);
            }
            jsonObject.put(hyLoginResult.getD().getAccount(), loginInfo);
            jsonObject.put("last_login_type", loginType);
            sharedPreferences.edit().putString("all_login_info", jsonObject.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shallow copy: nested objects and arrays stay as org.json values, and keys come in the
     * JSONObject's iteration order.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == null) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }

    public String getAllLoginInfo() {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        return sharedPreferences.getString("all_login_info", "");
    }


    /**
     * Caches the Settings.Secure ANDROID_ID lookup in the public android_id field; a failed lookup
     * is printed and leaves the field empty, so a later call tries again.
     */
    private String getAndroidId() {

        if (android_id.isEmpty()) {
            try {
                android_id = Settings.Secure.getString(HYSdkApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return android_id;
    }

    /**
     * A language saved by updateLocalLanguage overrides the device locale; for example, a saved
     * "th-TH" wins over a device set to Chinese.
     */
    public String getLocalLanguage(Context context) {
        String current = getCurrentLocalLanguage(context);
        SharedPreferences sp = context.getSharedPreferences("hy", Context.MODE_PRIVATE);
        String language = sp.getString("language", "");
        if (!language.isEmpty()) {
            current = language;
        }
        return current;
    }

    public void updateLocalLanguage(Context context, String language) {
        SharedPreferences sp = context.getSharedPreferences("hy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", language);
        editor.apply();
    }


    /**
     * Only Chinese and Thai keep their country, such as a zh/TW locale giving "zh-TW"; every other
     * language, French included, becomes "en-US".
     */
    private String getCurrentLocalLanguage(Context context) {


        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String result = locale.getLanguage();
        if ("zh".equalsIgnoreCase(result)) {
            result = result + "-" + locale.getCountry();
        } else if ("th".equalsIgnoreCase(result)) {
            result = result + "-" + locale.getCountry();
        } else {
            result = "en-US";
        }
        return result;
    }

    public String getDeviceType(Context context) {
        // Large and xlarge screen-size classes count as "pad"; small, normal and undefined sizes
        // count as "phone".
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE || layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "pad";
        } else {
            return "phone";
        }
    }


    public String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null active network or one that is not connected skips straight to "No Network
        // Connection".
        if (networkInfo != null && networkInfo.isConnected()) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                int networkSubType = networkInfo.getSubtype();
                // Mobile subtypes other than NR and LTE report "Mobile Network". Connected types
                // other than Wi-Fi and mobile fall through to "No Network Connection".
                switch (networkSubType) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "Mobile Network";
                }
            }
        }

        return "No Network Connection";
    }


    public String getLandscapeOrientation(Context context) {


        // Configuration.orientation is returned as its number, so portrait gives "1" and landscape
        // "2".
        int orientation = context.getResources().getConfiguration().orientation;

        return String.valueOf(orientation);
    }


    public void showToast(Activity activity, String msg) {
        // Posting to the UI thread lets callers on background threads show the toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


    /**
     * Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&" in the map's
     * iteration order; for example, {a: "x y"} gives "a=x+y".
     */
    public String mapToUrl(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                String key = entry.getKey();
                String value = entry.getValue();
                if (stringBuilder.length() > 0)
                    stringBuilder.append("&");
                stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The tag is TAG with desc appended, so desc "Pay" logs under "HYSdkPay".
     */
    public void hyLog(String desc, String msg) {
        if (showDebugLog()) {
            Log.i(TAG + desc, msg);
        }
    }

    public void hyLog(String msg) {
        if (showDebugLog()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Error logs ignore the showDebugLog switch.
     */
    public void hyLogError(String msg) {
        Log.e(TAG, msg);
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putBoolean("isShowLog", isShowLog).apply();
    }

    /**
     * Once true, the in-memory flag is returned without rereading the preference; while false, the
     * preference is read on each call. An exception while reading, for instance when the common
     * preferences are not ready yet, is ignored and leaves logging off.
     */
    public boolean showDebugLog() {
        if (!isShowLog) {
            try {
                SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
                isShowLog = sharedPreferences.getBoolean("isShowLog", false);
            } catch (Exception exception) {

            }
        }
        return isShowLog;
    }

    public void saveInitParams(String params) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putString(INIT_PARAM_KEY, params).apply();
    }

    /**
     * Returns null for a null or empty key, for no stored params or for unparsable JSON; a key
     * that is missing from valid JSON gives "" from optString.
     */
    public String getInitParam(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        String paramJsonStr = sharedPreferences.getString(INIT_PARAM_KEY, "");
        if (paramJsonStr.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramJsonStr);

            return jsonObject.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Hashes the UTF-8 bytes of str and returns 32 lowercase hex characters; returns null only if
     * MD5 is unavailable.
     */
    public String getMD5Hex(String str) {
        MessageDigest md5;
        byte[] md5Bytes;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5Bytes = md5.digest(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            getInstance().hyLogError("NoSuchAlgorithmException caught!");
            e.printStackTrace();
            return null;
        }

        return getBase16String(md5Bytes);
    }

    private String getBase16String(byte[] b) {
        StringBuilder strBld = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xFF turns a signed byte into 0..255, for example -1 into 255, which
            // prints as "ff"; values below 16 get a leading "0", so 10 prints as "0a".
            if (Integer.toHexString(0xFF & aB).length() == 1) {
                strBld.append("0").append(Integer.toHexString(0xFF & aB));
            } else {
                strBld.append(Integer.toHexString(0xFF & aB));
            }
        }
        return strBld.toString();
    }

    public void saveData(String key, String data) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        sharedPreferences.edit().putString(key, data).apply();
    }

    public String getData(String key) {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        return sharedPreferences.getString(key, "");

    }


    /**
     * Sorts entries by key in case-sensitive String order, joins them as key=value with "&",
     * appends the key with no separator and returns the MD5 hex. For example, {b:2, a:1} with key
     * "k" hashes "a=1&b=2k". Values are written through their string form, so a null value appears
     * as "null".
     */
    public String getParamsSign(Map<String, Object> params, String key) {
        List<Map.Entry<String, Object>> entries = new ArrayList(params.entrySet());
        entries.sort(Map.Entry.comparingByKey());
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : entries) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return getMD5Hex(builder.append(key).toString());
    }

    /**
     * Computed only once and then persisted, so later calls return the stored value even if other
     * ids become available. The source is chosen in order: the hash of the Android id, else the
     * hash of adid if a caller has already set it, else the hash of generateDeviceId.
     */
    public String getTempUid() {
        SharedPreferences sharedPreferences = HYData.getInstance().getHYCommon().getSharedPreferences();
        String tempUid = sharedPreferences.getString("temp_uid", "");
        if (tempUid.isEmpty()) {
            // An empty id is skipped, since its hash would be the same on every such device.
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                tempUid = getMD5Hex(androidId);
            }
            if (tempUid.isEmpty() && !adid.isEmpty()) {
                tempUid = getMD5Hex(adid);
            }
            if (tempUid.isEmpty()) {
                tempUid = getMD5Hex(generateDeviceId(HYSdkApplication.getContext()));
            }

            sharedPreferences.edit().putString("temp_uid", tempUid).apply();
        }
        return tempUid;

    }

    /**
     * package_name is always present; the version fields and game_version are added only if the
     * package lookup succeeds.
     */
    public Map<String, String> getPackageParams(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("package_name", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            map.put("version_name", versionName);
            map.put("version_code", String.valueOf(versionCode));
            map.put("game_version", gameVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * ts is epoch milliseconds and language is lowercased, so "zh-TW" is sent as "zh-tw". The
     * getTempUid call may write temp_uid to the preferences the first time it runs.
     */
    public Map<String, String> getSdkParams(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("game", HYData.getInstance().getHYCommon().getGame());
        map.put("platform", "android");
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        map.put("device_type", getDeviceType(context));
        map.put("language", getLocalLanguage(context).toLowerCase());
        map.put("sub_chl", HYSdkConfig.getConfigByKey("sub_chl"));
        map.put("channel", HYSdkConfig.getConfigByKey("channel"));
        map.put("sdk_version", HYVersion.VERSION);
        map.put("tmp_uid", getTempUid());
        map.put("source_id", HYSdkConfig.getConfigByKey("source_id"));
        map.put("orientation", getLandscapeOrientation(context));
        return map;
    }

    /**
     * Reads the public android_id field as it stands, which getAndroidId fills when getTempUid
     * finds no stored uid, so it can be empty here.
     */
    public Map<String, String> getDeviceInfoParams(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("android_id", android_id);
        map.put("adid", adid);
        map.put("fbid", fbid);
        map.put("brand", Build.BRAND);
        map.put("system", "android" + Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        return map;
    }

    /**
     * Concatenates the Android id and the build fields without separators; a null Android id is
     * concatenated as the text "null".
     */
    public static String generateDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                Build.MODEL +
                Build.BRAND +
                Build.HARDWARE +
                Build.MANUFACTURER;
    }
}
