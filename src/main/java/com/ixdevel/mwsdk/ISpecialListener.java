/*
 * Single-method callback that hands its result over as a JSON string.
 */
package com.ixdevel.mwsdk;

public interface ISpecialListener {
    void onResult(String json);
}
