/*
 * Plain data holder: every field is a public, mutable String with no defaults or checks, so an
 * unset value stays null.
 */
package com.weldeno.moduel.game;

/**
 * 当前角色信息，由 enterGame / updateRole 与进服结果写入，RequestParams.putRoleInfo 随请求发送。
 */
public class RoleInfo {

    public String serverId;

    public String serverName;

    public String roleId;

    public String roleName;

    public String roleLevel;

    public String sessionId;

    public String cr;

    public String si;
}
