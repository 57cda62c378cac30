// Stand-in for the Play services AppIndex entry point, because the appindexing library is not
// available here. start/end do nothing: nothing is indexed, no network is used.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
