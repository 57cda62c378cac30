// Stand-in for the Facebook SDK AppEventsLogger, because the real SDK reports to Facebook's
// servers, which these machines must never contact. activateApp does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
