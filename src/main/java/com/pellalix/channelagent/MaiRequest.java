/*
 * Gson target for the JSON that Accessor.Mai parses and hands to the channel's Mai method. Fields
 * are boxed, so keys missing from the JSON read as null, and toString prints every field for logs.
 */
package com.pellalix.channelagent;

import com.google.gson.annotations.SerializedName;

public class MaiRequest {


    @SerializedName("moneyAmount")
    public Double moneyAmount;
    @SerializedName("currencyAmount")
    public Double currencyAmount;
    @SerializedName("currencyName")
    public String currencyName;
    @SerializedName("productId")
    public String productId;
    @SerializedName("productName")
    public String productName;
    @SerializedName("productDescription")
    public String productDescription;
    /**
     * A fractional value here, such as 1.5, makes Gson throw; Accessor.Mai catches the exception
     * and logs it, so the channel is not called.
     */
    @SerializedName("count")
    public Integer count;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("orderIdShort")
    public String orderIdShort;
    @SerializedName("type")
    public Integer type;
    @SerializedName("param1")
    public Integer param1;
    @SerializedName("param2")
    public Integer param2;

    @Override
    public String toString() {
        return "MaiRequest{" +
                "moneyAmount=" + moneyAmount +
                ", currencyAmount=" + currencyAmount +
                ", currencyName='" + currencyName + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDescription='" + productDescription + '\'' +
                ", count=" + count +
                ", orderId='" + orderId + '\'' +
                ", orderIdShort='" + orderIdShort + '\'' +
                ", type=" + type +
                ", param1=" + param1 +
                ", param2=" + param2 +
                '}';
    }
}
