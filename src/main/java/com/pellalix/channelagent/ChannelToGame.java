/*
 * Holds the message type names for replies from the native side to the game script, used as the
 * first argument that Accessor.Message passes to NativeAgent.Message. Accessor refers to
 * exitGameTip, backPressed, ShowTipCencel and ShowTipConfirm by field, but writes mai_check and
 * the wx_advert tags as literal text, so those literals must change together with these values.
 */
package com.pellalix.channelagent;

public class ChannelToGame {
    /**
     * Declared without final, like the three share-result fields, so its value can be reassigned
     * at runtime.
     */
    public static String BindAccountSuc = "BindAccountSuc";
    public static  final String arouseShareSuc = "arouseShare-1";
    public static  final String bearouseShareSuc = "arouseShare-2";
    public static  final String menuShareSuc = "menuShare-1";
    public static  final String bindPhoneSuc = "bindPhone-1";
    public static final  String bindGoogleSuccTip = "bindGoogleSuccTip";
    public static final  String bindGoogleFailTip = "bindGoogleFailTip";
    public static final  String bindFacebookSuccTip = "bindFacebookSuccTip";
    public static final  String bindFacebookFailTip = "bindFacebookFailTip";
    public static final  String bindHuaWeiSuccTip = "bindHuaWeiSuccTip";
    public static final  String bindHuaWeiFailTip = "bindHuaWeiFailTip";
    public static final String red_kf = "red_kf";
    public static final String onGoDiscounts = "onGoDiscounts";
    public static final String EnterGame = "EnterGame";
    public static final String SDKUserInfo = "SDKUserInfo";
    public static final String SDKUserInfo2 = "SDKUserInfo2";
    public static final String bindPhoneFailTip = "bindPhoneFailTip";
    public static String FacebookShareFai = "FacebookShareFai";
    public static String FacebookShareSuc = "FacebookShareSuc";
    public static String FacebookShareCancel = "FacebookShareCancel";

    public static final String NoAdType = "NoAdType";
    /**
     * The same text that Accessor.MaiCheck sends as a literal.
     */
    public static final String mai_check = "mai_check";

    public static final String avatar = "avatar";

    public static final String tip = "tip";

    /**
     * wx_advert-e and wx_advert-f are the tags AdvertSuccess and AdvertFail send, with the stored
     * ad request JSON as payload.
     */
    public static final String wx_advertS = "wx_advert-s";
    public static final String wx_advertE = "wx_advert-e";
    public static final String wx_advertF = "wx_advert-f";

    /**
     * Sent on a second back press within 800 ms; backPressed is sent for other presses.
     */
    public static final String exitGameTip = "exitGameTip";
    public static final String backPressed = "backPressed";

    /**
     * Replies from the ShowTip dialog buttons, each carrying the tip's ID as payload.
     */
    public static final String ShowTipCencel = "ShowTipCencel";
    public static final String ShowTipConfirm = "ShowTipConfirm";

    public  static final String TextDetectionSuc = "TextDetectionSuc";
    public static final String TextDetectionFai = "TextDetectionFai";

}
