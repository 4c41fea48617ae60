/*
 * serverId and roleId are boxed, so either may be null; level defaults to 0.
 */
package com.pellalix.channelagent;

/**
 * The role the game sets with Accessor.SetUserInfo.
 */
public class UserInfo {
    public Long serverId;
    public String serverName;
    public Long roleId;
    public String roleName;
    public int level;
}
