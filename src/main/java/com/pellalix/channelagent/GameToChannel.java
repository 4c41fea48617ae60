/*
 * Holds the type names the game puts in the type field of the JSON given to Accessor.OnMessage.
 * Accessor acts on ShowTip, reStartGame, reStartGameNoTip, exitGameNoTip, OpenUrl and
 * setProTipText2 itself, comparing OpenUrl by field and the rest by literal text. Every message
 * that does not return early, including ShowTip and both restart types, then reaches the channel's
 * OnMessage with its msg. The values, not the field names, are what get matched.
 */
package com.pellalix.channelagent;

public class GameToChannel {

    /**
     * Declared without final, like TextDetection and every field from cdnDownloadStart on, so
     * these values can be reassigned at runtime.
     */
    public static String isAllowPlaybackAdvert = "isAllowPlaybackAdvert";
    public static final String BindIphoneNumber = "bindIphoneNumber";
    public static final String BindEMail = "bindEMail";
    public static final String BindFacebook = "bindFacebook";
    public static final String BindGoogle = "bindGoogle";
    public static final String BindHuaWei = "bindHuaWei";

    public static final String checkDiscounts = "checkDiscounts";
   public static String TextDetection = "TextDetection";
    public static final String AssessScore = "AssessScore";
    public static final String dismissBanner = "dismissBanner";
    public static final String wx_advert = "wx_advert";
    public static final String GoDiscounts = "GoDiscounts";
    public static final String IsShowBanner = "IsShowBanner";
    /**
     * msg is the link; Accessor opens it with a view intent and returns without forwarding.
     */
    public static final String OpenUrl = "OpenUrl";
    public static final String Facebook = "Facebook";
    public static final String Discord = "Discord";
    public static final String FacebookHomePage = "FacebookHomePage";
    public static final String SDKThirdPartyAccount = "SDKThirdPartyAccount";

    public static final String WxUser = "WxUser";
    public static final String Account = "Account";

    public static final String DeleteAccount = "DeleteAccount";
    public static final String Language = "Language";
    public static final String arouseShare = "arouseShare";
    /**
     * The value is spelled "arouseShareChceck", and a message must carry that text, not the field
     * name.
     */
    public static final String arouseShareCheck = "arouseShareChceck";
    public static final String KeFu = "KeFu";
    public static final String showEnterGame = "showEnterGame";
    /**
     * msg carries a TipInfo JSON, and the dialog's buttons reply with ChannelToGame.ShowTipConfirm
     * or ShowTipCencel.
     */
    public static final String ShowTip = "ShowTip";
    public static final String exitGameNoTip = "exitGameNoTip";
    /**
     * Shows a confirm dialog titled with msg first, while reStartGameNoTip restarts at once.
     */
    public static final String reStartGame = "reStartGame";
    public static final String reStartGameNoTip = "reStartGameNoTip";
    /**
     * msg is parsed as ProTipTextInfo for the activity and never forwarded to the channel.
     */
    public static final String setProTipText2 = "setProTipText2";
    public static final String tuisong = "tuisong";

    public static final String BannerPositionTopCenter = "BannerPositionTopCenter";
    public static final String BannerPositionBottomCenter = "BannerPositionBottomCenter";


    public static final String view_o_Escort = "view_o_Escort";
    public static final String view_c_Escort = "view_c_Escort";

    public static final String view_o_Arena = "view_o_Arena";
    public static final String view_c_Arena = "view_c_Arena";

    public static String cdnDownloadStart = "cdnDownloadStart";
    public static String cdnDownloading = "cdnDownloading";
    public static String cdnDownloadEnd = "cdnDownloadEnd";
    public static String cdnDownloadStartError = "cdnDownloadStartError";
    public static String playInsertScreen= "playInsertScreen";
    public static String queryBindState= "queryBindState";
    public static String openSDKVipPage= "openSDKVipPage";
    public static String startLoadingPage= "startLoadingPage";
    public static String showBindAccountPage= "showBindAccountPage";

}
