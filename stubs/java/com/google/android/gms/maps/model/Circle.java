// Stand-in for the Play services maps Circle, because Play services is not available under
// Robolectric. Made by GoogleMap.addCircle; it keeps a copy of the options it was given.
package com.google.android.gms.maps.model;

public final class Circle {

    private final String id;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final int fillColor;

    public Circle(String id, CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("a circle needs a center");
        }
        if (options.getRadius() < 0) {
            throw new IllegalArgumentException("radius must be non-negative");
        }
        this.id = id;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    public String toString() {
        return "Circle{" + id + ", center=" + center + ", radius=" + radius + "}";
    }
}
