package com.ixledor.application.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixledor.application.R;
import com.ixledor.application.interfaces.TaskLoadedCallback;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches a Directions reply off the UI thread and hands the route, as PolylineOptions, to the
 * context's TaskLoadedCallback.onTaskDone. execute takes the URL and the travel mode; the mode is
 * already part of the URL. On any failure nothing is handed over.
 */
public class FetchURL extends AsyncTask<String, Void, PolylineOptions> {

    private final Context mContext;

    public FetchURL(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected PolylineOptions doInBackground(String... strings) {
        try {
            List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(downloadUrl(strings[0])));
            PolylineOptions lineOptions = null;
            // The last route wins; a plain request returns one.
            for (List<HashMap<String, String>> path : routes) {
                List<LatLng> points = new ArrayList<>();
                for (HashMap<String, String> point : path) {
                    points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
                lineOptions = new PolylineOptions()
                        .addAll(points)
                        .width(10)
                        .color(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            }
            return lineOptions;
        } catch (Exception e) {
            Log.d("FetchURL", "Route not loaded", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions lineOptions) {
        if (lineOptions != null) {
            ((TaskLoadedCallback) mContext).onTaskDone(lineOptions);
        }
    }

    private String downloadUrl(String strUrl) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            return data.toString();
        } finally {
            urlConnection.disconnect();
        }
    }
}
