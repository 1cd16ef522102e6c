// Stand-in for the Google Places SDK (needs Google's servers): told of the place picked in an autocomplete search, or of a failed search.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
