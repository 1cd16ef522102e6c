// Stand-in for the Google Places SDK (needs Google's servers): a search box fragment that looks the typed text up with Android's Geocoder and tells its listener the place found.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Usable from a layout's {@code <fragment android:name=...>}. Its view is a one-line search box.
 * When the keyboard's search key is pressed, the text is looked up with {@link Geocoder} off the
 * main thread; the first address found becomes a Place (its first address line as the name, its
 * position; no id) given to the listener on the main thread, holding only the fields asked for.
 * When nothing is found the listener's onError gets a Status with code
 * {@link CommonStatusCodes#ERROR}. A test can also hand a Place to the listener that
 * {@link #getOnPlaceSelectedListener} returns.
 */
public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private CharSequence text = "";
    private EditText searchBox;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchBox = new EditText(inflater.getContext());
        searchBox.setSingleLine(true);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setText(text);
        searchBox.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(view.getText().toString());
            return true;
        });
        return searchBox;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchBox = null;
    }

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public PlaceSelectionListener getOnPlaceSelectedListener() {
        return listener;
    }

    /** Sets the text in the search box. */
    public void setText(CharSequence text) {
        this.text = text;
        if (searchBox != null) {
            searchBox.setText(text);
        }
    }

    public CharSequence getText() {
        return searchBox != null ? searchBox.getText().toString() : text;
    }

    private void search(String query) {
        Geocoder geocoder = new Geocoder(requireContext().getApplicationContext());
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Address found = null;
            try {
                List<Address> addresses = geocoder.getFromLocationName(query, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    found = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                found = null;
            }
            Address address = found;
            mainThread.post(() -> {
                if (listener == null) {
                    return;
                }
                if (address == null) {
                    listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
                    return;
                }
                String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query;
                Place.Builder place = Place.builder();
                if (placeFields.contains(Place.Field.NAME)) {
                    place.setName(name);
                }
                if (placeFields.contains(Place.Field.LAT_LNG)) {
                    place.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                }
                listener.onPlaceSelected(place.build());
            });
        }).start();
    }
}
