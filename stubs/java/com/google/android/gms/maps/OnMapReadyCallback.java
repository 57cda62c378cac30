// Stand-in for the Play services maps OnMapReadyCallback, because Play services is not
// available under Robolectric. Only the one method the app implements.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
