// Stand-in for the Facebook SDK AppEventsLogger, because the real SDK reports to Facebook's
// servers, which these machines must never contact. activateApp only remembers that it ran.
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private static volatile boolean activated;

    private AppEventsLogger() {
    }

    /** Like the real one, it needs FacebookSdk.sdkInitialize to have run first. */
    public static void activateApp(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException(
                    "The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        activated = true;
    }

    /** Test-facing: whether activateApp has run. */
    public static boolean isActivated() {
        return activated;
    }
}
