// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), an ad
// service that is not rebuilt: the advertising id is a UUID derived from this device's ANDROID_ID
// and the app's package name.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Info(UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString());
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
