/*
 * Integer codes for account types, used as row types, bound_state values and unbind request types.
 */
package com.weldeno.moduel.account;

public interface BindType {
    int EMAIL = 1;

    int GOOGLE = 2;
    int FACEBOOK = 3;
    int VK = 5;
    int LINE = 6;
}
