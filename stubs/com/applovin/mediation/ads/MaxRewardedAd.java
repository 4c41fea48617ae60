// Stand-in for the AppLovin MAX SDK. The served applovin-sdk is not whole here (its POM names jars
// the registry does not have), and there is no ad network to reach.
// Stand-in rewarded ad: loadAd makes it ready (onAdLoaded); showAd displays it and rewards
// (onAdDisplayed, onUserRewarded, onAdHidden), after which it is no longer ready. Callbacks come
// on the main looper. The ad unit has no reward set on a dashboard here, so the reward is amount 0
// with an empty label.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private volatile MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Makes a new ad on each call and ignores the activity; the MAX SDK returns one shared
     * instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            MaxAd ad = new StandInAd(adUnitId);
            loadedAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd(Activity activity) {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new StandInAd(adUnitId), new MaxError() {
                    @Override
                    public String toString() {
                        return "MaxError{message=ad is not ready, adUnitId=" + adUnitId + "}";
                    }
                });
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward() {
                @Override
                public int getAmount() {
                    return 0;
                }

                @Override
                public String getLabel() {
                    return "";
                }
            });
            listener.onAdHidden(ad);
        });
    }

    private static final class StandInAd implements MaxAd {
        private final String adUnitId;

        StandInAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public String toString() {
            return "MaxAd{adUnitId=" + adUnitId + "}";
        }
    }
}
