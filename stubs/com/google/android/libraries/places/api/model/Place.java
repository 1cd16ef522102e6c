// Stand-in for the Google Places SDK (needs Google's servers): a place with its id, name and position.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** Made with {@link #builder()}; a field left unset is null. */
public final class Place {

    /** The fields a place can be asked for. */
    public enum Field {
        ID,
        NAME,
        LAT_LNG
    }

    private final String id;
    private final String name;
    private final LatLng latLng;

    private Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static final class Builder {

        private String id;
        private String name;
        private LatLng latLng;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(id, name, latLng);
        }
    }
}
