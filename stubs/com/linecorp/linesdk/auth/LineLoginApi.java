// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk), a sign-in service that is not
// rebuilt: the login intent opens LineAuthenticationActivity with the account of this device (a user
// id derived from ANDROID_ID and the package, a fresh access token), read back from its result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID id = UUID.nameUUIDFromBytes(("line" + androidId + context.getPackageName()).getBytes());
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra("user_id", "U" + id.toString().replace("-", ""))
                .putExtra("display_name", Build.MODEL)
                .putExtra("access_token", UUID.randomUUID().toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        if (data.getStringExtra("user_id") == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, data.getStringExtra("user_id"),
                data.getStringExtra("display_name"), data.getStringExtra("access_token"));
    }
}
