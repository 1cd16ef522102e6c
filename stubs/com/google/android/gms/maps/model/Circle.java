// Stand-in for Google Maps (needs Play services): a circle on a map; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<Circle> map;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private int fillColor;

    /** A circle made from the options, held in the map's collection of circles. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
