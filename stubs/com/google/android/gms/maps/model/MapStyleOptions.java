// Stand-in for Google Maps (needs Play services): a map style, made from its JSON text; the map draws nothing with it.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    public MapStyleOptions(String json) {
    }
}
