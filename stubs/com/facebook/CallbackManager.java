// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core): hands an
// activity result to the handler that LoginManager registered on it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private ResultHandler handler;

    public void registerHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler == null) return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
