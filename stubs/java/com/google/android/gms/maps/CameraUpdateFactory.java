// Stand-in for the Play services maps CameraUpdateFactory, because Play services is not
// available under Robolectric. Only the two factories the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The padding is ignored here, unlike the real factory, which insets the bounds by it.
        return new CameraUpdate(Float.NaN, bounds);
    }
}
