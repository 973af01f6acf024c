package com.weldeno.internal.common;

/**
 * One stored account, a row of the user_info table (UserDatabase).
 */
public class SourceEntry {

    public int count;

    public int loginType;

    public String autoToken;

    public String userId;

    public String password;

    public String userName;

}
