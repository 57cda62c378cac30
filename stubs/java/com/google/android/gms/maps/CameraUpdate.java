// Stand-in for the Play services maps CameraUpdate, because Play services is not available
// under Robolectric. It holds what CameraUpdateFactory put in it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /**
     * The real CameraUpdate is opaque; these fields and getBounds exist only in this stub.
     */
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(float zoom, LatLngBounds bounds) {
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The bounds of a newLatLngBounds update, or null for a zoom. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
