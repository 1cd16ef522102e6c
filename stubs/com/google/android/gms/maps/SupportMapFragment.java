// Stand-in for Google Maps (needs Play services): a fragment that hands its GoogleMap to getMapAsync callers and shows a plain area in place of the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Usable from a layout's {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment">}.
 * Its view is an empty area of one light colour holding the map's controls as the callers find
 * them: the zoom controls with id 1 (holding the zoom-in button, tagged as callers look it up)
 * and, beside them in the same RelativeLayout, the my-location button with id 2. Each {@link #getMapAsync} call is answered on
 * the main thread, after the call returns, with the fragment's one GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private static final int MAP_AREA_COLOR = 0xFFE8EFE0;

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout area = new RelativeLayout(inflater.getContext());
        area.setBackgroundColor(MAP_AREA_COLOR);
        FrameLayout zoomControls = new FrameLayout(inflater.getContext());
        zoomControls.setId(1);
        View zoomIn = new View(inflater.getContext());
        zoomIn.setTag("GoogleMapZoomInButton");
        zoomControls.addView(zoomIn);
        area.addView(zoomControls, new RelativeLayout.LayoutParams(0, 0));
        View myLocationButton = new View(inflater.getContext());
        myLocationButton.setId(2);
        area.addView(myLocationButton, new RelativeLayout.LayoutParams(0, 0));
        return area;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
