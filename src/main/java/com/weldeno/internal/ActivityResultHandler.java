/*
 * Contract for a handler given an activity's result data and codes, returning a boolean.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultHandler {
    boolean handleActivityResult(Activity activity, Intent data, int requestCode, int resultCode);
}
