// Stand-in for the Play services maps BitmapDescriptor, because Play services is not available
// under Robolectric. It holds the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Exists only in this stub; the real descriptor exposes no resource id.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
