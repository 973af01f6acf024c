/*
 * Holds a blocking request's outcome, and only code 200 counts as success, whatever msg or data
 * hold.
 */
package com.weldeno.net;

public class SyncResult<Result> {

    public int code;
    
    public String msg;
    
    public Result data;

    @Override
    public String toString() {
        return " RequestSyncResult: code_" + code + ", msg_" + msg + ", obj_" + data;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
