// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth).
package com.google.android.gms.auth.api.signin;

/**
 * Play services' class also has getPhotoUrl and getGivenName; here absent.
 */
public class GoogleSignInAccount {
    private final String idToken;
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String idToken, String id, String email, String displayName) {
        this.idToken = idToken;
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
