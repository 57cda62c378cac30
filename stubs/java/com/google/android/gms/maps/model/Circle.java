// Stand-in for the Play services maps Circle, because Play services is not available under
// Robolectric. Made by GoogleMap.addCircle from the options it was given.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return options.radius;
    }
}
