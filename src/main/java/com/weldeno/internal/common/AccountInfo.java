/*
 * Plain holder for one signed-in user's id, name and token.
 */
package com.weldeno.internal.common;

public class AccountInfo {
    public String userId;
    public String userName;
    public String userToken;
}
