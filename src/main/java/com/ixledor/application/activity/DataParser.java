/*
 * Turns a directions JSON reply into lists of points. For each step under routes, legs and steps,
 * the encoded polyline is decoded and every point is stored as a map of "lat" and "lng" strings.
 * On any error parsing stops and the lists built so far are returned, so a bad reply yields a
 * short or empty result rather than an exception. A JSON error also prints its stack trace.
 */
package com.ixledor.application.activity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    public List<List<HashMap<String,String>>> parse(JSONObject jObject){

        List<List<HashMap<String, String>>> routes = new ArrayList<>() ;
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes **/
            for(int i=0;i<jRoutes.length();i++){

                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();

                /** Traversing all legs **/
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps **/
                    for(int k=0;k<jSteps.length();k++){
                        String polyline;
                        // Each step must hold polyline.points as a string; a missing key throws
                        // JSONException and ends parsing.
                        polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        /** Traversing all points **/
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<>();
                            // Coordinates are stored as strings, for example 38.5 as "38.5", so
                            // readers must parse them back.
                            hm.put("lat", Double.toString(list.get(l).latitude) );
                            hm.put("lng", Double.toString(list.get(l).longitude) );
                            path.add(hm);
                        }
                    }
                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
        }

        return routes;
    }


    /**
     * Method used to decode polyline
     * @param encoded the polyline
     * @return location list
     */
    private List<LatLng> decodePoly ( String encoded ) {

        List<LatLng> poly = new ArrayList<>() ;
        int index = 0 , len = encoded.length() ;
        int lat = 0 , lng = 0 ;

        // Each point is two signed values, latitude then longitude, each relative to the previous
        // point and summed into lat and lng. A truncated string makes charAt throw, which parse
        // catches.
        while ( index < len ) {
            int b , shift = 0 , result = 0 ;
            do {
                // Each character minus 63 gives five data bits plus a continuation bit (0x20),
                // lowest chunk first; 'A' is 65, giving 2 with no continuation.
                b = encoded.charAt( index++ ) - 63;
                result |= ( b & 0x1f ) << shift ;
                shift += 5 ;
            } while (b >= 0x20) ;
            // The lowest bit is the sign. 2 is even, so it gives 1. '@' gives 1, which is odd, so
            // it gives ~0 = -1.
            int dlat = ((result & 1 ) != 0 ? ~( result >> 1 ) : (result >> 1 )) ;
            lat += dlat ;

            shift = 0 ;
            result = 0 ;
            do {
                b = encoded.charAt( index++ ) - 63;
                result |= ( b & 0x1f ) << shift ;
                shift += 5 ;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~( result >> 1 ) :(result >> 1));
            lng += dlng ;

            // Values are in units of 1e-5 degrees, so a summed lat of 1 becomes 0.00001.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (( (double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
}
