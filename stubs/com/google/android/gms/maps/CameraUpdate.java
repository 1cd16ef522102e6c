// Stand-in for Google Maps (needs Play services): a camera move, to a position or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Made by {@link CameraUpdateFactory}; exactly one of the two is set. */
public final class CameraUpdate {

    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }
}
