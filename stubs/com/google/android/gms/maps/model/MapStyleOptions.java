// Stand-in for Google Maps (needs Play services): a map style as its JSON text.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
