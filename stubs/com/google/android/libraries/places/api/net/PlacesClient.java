// Stand-in for the Google Places SDK (needs Google's servers): the client that Places.createClient gives; the app makes no calls on it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
