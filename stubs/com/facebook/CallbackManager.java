// Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk): it hands activity results of
// the requests registered with it (the login's) to their callbacks.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Request code of the Facebook login activity, as in the SDK. */
    int LOGIN_REQUEST_CODE = 64206;

    /** Called with the result of a registered request. */
    void registerCallback(int requestCode, FacebookCallback<?> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

                @Override
                public void registerCallback(int requestCode, FacebookCallback<?> callback) {
                    callbacks.put(requestCode, callback);
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<?> callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    // The stand-in login activity gives no result data, so nothing was granted.
                    callback.onCancel();
                    return true;
                }
            };
        }
    }
}
