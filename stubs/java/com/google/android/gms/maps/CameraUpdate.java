// Stand-in for the Play services maps CameraUpdate, because Play services is not available
// under Robolectric. It only holds what CameraUpdateFactory put in it, so tests can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The zoom of a zoomTo update, or NaN for any other kind. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds of a newLatLngBounds update, or null for any other kind. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The padding in pixels of a newLatLngBounds update, 0 otherwise. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "CameraUpdate{bounds=" + bounds + ", padding=" + padding + "}";
        }
        return "CameraUpdate{zoom=" + zoom + "}";
    }
}
