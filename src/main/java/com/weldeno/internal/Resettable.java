/*
 * Single-method contract for objects that can be told to reset; SessionManager implements it to
 * drop its singleton.
 */
package com.weldeno.internal;

public interface Resettable {
    void reset();
}
