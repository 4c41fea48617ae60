/*
 * Holds the package configuration that Accessor.initGame parses with Gson from the PackageInfo.txt
 * asset and that Accessor.GetPkgData and GetPkgDataJson hand out. Each field is bound to its JSON
 * key through SerializedName, and the nested Deploy object maps to DeployDTO with three text
 * fields. Flags and numbers use Boolean and Integer wrappers, so a key missing from the JSON stays
 * null, and toString then prints null for it.
 */
package com.pellalix.Bean;

import com.google.gson.annotations.SerializedName;

public class PackAgeInfo {

    /**
     * Whatever the file holds, initGame replaces this with Locale.getDefault().toString(), for
     * example "en_US".
     */
    @SerializedName("language")
    public String language;
    /**
     * Replaced at load time with the installed package name of the running application.
     */
    @SerializedName("applicationId")
    public String applicationId;
    @SerializedName("spid")
    public String spid;
    @SerializedName("queryUrl")
    public String queryUrl;
    @SerializedName("isOut")
    public Boolean isOut;
    @SerializedName("isDebug")
    public Boolean isDebug;
    @SerializedName("version")
    public String version;
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("hotUpdate")
    public Boolean hotUpdate;
    @SerializedName("showKf")
    public Boolean showKf;
    /**
     * Overwritten from the static Accessor.inseid in initGame and again on each GetPkgData or
     * GetPkgDataJson call.
     */
    @SerializedName("inseid")
    public Integer inseid;
    /**
     * Read from the capitalised JSON key "Deploy" and left null when the file has no such object.
     */
    @SerializedName("Deploy")
    public DeployDTO Deploy;

    @Override
    public String toString() {
        return "PackAgeInfo{" +
                "language='" + language + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", spid='" + spid + '\'' +
                ", queryUrl='" + queryUrl + '\'' +
                ", isOut=" + isOut +
                ", isDebug=" + isDebug +
                ", version='" + version + '\'' +
                ", pkg='" + pkg + '\'' +
                ", hotUpdate=" + hotUpdate +
                ", showKf=" + showKf +
                ", inseid=" + inseid +
                ", Deploy=" + Deploy +
                '}';
    }

    public static class DeployDTO {

        @SerializedName("login_bg")
        public String login_bg;
        @SerializedName("login_logo")
        public String login_logo;
        @SerializedName("share_logo")
        public String share_logo;

        @Override
        public String toString() {
            return "DeployDTO{" +
                    "login_bg='" + login_bg + '\'' +
                    ", login_logo='" + login_logo + '\'' +
                    ", share_logo='" + share_logo + '\'' +
                    '}';
        }
    }
}
