/*
 * Holds a role's server, identity, level, VIP level, game level, power and balance, along with a
 * subType string that tells which role event is being reported. The Type_ constants at the end of
 * the class are the values for subType. Unlike the payment and login classes, it does not
 * implement Serializable.
 */
package com.hy.sdk.bean;

public class HYRoleInfo {
    private String serverId;//所在服Id
    private String serverName;//所在服名称
    private String roleId;//角色id
    private String roleName;//角色名称
    private int roleLevel;//对应角色等级
    private int vipLevel;//对应角色vip等级
    /**
     * Compared as text, so it must be set to one of the Type_ constants below; "4", for server
     * selection, is defined there but not listed in this comment.
     */
    private String subType;//1)	当sub_type=1时,表示进入游戏  2) 当sub_type=2时,表示创角	3)当sub_type=3时,为角色升级
    private String gameLevel;//游戏的关卡数
    /**
     * Power is a String, while balance and both levels are ints that default to 0.
     */
    private String power;//战斗力
    private int balance;//角色的元宝数量

    public int getBalance() {
        return balance;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getPower() {
        return power;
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

    public String getSubType() {
        return subType;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public void setPower(String power) {
        this.power = power;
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

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Lists all ten fields; a string that was never set prints as 'null'.
        return "HYRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", vipLevel=" + vipLevel +
                ", subType='" + subType + '\'' +
                ", gameLevel='" + gameLevel + '\'' +
                ", power='" + power + '\'' +
                ", balance=" + balance +
                '}';
    }

    /**
     * Kept as Strings so they can be passed straight to setSubType.
     */
    public static final String Type_EnterGame = "1";
    public static final String Type_CreateRole = "2";
    public static final String Type_RoleUpgrade = "3";
    public static final String Type_SelectServer = "4";
}
