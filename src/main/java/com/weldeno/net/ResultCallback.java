/*
 * Receives a request's outcome: the result, or an error code and message.
 */
package com.weldeno.net;

public interface ResultCallback<Result> {

    void onSuccess(Result result);

    void onError(int code, String msg);
}
