// Stand-in for the Play services AppIndexApi, because the appindexing library is not available
// here. Only the start/end calls the app makes; they do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
