/*
 * Carries the VK web dialog's result code and its data to the caller.
 */
package com.weldeno.moduel.login;

interface VkAuthCallback {

    void onAuthResult(int authResult, String data);
}
