// Stand-in for Google Maps (needs Play services): a line through points on a map; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** A line made from the options, held in the map's collection of lines. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.remove(this);
    }
}
