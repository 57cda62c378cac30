// Stand-in for the Play services AppIndexApi, because the appindexing library is not available
// here. Only the start/end calls the app makes.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
