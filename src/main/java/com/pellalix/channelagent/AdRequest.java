/*
 * Gson target for the JSON ad request that Accessor.Advert parses and hands to the channel's
 * Advert. The nested cfg_ad object maps to CfgAdDTO, number fields are boxed so that missing keys
 * read as null, and ad_award is an untyped list whose elements keep Gson's generic JSON forms.
 */
package com.pellalix.channelagent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdRequest {


    /**
     * Stays null when the request has no cfg_ad object.
     */
    @SerializedName("cfg_ad")
    public CfgAdDTO cfgAd;
    @SerializedName("is_dia")
    public Integer isDia;
    @SerializedName("param")
    public Integer param;
    @SerializedName("auto")
    public Integer auto;
    @SerializedName("tip")
    public String tip;

    public static class CfgAdDTO {

        @SerializedName("seq")
        public Integer seq;
        @SerializedName("interval")
        public Integer interval;
        @SerializedName("param")
        public Integer param;
        @SerializedName("level")
        public Integer level;
        @SerializedName("ad_type")
        public Integer adType;
        @SerializedName("ad_param")
        public Integer adParam;
        @SerializedName("ad_award")
        public List<?> adAward;
        @SerializedName("ad_name")
        public String adName;
        @SerializedName("adEnter_type")
        public String adEnter_type;
        @SerializedName("ad_flag")
        public String adFlag;
        @SerializedName("up_ad")
        public Integer upAd;
        @SerializedName("view")
        public Integer view;
    }
}
