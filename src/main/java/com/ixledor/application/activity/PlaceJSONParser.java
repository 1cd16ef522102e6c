package com.ixledor.application.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Places nearby-search reply into one map per place, with the keys "place_name",
 * "vicinity", "lat" and "lng" (the coordinates as decimal strings).
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONArray jPlaces = jObject.getJSONArray("results");
        List<HashMap<String, String>> places = new ArrayList<>();
        for (int i = 0; i < jPlaces.length(); i++) {
            JSONObject jPlace = jPlaces.getJSONObject(i);
            JSONObject location = jPlace.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> place = new HashMap<>();
            place.put("place_name", jPlace.optString("name", "-NA-"));
            place.put("vicinity", jPlace.optString("vicinity", "-NA-"));
            place.put("lat", String.valueOf(location.getDouble("lat")));
            place.put("lng", String.valueOf(location.getDouble("lng")));
            places.add(place);
        }
        return places;
    }
}
