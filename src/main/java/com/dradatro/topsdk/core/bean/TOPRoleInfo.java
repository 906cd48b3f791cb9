/*
 * All five values are set only through the constructors and read through getters, so the role
 * cannot change after it is built.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * The game character that pays, optional. The bridges parse it from the game's JSON, for example
 * {"roleId":"r1","roleName":"Alice","roleLevel":"12","serverId":"s1","serverName":"Asia 1"}.
 */
public class TOPRoleInfo implements Serializable {

    private String roleId;

    private String roleName;

    /**
     * A string, matching the game's JSON, where the level is "12" and not the number 12.
     */
    private String roleLevel;

    private String serverId;

    private String serverName;

    /**
     * Leaves every value null; it gives parsers an instance to fill.
     */
    public TOPRoleInfo() {
    }

    /**
     * Values are stored as given, nulls included.
     */
    public TOPRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
