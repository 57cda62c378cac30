// Stand-in for the Facebook SDK entry point, because the real SDK reports to Facebook's
// servers, which these machines must never contact. It only remembers that it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        if (applicationContext == null) {
            throw new NullPointerException("applicationContext must not be null");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
