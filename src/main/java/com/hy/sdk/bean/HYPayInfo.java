/*
 * Holds the details of a payment order: the amount, the product name and id, a Google product id,
 * the role and server the order belongs to, free-form custom data, the order and query ids, and a
 * test-order flag. Every field is set and read through plain accessors with no checks, so any
 * value is accepted as given. It implements Serializable and prints every field in toString.
 */
package com.hy.sdk.bean;

import java.io.Serializable;

public class HYPayInfo implements Serializable {
    /**
     * Kept as a String; nothing here parses it or checks that it is a number.
     */
    private String amount;//货币总额
    private String productName;//商品名称
    private String productId;//商品Id

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    private String roleId;//角色id
    private String roleName;//角色名称
    /**
     * An int, so it reads as 0 until setRoleLevel is called.
     */
    private int roleLevel;//对应角色等级
    private String gameLevel;//角色当前关卡
    private String serverId;//所在服Id
    private String serverName;//所在服名称
    private String custom;//自定义信息
    private String cpOrderId;//CpOrderId
    private String queryId;//查询订单Id
    /**
     * Declared apart from its accessors, which sit near the top of the class.
     */
    private String googleProductId;
    /**
     * False by default, and only setTestOrder changes it.
     */
    private boolean isTestOrder = false;

    public String getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCustom() {
        return custom;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isTestOrder() {
        return isTestOrder;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Paired with isTestOrder in bean naming, so the property reads as testOrder, while the field
     * itself is named isTestOrder.
     */
    public void setTestOrder(boolean testOrder) {
        isTestOrder = testOrder;
    }

    @Override
    public String toString() {
        // Every field is listed; string fields are quoted, so a null prints as 'null'.
        return "HYPayInfo{" +
                "amount='" + amount + '\'' +
                ", productName='" + productName + '\'' +
                ", productId='" + productId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", gameLevel='" + gameLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", custom='" + custom + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", queryId='" + queryId + '\'' +
                ", googleProductId='" + googleProductId + '\'' +
                ", isTestOrder=" + isTestOrder +
                '}';
    }
}
