// Stand-in for the Google Places SDK (needs Google's servers): keeps whether Places was initialised and with which key.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Throws IllegalStateException before {@link #initialize}. */
    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new PlacesClient() {
        };
    }
}
