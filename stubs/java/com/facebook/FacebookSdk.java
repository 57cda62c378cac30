// Stand-in for the Facebook SDK entry point, because the real SDK reports to Facebook's
// servers, which these machines must never contact. It does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
