/*
 * Result callback for a request: success carries the parsed data, failed carries a code and
 * message.
 */
package com.ixdevel.mwsdk.internal.biz.http;

public interface IRequestListener<T> {
    void success(T data);

    void failed(int code, String error);
}
