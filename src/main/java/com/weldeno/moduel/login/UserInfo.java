/*
 * Holds the fields of a login response, read from a JSONObject by their snake_case keys in the
 * constructor.
 */
package com.weldeno.moduel.login;

import org.json.JSONObject;

/**
 * 返回信息实体类
 */
public class UserInfo {

    public String userId;
    public String username;
    public String token;
    public int isNew;
    public int bindType;
    public String bindEmail;
    public String bindUsername;
    public String platformUserId;
    public String cp;

    public int status;
    public int payType;
    public String password;
    public String okey;
    public String goodsList;

    public UserInfo(JSONObject jo) {
        // optString and optInt never throw: a missing key gives an empty string or 0, so every
        // String field set here is non-null after construction.
        this.userId = jo.optString("userid");
        this.username = jo.optString("username");
        this.token = jo.optString("token");
        this.isNew = jo.optInt("is_new");
        this.bindType = jo.optInt("bind_type");
        this.bindEmail = jo.optString("bind_email");
        this.payType = jo.optInt("pay_type");
        this.goodsList = jo.optString("goods_list");
        this.password = jo.optString("passwd");
        this.okey = jo.optString("okey");
        this.cp = jo.optString("cp");
        this.bindUsername = jo.optString("bind_username");
        this.platformUserId = jo.optString("platform_userid");
    }
}
