/*
 * Data holder for the player's role on a server, set by the game through setters and read back
 * unchanged.
 */
package com.ixdevel.mwsdk;

/**
 * 游戏角色信息
 */
public class UserExtraData {
    /**
     * The server and role ids are Strings, so numeric ids must be turned into text by the caller.
     */
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel is a String; code that needs a number has to parse it itself.
     */
    private String roleLevel;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
