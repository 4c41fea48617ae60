/*
 * Sends each analytics event to AppsFlyer and Firebase Analytics, can forward it to the SDK's own
 * report, and appends a readable copy to the daily log file. gameTrackEvent and innerTrackEvent
 * both go through trackEvent. They differ only in the context they pass and in whether the log
 * entry is marked GAME or SDK. trackEvent first logs the event and, in debug mode, shows a toast.
 * It then hands the raw map to AppsFlyer and a renamed, typed Bundle to Firebase. initAppsFlyer
 * starts the AppsFlyer SDK and stores any non-empty conversion data it reports.
 */
package com.hy.sdk.track;

import android.app.Application;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class EventTrackManager {
    public static final String TAG = "EventTrackManager";

    /**
     * 游戏使用打点事件
     * @param eventType 事件类型
     * @param eventValue 事件的值
     */
    public static void gameTrackEvent (String eventType, Map<String, Object> eventValue) {
        // Game calls use the SDK application's context and are marked GAME in the log file.
        trackEvent(HYSdkApplication.getContext(), eventType, eventValue,false);
    }

    /**
     * 初始化AppsFly
     * @param application Application
     * @param appsFlyerDevKey appsflyerID
     */
    public static void initAppsFlyer(Application application, String appsFlyerDevKey) {
        // 注册转化监听器

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // 打印与参与深度链接相关的转化属性
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                // 失败代码
                Log.d(TAG, "error onAttributionFailure : " + error);
            }

            @Override
            public void onConversionDataFail(String error) {
                // 失败代码
                Log.d(TAG, "error getting conversion data: " + error);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Empty data is not saved, so conversion data stored earlier is left as it is.
                if (conversionData.isEmpty()) {
                    return;
                }

                // 打印与给定用户相关的转化属性
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                // The whole map is stored as one JSON string under the key afData.
                Gson gson = new Gson();
                String json = gson.toJson(conversionData);
                // 保存SP数据
                HYUtils.getInstance().saveData("afData", json);
            }
        };
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, application);
        // init registers the key and listener first, then the customer user id and debug logging
        // are set, and start runs last, after both settings.
        AppsFlyerLib.getInstance().setCustomerUserId(HYUtils.getInstance().getTempUid());
        // 开启runDebugLog后打印日志级别为debug,根据配置bug此参数设置开关
        AppsFlyerLib.getInstance().setDebugLog(HYUtils.getInstance().showDebugLog());
        AppsFlyerLib.getInstance().start(application);
    }

    public static void innerTrackEvent(Context context, String eventType, Map<String, Object> eventValue) {
        // SDK-internal events are marked SDK in the log file.
        trackEvent(context, eventType, eventValue, true);
    }

    /**
     * 打点事件
     * @param context context
     * @param eventType 事件类型
     * @param eventValue 事件的值
     */
    public static void trackEvent(Context context, final String eventType, Map<String, Object> eventValue, boolean innerTrack) {
        HYUtils.getInstance().hyLog("track eventType:" + eventType);
        if(HYUtils.getInstance().showDebugLog()) {
            // Toasts must be shown on the main thread, so the debug toast is posted through
            // runOnMain.
            HYData.getInstance().getHYCommon().runOnMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HYSdkApplication.getContext(), "打点事件：" + eventType, Toast.LENGTH_SHORT).show();
                }
            });

        }
        if(eventValue != null && !eventValue.isEmpty()) {
            for(String key : eventValue.keySet()) {
                HYUtils.getInstance().hyLog("track key:" + key);
                HYUtils.getInstance().hyLog("track value:" + eventValue.get(key));
            }
        }
//        打点转发，用于商务后台统计打点（可选开启）
        try{
            // Forwarding is switched by isOpenLogReport, and any exception it throws is caught so
            // the AppsFlyer and Firebase calls below still run.
            if(HYUtils.getInstance().isOpenLogReport){
                HYInterface.getInstance().reportToSDK(context, eventType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // AppsFlyer gets the original type and map unchanged; only the Firebase call below gets
        // renamed keys and converted values.
        AppsFlyerLib.getInstance().logEvent(context, eventType, eventValue);
        // Stays null for a null or empty map, and Firebase then logs the event without parameters.
        Bundle values = null;
        if (eventValue != null && !eventValue.isEmpty()) {
            values = new Bundle();
            // af_revenue 以 double 上传，其余值以字符串上传
            for (String key : eventValue.keySet()) {
                if (!eventValue.containsKey(key)) {
                    continue;
                }
                if (key.equals("af_revenue")) {
                    // The value may be a number or a string. For example, 4.99 and "4.99" both
                    // become the double 4.99. A value that is no number is left out of the bundle.
                    double price;
                    try {
                        price = Double.parseDouble(String.valueOf(eventValue.get(key)));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    HYUtils.getInstance().hyLog("price:" + price);
                    values.putDouble(EventTrackParamName.mFirebaseEventParamsNameMap.get(key), price);
                    continue;
                }
                // A key the map does not name (such as a game event's own parameter) keeps its name.
                try{
                    // A non-String value makes the cast throw, and the catch stores its text
                    // instead: an Integer 3 becomes "3".
                    values.putString(EventTrackParamName.mFirebaseEventParamsNameMap.getOrDefault(key, key), (String) eventValue.get(key));
                } catch (Exception e) {
                    values.putString(EventTrackParamName.mFirebaseEventParamsNameMap.getOrDefault(key, key), "" + eventValue.get(key));
                }
            }
        }
        // The event name is mapped through mFirebaseEventTypeMap and falls back to eventType
        // itself; requireNonNull throws if the result is null.
        FirebaseAnalytics.getInstance(context).logEvent(Objects.requireNonNull(EventTrackType.mFirebaseEventTypeMap.getOrDefault(eventType, eventType)), values);
        if (values != null) {
            HYUtils.getInstance().hyLog(values.toString());
        }

        try {
            Date currentDate = new Date();
            SimpleDateFormat nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
            // Entry layout: a GAME or SDK marker with the time, then trackEvent and the type on a
            // new line, then an eventKey and eventValue line pair for each map entry; the blank
            // line added when writing separates entries.
            String eventTrackLog = innerTrack ? "SDK " + nowDate.format(currentDate) + "\n" + "trackEvent: " + eventType : "GAME " + nowDate.format(currentDate) + "\n" + "trackEvent: " + eventType;
            if (eventValue != null && !eventValue.isEmpty()) {
                for(String key : eventValue.keySet()) {
                    eventTrackLog += "\neventKey: " + key + "\neventValue: " + eventValue.get(key);
                }
            }
            // Only queues the write; the append happens later on the log utility's worker thread,
            // and nothing is written until its init has set the file.
            EventTrackLogUtils.getInstance().writeLog(eventTrackLog + "\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
