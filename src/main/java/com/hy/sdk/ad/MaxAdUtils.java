/*
 * Wraps AppLovin MAX rewarded ads for the host SDK. init starts AppLovin with a key read from
 * config, loadAd creates the rewarded ad for one unit id and attaches the shared listener, and
 * showAd plays it once it is ready. The single shared instance holds the activity from init, the
 * current ad, its unit id and a retry counter, so loadAd must run before showAd. Each listener
 * callback passes the lifecycle event on to the host callback, the event tracker and the ad
 * report, and several callbacks start the next load.
 */
package com.hy.sdk.ad;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.hy.sdk.HYData;
import com.hy.sdk.HYSdkCallBack;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.track.EventTrackManager;
import com.hy.sdk.utils.HYSdkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MaxAdUtils {
    /**
     * Created eagerly, so every caller of getInstance shares the same fields and listener.
     */
    private static final MaxAdUtils instance = new MaxAdUtils();
    /**
     * Set only by init and used as the context for every tracking and report call, including those
     * in loadAd and the listener, so init should run first.
     */
    private Activity mContext;

    public static MaxAdUtils getInstance() {
        return instance;
    }

    /**
     * Replaced on each loadAd; later reloads and showAd always act on the most recent ad.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures and sets the backoff exponent; onAdLoaded resets it to 0.
     */
    private int retryAttempt;
    /**
     * Unit id from the latest loadAd, attached to every report; it stays empty until loadAd runs.
     */
    private String mAd_id = "";

    public void init(Activity activity) {
        this.mContext = activity;
        // The SDK key comes from the config entry max_ad_key, and "max" is set as the mediation
        // provider.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(HYSdkConfig.getConfigByKey("max_ad_key"), activity)
                .setMediationProvider("max")
                .build();
        // The completion callback logs the configuration, signals INIT_AD_SUCCESS to the host and
        // tracks init_ad_suc; it does not load an ad itself.
        AppLovinSdk.getInstance(activity).initialize(initConfig, (AppLovinSdkConfiguration configuration) -> {
            HYUtils.getInstance().hyLog("Start loading ads");
            HYUtils.getInstance().hyLog(configuration.toString());
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.INIT_AD_SUCCESS, "Start loading ads suc");
            EventTrackManager.innerTrackEvent(mContext, "init_ad_suc", null);

        });
    }

    public void loadAd(final Activity activity, String ad_id) {
        mAd_id = ad_id;
        // The listener is attached before loadAd so the outcome of this first load reaches the
        // callbacks below.
        rewardedAd = MaxRewardedAd.getInstance(ad_id, activity);
        rewardedAd.setListener(maxRewardedAdListener);
        // Load the first rewarded ad
        rewardedAd.loadAd();
        EventTrackManager.innerTrackEvent(mContext, "start_load_ad", null);
    }

    /**
     * A single listener serves every ad created by loadAd, and its reports use mAd_id rather than
     * the ad passed in.
     */
    private final MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            HYUtils.getInstance().hyLog("广告 onAdLoaded");
            // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
            // Reset retry attempt
            retryAttempt = 0;
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.LOAD_AD_SUCCESS, "广告onAdLoaded");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ad_life_cycle", "onAdLoaded");
            EventTrackManager.innerTrackEvent(mContext, "load_ad_suc", objectMap);
            HYInterface.getInstance().reportAD(mContext, "AD_LOAD", mAd_id);
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            HYUtils.getInstance().hyLog("广告 onAdDisplayed");
            HYInterface.getInstance().reportAD(mContext, "AD_SHOW", mAd_id);
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            // Preloads the next ad so a later showAd can find one ready.
            HYUtils.getInstance().hyLog("广告 onAdHidden");
            // Rewarded ad is hidden. Pre-load the next ad
            rewardedAd.loadAd();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            HYUtils.getInstance().hyLog("广告 onAdClicked");
            HYInterface.getInstance().reportAD(mContext, "AD_CLICK", mAd_id);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // Rewarded ad failed to load
            // Retry with exponentially higher delays up to a maximum delay of 64 seconds
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.LOAD_AD_FAIL, "广告 onAdLoadFailed " + error.toString());
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ad_life_cycle", "onAdLoadFailed");
            objectMap.put("error_message", error.toString());


            EventTrackManager.innerTrackEvent(mContext, "load_ad_fail", objectMap);
            HYInterface.getInstance().reportAD(mContext, "AD_LOAD_FAIL", mAd_id);
            HYUtils.getInstance().hyLog("广告 onAdLoadFailed " + error.toString());
            // The exponent is capped at 6, so the first failure waits 2 s, the second 4 s, and the
            // sixth and every later one 64 s.
            retryAttempt++;
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

            // The no-argument Handler posts to the Looper of the thread that delivers this
            // callback.
            new Handler().postDelayed(() -> rewardedAd.loadAd(), delay);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.SHOW_AD_FAIL, "广告 onAdDisplayFailed " + error.toString());
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ad_life_cycle", "onAdDisplayFailed");
            objectMap.put("error_message", error.toString());
            EventTrackManager.innerTrackEvent(mContext, "show_ad_fail", objectMap);
            HYInterface.getInstance().reportAD(mContext, "AD_SHOW_FAIL", mAd_id);
            HYUtils.getInstance().hyLog("广告 onAdDisplayFailed " + error.toString());
            // Reloads at once with no backoff and leaves retryAttempt unchanged.
            rewardedAd.loadAd();
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            // Rewarded ad was displayed and user should receive the reward
            HYUtils.getInstance().hyLog("广告观看完毕 发放奖励 " + "Rewarded user: Amount:" + reward.getAmount() + " Label:" + reward.getLabel());
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ad_life_cycle", "onUserRewarded");
            objectMap.put("amount", reward.getAmount());
            objectMap.put("label", reward.getLabel());
            // The same map is sent to the host as JSON and to the tracker, so the host receives
            // ad_life_cycle, amount and label.
            JSONObject jsonObject = new JSONObject(objectMap);
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.SHOW_AD_SUCCESS, jsonObject.toString());
            EventTrackManager.innerTrackEvent(mContext, "show_ad_suc", objectMap);
            rewardedAd.loadAd();
            HYInterface.getInstance().reportAD(mContext, "AD_COMPLETE", mAd_id);
        }
    };

    public void showAd(final Activity activity, String ad_id) {
        // rewardedAd is null until loadAd has run; the ad_id argument does not choose which ad is
        // shown.
        if (rewardedAd.isReady()) {
            // Showing is dispatched through runOnMain, while the not-ready branch reports the
            // failure on the calling thread.
            HYData.getInstance().getHYCommon().runOnMain(() -> rewardedAd.showAd(activity));
        } else {
            HYUtils.getInstance().hyLog("广告未准备好");
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.SHOW_AD_FAIL, "广告未准备好");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("ad_life_cycle", "showAd");
            objectMap.put("error_message", "rewardedAd is not ready");
            EventTrackManager.innerTrackEvent(mContext, "show_ad_fail", objectMap);
            HYInterface.getInstance().reportAD(mContext, "AD_SHOW_FAIL", mAd_id);
        }
    }
}
