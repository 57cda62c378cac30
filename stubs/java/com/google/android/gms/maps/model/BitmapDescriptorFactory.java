// Stand-in for the Play services maps BitmapDescriptorFactory, because Play services is not
// available under Robolectric. Only fromResource, which the app calls; it decodes nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
