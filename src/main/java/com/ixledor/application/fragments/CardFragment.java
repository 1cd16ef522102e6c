/*
 * Shows one map page for a place type (police, hospital, gas_station or drugstore): it puts the
 * user's own marker and up to three nearby places on the map and fills shared text views with the
 * chosen place. Fused location updates start LoadMarker, which builds the user's marker from a
 * downloaded picture, asks the app backend for custom places through getCustomPlaces and, when
 * online, starts PlacesTask. That task's download is handed to ParserTask and then to
 * setResultParser, which draws the results and reports each one through uploadPlaces. The
 * GoogleMap is stored in one of four fields, chosen by mParam1 in onMapReady, and each drawing
 * step first checks the field for the current mParam1, so a map that is not ready yet is skipped.
 * Static fields hold place names, phones, addresses, the page position and the running PlacesTask,
 * so all instances share them.
 */
package com.ixledor.application.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.GpsUtils;
import com.ixledor.application.activity.InfoHubActivity;
import com.ixledor.application.activity.PlaceJSONParser;
import com.ixledor.application.adapter.CardAdapter;
import com.ixledor.application.interfaces.TaskLoadedCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends Fragment implements InternetConnectivityListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, TaskLoadedCallback, InfoHubActivity.FragmentInterface {

    /**
     * The latest fix from the location callback or the last-known location. Both stay 0.0 until
     * the first fix, so a backend request sent earlier carries "0.0" for both coordinates.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * Created in onCreateView. getLocation, the callback and onDestroyView all go through it to
     * start and stop updates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * mainMarker holds the highlighted result, whose info window is opened. markerMain holds the
     * user's own marker, which LoadMarker removes before it adds a fresh one.
     */
    private Marker mainMarker, markerMain;
    private int REQUEST_PHONE_CALL = 3;
    /**
     * Bundle key under which newInstance stores the place type and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "CardFragment";

    /**
     * The place type this page draws: "police", "hospital", "gas_station" or "drugstore".
     * onPageSwiped can replace it, and every branch below compares against these four strings.
     */
    private String mParam1;
    /**
     * Static, so one running nearby-search task is shared by all instances. LoadMarker starts a
     * new search only while this is null or currentPlaces differs from mParam1.
     */
    public static PlacesTask placesTask;
    /**
     * The user's own marker as last built by LoadMarker. getCustomPlaces re-adds it after clearing
     * the map and ignores a reply while this is still null.
     */
    private MarkerOptions thisMarkerOptions;
    /**
     * The three result markers. setResultParser and getCustomPlaces overwrite them for list
     * indices 0, 1 and 2.
     */
    private MarkerOptions placeOptions1;
    private MarkerOptions placeOptions2;
    private MarkerOptions markerOptions;
    private MarkerOptions placeOptions3;
    /**
     * One field per place type. onMapReady fills only the field that matches mParam1 at that
     * moment, so on any instance the other three stay null.
     */
    private GoogleMap mMapPolice;
    private GoogleMap mapHospital;
    private GoogleMap mapGasStation;
    private GoogleMap mapDrugstore;
    /**
     * When true, the location callback keeps updates running and redraws the marker on each fix.
     * When false, it removes the updates after the first fix. onCreateView sets it to true before
     * calling getLocation.
     */
    private boolean isContinue = false;
    /**
     * Set by the GpsUtils callback and by onActivityResult when the GPS request returns RESULT_OK.
     * onCreateView shows a toast while it is false.
     */
    private boolean isGPS = false;
    /**
     * Request code used only by requestLocationAccessPermission. getLocation uses LOCATION_REQUEST
     * instead.
     */
    private static final int LOC_REQ_CODE = 1;
    /**
     * The inflated page root. onMapReady searches it for the map's built-in controls.
     */
    View view;
    String placeType;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.Editor credentialsEditor;
    private CardView mCardView;
    /**
     * Bounds of the user's marker plus every result marker drawn. LoadMarker creates it fresh on
     * each fix, and both result handlers extend it before animating the camera to fit it.
     */
    LatLngBounds.Builder builder;
    /**
     * Position of the latest fix while updates continue. LoadMarker zooms the camera onto it.
     */
    LatLng myPlace;
    LatLng firstPlace;
    LatLng secondPlace;
    LatLng thirdPlace;
    /**
     * The loading overlay. It is hidden once a map has been animated to show results, or when the
     * custom-places request fails while the overlay is still showing.
     */
    public LinearLayout relativeLoader;
    private LottieAnimationView loader;

    /**
     * LOCATION_REQUEST is the permission request code handled in onRequestPermissionsResult.
     * GPS_REQUEST is the result code checked in onActivityResult.
     */
    public static final int LOCATION_REQUEST = 1000, GPS_REQUEST = 1001;
    /**
     * View tags the map uses for its built-in controls. moveToolbar, moveZoomControls and
     * moveCompass look views up by these tags.
     */
    private static final String GOOGLEMAP_TOOLBAR = "GoogleMapToolbar";
    private static final String GOOGLEMAP_MYLOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String GOOGLEMAP_ZOOMIN_BUTTON = "GoogleMapZoomInButton";
    private static final String GOOGLEMAP_ZOOMOUT_BUTTON = "GoogleMapZoomOutButton";
    private static final String GOOGLEMAP_COMPASS = "GoogleMapCompass";
    /**
     * The raw Places results at indices 0, 1 and 2 from the last parse. They are static, so a
     * parse on any instance overwrites them.
     */
    static HashMap<String, String> placeOne;
    static HashMap<String, String> placeTwo;
    static HashMap<String, String> placeThree;
    /**
     * Type of the last nearby search started from LoadMarker. onCreate and onResume reset it to ""
     * so the next fix starts a new search.
     */
    String currentPlaces = "";
    /**
     * The route line drawn by onTaskDone. It is kept so the next route can remove it first.
     */
    private Polyline currentPolyline;
    /**
     * The page position last passed to onPageSwiped: 0 police, 1 hospital, 2 gas_station, 3
     * drugstore. Result handlers write to the shared text views only when this matches their type.
     */
    public static int currentPosition;
    boolean hasAnimationStarted;
    /**
     * Static details for each type's result slots, read through the class from other code.
     * getCustomPlaces fills the PlaceOne name, phone and address; setResultParser fills the
     * PlaceTwo name and address.
     */
    public static String namePolicePlaceOne,phonePolicePlaceOne,addressPolicePlaceOne;
    public static String namePolicePlaceTwo,addressPolicePlaceTwo;
    public static  String namePolicePlaceThree,addressPolicePlaceThree;
    public static String nameHospitalPlaceOne,phoneHospitalPlaceOne,addressHospitalPlaceOne;
    public static String nameHospitalPlaceTwo,addressHospitalPlaceTwo;
    public static String nameHospitalPlaceThree,addressHospitalPlaceThree;
    public static String nameFillingPlaceOne,phoneFillingPlaceOne,addressFillingPlaceOne;
    public static String nameFillingPlaceTwo,addressFillingPlaceTwo;
    public static String nameFillingPlaceThree,addressFillingPlaceThree;
    public static String nameDrugstorePlaceOne,phoneDrugstorePlaceOne,addressDrugstorePlaceOne;
    public static String nameDrugstorePlaceTwo,addressDrugstorePlaceTwo;
    public static String nameDrugstorePlaceThree,addressDrugstorePlaceThree;
    public static String phonePolicePlaceTwo,phoneHospitalPlaceTwo,phoneFillingPlaceTwo, phoneDrugstorePlaceTwo;
    public static String phonePolicePlaceThree,phoneHospitalPlaceThree,phoneFillingPlaceThree, phoneDrugstorePlaceThree;

    public CardFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a page for one place type. The string is stored in the arguments so it survives
     * re-creation of the fragment. onCreateView and onMapReady act only on "police", "hospital",
     * "gas_station" and "drugstore".
     */
    public static CardFragment newInstance(String param1) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the place type from the arguments, clears currentPlaces so the first fix starts a
     * nearby search, and registers this page for swipe callbacks. The host must be an
     * InfoHubActivity, or the cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        // Cleared before the listener is registered, so a swipe that reaches onPageSwiped has a
        // fresh search state to work with.
        currentPlaces = "";
        ((InfoHubActivity) getLifecycleActivity()).setOnPageSwipeSelectedListener(this);
    }

    /**
     * Builds the page for mParam1 and starts all asynchronous work. It requests the map with this
     * fragment as its ready callback, turns GPS on, defines the location callback and then starts
     * continuous location updates. The returned view is also stored in the view field for
     * onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preferences are stored in the static Constants field. getParams, LoadMarker,
        // onMapReady and the dark-mode check below all read user_id, name and is_dark_mode from
        // there.
        Constants.credentialsSharedPreferences = getLifecycleActivity().getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // Registers for connectivity changes. onInternetConnectivityChanged mirrors each change
        // into Constants.is_internet, which gates the nearby search. onDestroyView removes this
        // listener.
        InternetAvailabilityChecker.init(getLifecycleActivity());
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        System.out.println("VAAAAALUE " + mParam1);

        if (getLifecycleActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        }

        // Each type has its own layout, and each layout holds the map fragment id looked up below.
        // mCardView and the loader must exist in all four layouts.
        if (mParam1.equals("police")){
            view = inflater.inflate(R.layout.fragment_adapter_police, container, false);
        }else   if (mParam1.equals("hospital")){
            view = inflater.inflate(R.layout.fragment_adapter_hospital, container, false);
        }else if (mParam1.equals("gas_station")){
            view = inflater.inflate(R.layout.fragment_adapter_gas_stations, container, false);
        }else if (mParam1.equals("drugstore")){
            view = inflater.inflate(R.layout.fragment_adapter_drugstore, container, false);
        }

        mCardView = (CardView) view.findViewById(R.id.cardView);
        // Lets the card rise to CardAdapter.MAX_ELEVATION_FACTOR times its current elevation.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * CardAdapter.MAX_ELEVATION_FACTOR);
        relativeLoader = (LinearLayout) view.findViewById(R.id.relativeLoader);
        loader =  view.findViewById(R.id.loader);
        // The loader animation follows the stored dark-mode flag, which defaults to false, so the
        // light animation is used when the key is missing.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            loader.setAnimation("usalama_large_white.json");
        }else {
            loader.setAnimation("usalama_large.json");
        }
        // The animation plays forever and runs back and forth until the loader is hidden.
        loader.playAnimation();
        loader.setRepeatCount(LottieDrawable.INFINITE);
        loader.setRepeatMode(LottieDrawable.REVERSE);

        // getMapAsync later calls onMapReady on this fragment. If the child map fragment is
        // missing, no map field is ever set and every map step on this page is skipped.
        if (mParam1.equals("police")){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapPolice);
            if (mapFragment != null){
                System.out.println("MAP It is not NULL");
                mapFragment.getMapAsync(this);
            }else{
                System.out.println("MAP It is NULL");
            }
        }else if (mParam1.equals("hospital")){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHospital);
            if (mapFragment != null){
                System.out.println("MAP It is not NULL");
                mapFragment.getMapAsync(this);
            }else{
                System.out.println("MAP It is NULL");
            }
        }else if (mParam1.equals("gas_station")){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapGasStations);
            if (mapFragment != null){
                System.out.println("MAP It is not NULL");
                mapFragment.getMapAsync(this);
            }else{
                System.out.println("MAP It is NULL");
            }
        }else if (mParam1.equals("drugstore")){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapDrugstore);
            if (mapFragment != null){
                System.out.println("MAP It is not NULL");
                mapFragment.getMapAsync(this);
            }else{
                System.out.println("MAP It is NULL");
            }
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        // High accuracy, with updates every 2 * 60 * 1000 = 120000 ms (two minutes). They may
        // arrive as often as every 30 * 1000 = 30000 ms if another client gets fixes sooner.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2 * 60 * 1000);
        locationRequest.setFastestInterval(30 * 1000);

            // The callback only records whether GPS is on. The toast below reads isGPS as it
            // stands at that point.
            new GpsUtils(requireActivity()).turnGPSOn(isGPSEnable -> {
                isGPS = isGPSEnable;
            });

            // Handles each batch of fixes. Every non-null fix updates wayLatitude and
            // wayLongitude, and while isContinue is true it also sets myPlace and starts a
            // LoadMarker run to redraw the user's marker and fetch places.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                            // LoadMarker runs once per location in the batch, so a batch of three
                            // fixes starts three runs. Each run removes the previous run's marker
                            // before adding its own.
                            if (isContinue) {

                                myPlace = new LatLng(wayLatitude, wayLongitude);

                                // A fix that arrives after the fragment has left its activity
                                // starts no LoadMarker run.
                                if (getLifecycleActivity()!= null) {
                                    new LoadMarker().execute();
                                }
                            }

                            // In single-fix mode the updates are stopped after the first usable
                            // location.
                            if (!isContinue && mFusedLocationClient != null) {
                                mFusedLocationClient.removeLocationUpdates(locationCallback);
                            }
                        }
                    }
                }
            };
            if (!isGPS) {
                Toast.makeText(requireActivity(), "Please turn on GPS", Toast.LENGTH_SHORT).show();
            }
            // Set before getLocation so it takes the continuous-updates branch.
            isContinue = true;
            getLocation();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Called through InfoHubActivity when the pager lands on a page. It records the position in
     * the static currentPosition, maps it to a type, and asks the backend for that type's custom
     * places. A position outside 0 to 3 keeps the current mParam1.
     */
    @Override
    public void onPageSwiped(int position) {
        System.out.println("Position::: " + position);

        // The shared address view is cleared before new results arrive, so it does not show the
        // previous page's address.
        TextView textViewPlaceAddress = getLifecycleActivity().findViewById(R.id.placeAddress);
        textViewPlaceAddress.setText("");

        currentPosition = position;
        // Changing mParam1 here also changes which map field later steps use. If that field was
        // never set on this instance, the null checks skip the drawing.
        if (position == 0){
            mParam1 = "police";
        }else if (position == 1){
            mParam1 = "hospital";
        }else if (position == 2){
            mParam1 = "gas_station";
        }else if (position == 3){
            mParam1 = "drugstore";
        }
        getCustomPlaces(mParam1);

    }

    /**
     * Parses the Places JSON off the UI thread. Any exception yields null. onPostExecute
     * skips the result when the fragment is gone or no longer added.
     */
    private static class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        // Parsing the data in non-ui thread
        private WeakReference<CardFragment> fragmentReference;
        /**
         * The last parsed JSON object. It is set in doInBackground before PlaceJSONParser reads
         * it.
         */
        JSONObject jObject;
        String usalama_id,deleteId;
        /**
         * The fragment is held weakly so a pending parse does not keep a destroyed page in memory.
         */
        public ParserTask(CardFragment fragment){
            fragmentReference = new WeakReference<>(fragment);
        }

        /**
         * Parses jsonData[0], the body downloaded by PlacesTask. A null body, an empty string or
         * invalid JSON throws inside the try, so the method returns null and setResultParser logs
         * "List is null".
         */
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            // PlaceJSONParser turns the Places reply into maps. setResultParser reads the keys
            // lat, lng, place_name and vicinity from them.
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                jObject = new JSONObject(jsonData[0]);

                // Start parsing the Google places in JSON format
                // Getting the parsed data as a List construct

                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        /**
         * Runs on the main thread. The result is dropped if the fragment was collected or detached
         * while parsing.
         */
        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {
            CardFragment fragment = fragmentReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.setResultParser(list);
            }
        }

    }

    /**
     * Fetches the body at strUrl with a plain GET and returns it as one string. Any failure while
     * connecting or reading is logged and yields "", so callers get an empty string rather than an
     * exception. Only a failure while closing the stream in the finally block reaches the caller
     * as an IOException.
     */
    private static String downloadUrl(String strUrl) throws IOException {
        System.out.println("1111** " +strUrl);

        // Stays "" unless the whole body is read, so a failure partway returns "" and not a
        // partial body.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // Reads with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuilder sb = new StringBuilder();

            String line = "";
            // readLine drops line breaks, so the lines are joined directly. "{" then "\"a\":1"
            // then "}" becomes {"a":1}, which is still valid JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("download error", e.toString());
        } finally {
            // Closed in finally so the connection is released whether the read succeeded or
            // failed.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Fetches data from url passed
    public static class PlacesTask extends AsyncTask<String, Integer, String> {

        /**
         * data stays null if downloadUrl throws, which happens only when closing fails. Otherwise
         * it holds "" or the body.
         */
        String data = null, deleteId, usalama_id;
        String url;
        /**
         * Weak, so a slow download does not keep a destroyed page alive. onPostExecute drops the
         * result when the fragment is gone.
         */
        private WeakReference<CardFragment> fragmentReference;

        public PlacesTask(CardFragment fragment){
            fragmentReference = new WeakReference<>(fragment);
        }

        // Invoked by execute() method of this object
        @Override
        protected String doInBackground(String... url) {
            // The first URL only is fetched. LoadMarker passes exactly one.
            try{
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String result){
            // Hands the body to setResultPlaces only while the fragment is still added, which
            // starts the parse step.
            CardFragment fragment = fragmentReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.setResultPlaces(result);
            }
        }

    }

    /**
     * Second stage of the nearby search: parsing runs off the main thread in ParserTask, whose
     * result comes back to setResultParser.
     */
    private void setResultPlaces(String result){
        System.out.println("1111** "+"calling ParseTask");

        ParserTask parserTask = new ParserTask(this);


        parserTask.execute(result);
    }

    /**
     * Draws up to three Places results on the current type's map and reports each to the backend.
     * Index 0 and index 2 get the small icon; index 1 gets the large icon, becomes mainMarker with
     * its info window open, and fills the shared name and address views. Then the camera fits the
     * bounds. The builder must already exist, which holds because LoadMarker creates it before
     * starting PlacesTask.
     */
    private void setResultParser(List<HashMap<String, String>> list){
        System.out.println("1111** "+"we are ResultParser" + list);

        // A null list comes from a failed download or parse. An empty list means no places were
        // found. In both cases nothing is drawn and the loader stays visible.
        if(list!=null){
            if (list.size()>0){
                // Traversing through all the places
                for(int i=0;i<list.size();i++){

                    MarkerOptions marker = new MarkerOptions();

                    // Getting a place from the places list
                    HashMap<String, String> hmPlace = list.get(i);

                    // Getting latitude of the place
                    double lat = Double.parseDouble(hmPlace.get("lat"));
                    // Getting longitude of the place
                    double lng = Double.parseDouble(hmPlace.get("lng"));

                    // Getting name
                    String name = hmPlace.get("place_name");

                    // Getting vicinity
                    String vicinity = hmPlace.get("vicinity");

                    marker.position(new LatLng(lat, lng));
                    marker.title(name + " : " + vicinity);

                    // Police icons are the defaults, so a type other than the four keeps them.
                    int icon_red = R.drawable.ic_police_marker;
                    int icon_grey = R.drawable.ic_police_marker_small;

                    if (mParam1.equals("police")){
                         icon_red = R.drawable.ic_police_marker;
                         icon_grey = R.drawable.ic_police_marker_small;
                    }else   if (mParam1.equals("hospital")){
                        icon_grey = R.drawable.ic_hospital_marker_small;
                        icon_red = R.drawable.ic_hospital_marker;
                    }else if (mParam1.equals("gas_station")){
                        icon_grey = R.drawable.ic_marker_filling_small;
                        icon_red = R.drawable.ic_marker_filling_large;
                    }else if (mParam1.equals("drugstore")){
                        icon_grey = R.drawable.ic_marker_chemist_small;
                        icon_red = R.drawable.ic_marker_chemist_large;
                    }


                    // Only indices 0, 1 and 2 are drawn and uploaded. Later results are ignored.
                    if (i == 0){
                        placeOne = list.get(0);
                        System.out.println("1111** "+"Latitude for placeone" + placeOne.get("lat"));
                        System.out.println("1111** "+"Longitude for placeone" + placeOne.get("lng"));

                        placeOptions1 = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(placeOne.get("lat")), Double.parseDouble(placeOne.get("lng"))))
                                .title(name);

                        // BitmapDescriptorFactory.fromBitmap takes a Bitmap, so the drawable
                        // resource is decoded first. A vector drawable would decode to null here.
                        placeOptions1.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_grey)));

                        // Each drawn result widens the bounds that the camera fits at the end.
                        builder.include(placeOptions1.getPosition());

                        if (mParam1.equals("police")){
                            if (mMapPolice != null){
                                mMapPolice.addMarker(placeOptions1);
                                      }
                        }else    if (mParam1.equals("hospital")){
                            if (mapHospital != null){
                                mapHospital.addMarker(placeOptions1);
                               }
                        }else if (mParam1.equals("gas_station")){
                            if (mapGasStation != null){
                                mapGasStation.addMarker(placeOptions1);
                                }
                        }else if (mParam1.equals("drugstore")){
                            if (mapDrugstore != null){
                                mapDrugstore.addMarker(placeOptions1);
                                }
                        }

                        // Each drawn result is reported to the backend under the current type.
                        uploadPlaces(mParam1,name, vicinity, placeOne.get("lng"), placeOne.get("lat"));

                    }else if (i ==1){
                        // The second result gets the large icon and becomes the highlighted place.
                        placeTwo = list.get(1);

                        placeOptions2 = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(placeTwo.get("lat")), Double.parseDouble(placeTwo.get("lng"))))
                                .title(name);

                        // The large icon marks this result as the one shown in the text views.
                        placeOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_red)));
                        builder.include(placeOptions2.getPosition());

                        if (mParam1.equals("police")){
                            if (mMapPolice != null){
                                // Kept so its info window can be opened below. The name and
                                // address also go into the static fields for this type.
                                mainMarker = mMapPolice.addMarker(placeOptions2);
                                namePolicePlaceTwo = name;
                                addressPolicePlaceTwo = vicinity;
                                // The shared text views belong to the activity, so they are
                                // written only when the visible page is this type (position 1 for
                                // hospital, 2 for gas_station and 3 for drugstore, as in the
                                // branches below).
                                if (getLifecycleActivity() != null && currentPosition == 0){
                                    TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                    textViewPlaceName.setText(namePolicePlaceTwo);
                                    TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                    textViewPlaceAddress.setText(addressPolicePlaceTwo);
                                }
                            }
                        }else if (mParam1.equals("hospital")){
                            if (mapHospital != null){
                                mainMarker = mapHospital.addMarker(placeOptions2);
                                nameHospitalPlaceTwo = name;
                                addressHospitalPlaceTwo = vicinity;
                                if (getLifecycleActivity() != null && currentPosition == 1){
                                    TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                    textViewPlaceName.setText(nameHospitalPlaceTwo);
                                    TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                    textViewPlaceAddress.setText(addressHospitalPlaceTwo);
                                }
                            }
                        }else if (mParam1.equals("gas_station")){
                            if (mapGasStation != null){
                                mainMarker = mapGasStation.addMarker(placeOptions2);
                                nameFillingPlaceTwo = name;
                                addressFillingPlaceTwo = vicinity;
                                if (getLifecycleActivity() != null && currentPosition == 2){
                                    TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                    textViewPlaceName.setText(nameFillingPlaceTwo);
                                    TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                    textViewPlaceAddress.setText(addressFillingPlaceTwo);
                                }
                            }
                        }else if (mParam1.equals("drugstore")){
                            if (mapDrugstore != null){
                                mainMarker = mapDrugstore.addMarker(placeOptions2);
                                nameDrugstorePlaceTwo = name;
                                addressDrugstorePlaceTwo = vicinity;
                                if (getLifecycleActivity() != null && currentPosition == 3){
                                    TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                    textViewPlaceName.setText(nameDrugstorePlaceTwo);
                                    TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                    textViewPlaceAddress.setText(addressDrugstorePlaceTwo);
                                }
                            }
                        }

                        // mainMarker can still hold a marker from an earlier run when this type's
                        // map is null, and that older marker's window is the one opened here.
                        if (mainMarker != null){
                            mainMarker.showInfoWindow();
                        }

                        uploadPlaces(mParam1, name, vicinity, placeTwo.get("lng"), placeTwo.get("lat"));

                    }else if (i ==2){
                        // The third result gets the small icon, like the first.
                        placeThree = list.get(2);
                        placeOptions3 = new MarkerOptions()
                               .position(new LatLng(Double.parseDouble(placeThree.get("lat")), Double.parseDouble(placeThree.get("lng"))))
                               .title(name);

                       placeOptions3.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_grey)));
                       builder.include(placeOptions3.getPosition());
                       if (mParam1.equals("police")){
                           if (mMapPolice != null){
                               mMapPolice.addMarker(placeOptions3);
                               }
                       }else    if (mParam1.equals("hospital")){
                           if (mapHospital != null){
                               mapHospital.addMarker(placeOptions3);
                               }
                       }else if (mParam1.equals("gas_station")){
                           if (mapGasStation != null){
                               mapGasStation.addMarker(placeOptions3);
                               }
                       }else if (mParam1.equals("drugstore")){
                           if (mapDrugstore != null){
                               mapDrugstore.addMarker(placeOptions3);
                               }
                       }

                        // The result is reported even when no map was available to draw it.
                        uploadPlaces(mParam1, name, vicinity, placeThree.get("lng"), placeThree.get("lat"));
                    }
                }

                boolean is_internet = Constants.is_internet;

                // Fits every included point with 150 px of padding. For example, a user marker
                // plus two results spanning 0.02 degrees gives a camera that shows all three with
                // a 150 px margin.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),150);

                if (mParam1.equals("police")){
                    if (mMapPolice != null){
                        mMapPolice.animateCamera(cu);
                        // The loader is hidden only once a map has actually been animated.
                        relativeLoader.setVisibility(View.INVISIBLE);
                    }
                }else    if (mParam1.equals("hospital")){
                    if (mapHospital != null){
                        mapHospital.animateCamera(cu);
                        relativeLoader.setVisibility(View.INVISIBLE);
                    }
                }else if (mParam1.equals("gas_station")){
                    if (mapGasStation != null){
                        mapGasStation.animateCamera(cu);
                        relativeLoader.setVisibility(View.INVISIBLE);
                    }
                }else if (mParam1.equals("drugstore")){
                    if (mapDrugstore != null){
                        mapDrugstore.animateCamera(cu);
                        relativeLoader.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                System.out.println("1111** "+"List is zero");
            }
        }
        else {
            System.out.println("1111** "+"List is null");
        }
    }

    /**
     * Asks the app backend for custom places of this type around the last fix. A usable reply
     * clears the map, re-adds the user's marker, draws the first three entries (index 0 with the
     * large icon and filled text views, indices 1 and 2 small), extends the bounds and animates
     * the camera. The type is captured when the request is built, while map selection for clearing
     * and the camera uses mParam1 at reply time.
     */
    private void getCustomPlaces(String type){

        // Volley delivers this lambda on the main thread, after the LoadMarker run that started
        // the request has finished.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.get_custom_places, response -> {

            System.out.println("//////get_custom_places "+response);

            try {

                JSONObject obj = new JSONObject(response);

                // A reply without a custom_places array throws JSONException, which is caught
                // below and leaves the map unchanged.
                JSONArray jsonarray = obj.getJSONArray("custom_places");

                // An empty "custom_places" array, a reply before the first location has set the
                // marker and bounds, or one after the page is gone, changes nothing: the loader
                // stays visible and the map is not cleared.
                if (jsonarray.length() > 0 && thisMarkerOptions != null && builder != null && isAdded()) {

                    // Holds one options object per entry. Only entries 0, 1 and 2 are added to the
                    // map, through placeOptions1 to placeOptions3.
                    MarkerOptions[] marker = new MarkerOptions[jsonarray.length()];
                    // Hidden as soon as there is something to draw, before the map may even be
                    // touched.
                    relativeLoader.setVisibility(View.INVISIBLE);

                    // Clearing removes every marker, including Places results and the previous own
                    // marker, so the own marker is re-added straight away and markerMain points at
                    // the new one for LoadMarker's next removal.
                    if (mParam1.equals("police")){
                        if (mMapPolice != null){
                            mMapPolice.clear();
                             markerMain = mMapPolice.addMarker(thisMarkerOptions);
                        }
                    }else     if (mParam1.equals("hospital")){
                        if (mapHospital != null){
                            mapHospital.clear();
                             markerMain = mapHospital.addMarker(thisMarkerOptions);
                        }
                    }else if (mParam1.equals("gas_station")){
                        if (mapGasStation != null){
                            mapGasStation.clear();
                             markerMain = mapGasStation.addMarker(thisMarkerOptions);
                        }
                    }else if (mParam1.equals("drugstore")){
                        if (mapDrugstore != null){
                            mapDrugstore.clear();
                           markerMain = mapDrugstore.addMarker(thisMarkerOptions);
                        }
                    }


                    for (int i = 0; i < jsonarray.length(); i++) {
                        marker[i] = new MarkerOptions();

                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        // The backend sends coordinates as strings under "lat" and "lon". Both
                        // must parse as doubles, or a NumberFormatException escapes this handler,
                        // since only JSONException is caught.
                        double lat = Double.parseDouble(jsonobject.getString("lat"));
                        double lng = Double.parseDouble(jsonobject.getString("lon"));
                        String name = jsonobject.getString("name");
                        // getString throws JSONException when any of these keys is missing, which
                        // ends the whole loop.
                        String phone_number = jsonobject.getString("phone_number");
                        String address = jsonobject.getString("address");

                        marker[i].position(new LatLng(lat, lng));
                        marker[i].title(name + " : " + address);

                        // Police icons are the defaults, so a type other than the four keeps them.
                        int icon_red = R.drawable.ic_police_marker;
                        int icon_grey = R.drawable.ic_police_marker_small;

                        if (type.equals("police")){
                            icon_red = R.drawable.ic_police_marker;
                            icon_grey = R.drawable.ic_police_marker_small;
                        }else   if (type.equals("hospital")){
                            icon_grey = R.drawable.ic_hospital_marker_small;
                            icon_red = R.drawable.ic_hospital_marker;
                        }else if (type.equals("gas_station")){
                            icon_grey = R.drawable.ic_marker_filling_small;
                            icon_red = R.drawable.ic_marker_filling_large;
                        }else if (type.equals("drugstore")){
                            icon_grey = R.drawable.ic_marker_chemist_small;
                            icon_red = R.drawable.ic_marker_chemist_large;
                        }
                        // Unlike setResultParser, the first custom place gets the large icon and
                        // the highlight. The phone number goes into the snippet, which
                        // onMarkerClick later shows.
                        if (i == 0){
                            placeOptions1 = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(jsonobject.getString("lat")), Double.parseDouble(jsonobject.getString("lon"))))
                                    .title(name)
                                    .snippet(phone_number);
                            placeOptions1.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_red)));
                            builder.include(placeOptions1.getPosition());

                            if (type.equals("police")){
                                if (mMapPolice != null){
                                    // The first entry fills this type's static name, phone and
                                    // address, and also fills the shared views when the visible
                                    // page is this type.
                                    mainMarker = mMapPolice.addMarker(placeOptions1);
                                    namePolicePlaceOne = name;
                                    phonePolicePlaceOne = phone_number;
                                    addressPolicePlaceOne = address;
                                    if (getLifecycleActivity() != null && currentPosition == 0){
                                        TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                        textViewPlaceName.setText(namePolicePlaceOne);
                                        TextView textViewPlacePhone= getLifecycleActivity().findViewById(R.id.placePhone);
                                        textViewPlacePhone.setText(phonePolicePlaceOne);
                                        TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                        textViewPlaceAddress.setText(addressPolicePlaceOne);
                                    }
                                }
                            }else    if (type.equals("hospital")){
                                if (mapHospital != null){
                                    mainMarker = mapHospital.addMarker(placeOptions1);
                                    nameHospitalPlaceOne = name;
                                    phoneHospitalPlaceOne = phone_number;
                                    addressHospitalPlaceOne = address;
                                    if (getLifecycleActivity() != null && currentPosition == 1){
                                        TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                        textViewPlaceName.setText(nameHospitalPlaceOne);
                                        TextView textViewPlacePhone= getLifecycleActivity().findViewById(R.id.placePhone);
                                        textViewPlacePhone.setText(phoneHospitalPlaceOne);
                                        TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                        textViewPlaceAddress.setText(addressHospitalPlaceOne);
                                    }
                                }
                            }else if (type.equals("gas_station")){
                                if (mapGasStation != null){
                                    mainMarker = mapGasStation.addMarker(placeOptions1);
                                    nameFillingPlaceOne = name;
                                    phoneFillingPlaceOne = phone_number;
                                    addressFillingPlaceOne = address;
                                    if (getLifecycleActivity() != null && currentPosition == 2){
                                        TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                        textViewPlaceName.setText(nameFillingPlaceOne);
                                        TextView textViewPlacePhone= getLifecycleActivity().findViewById(R.id.placePhone);
                                        textViewPlacePhone.setText(phoneFillingPlaceOne);
                                        TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                        textViewPlaceAddress.setText(addressFillingPlaceOne);
                                    }
                                }
                            }else if (type.equals("drugstore")){
                                if (mapDrugstore != null){
                                    mainMarker = mapDrugstore.addMarker(placeOptions1);
                                    nameDrugstorePlaceOne = name;
                                    phoneDrugstorePlaceOne = phone_number;
                                    addressDrugstorePlaceOne = address;
                                    if (getLifecycleActivity() != null && currentPosition == 3){
                                        TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
                                        textViewPlaceName.setText(nameDrugstorePlaceOne);
                                        TextView textViewPlacePhone= getLifecycleActivity().findViewById(R.id.placePhone);
                                        textViewPlacePhone.setText(phoneDrugstorePlaceOne);
                                        TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
                                        textViewPlaceAddress.setText(addressDrugstorePlaceOne);
                                    }
                                }
                            }

                            // Opens the window of the highlighted marker. If this type's map is
                            // null, mainMarker may still point at an earlier marker.
                            if (mainMarker != null){
                                mainMarker.showInfoWindow();
                            }
                        }else if (i ==1){

                            // Second and third entries use the small icon, and their phone numbers
                            // travel in the snippet for onMarkerClick.
                            placeOptions2 = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(jsonobject.getString("lat")), Double.parseDouble(jsonobject.getString("lon"))))
                                    .title(name)
                                    .snippet(phone_number);

                            placeOptions2.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_grey)));
                            builder.include(placeOptions2.getPosition());
                            if (type.equals("police")){
                                if (mMapPolice != null){
                                    mMapPolice.addMarker(placeOptions2);
                                }
                            }else    if (type.equals("hospital")){
                                if (mapHospital != null){
                                    mapHospital.addMarker(placeOptions2);
                                }
                            }else if (type.equals("gas_station")){
                                if (mapGasStation != null){
                                    mapGasStation.addMarker(placeOptions2);
                                }
                            }else if (type.equals("drugstore")){
                                if (mapDrugstore != null){
                                    mapDrugstore.addMarker(placeOptions2);
                                }
                            }

                        }else if (i ==2){

                            placeOptions3 = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(jsonobject.getString("lat")), Double.parseDouble(jsonobject.getString("lon"))))
                                    .title(name)
                                    .snippet(phone_number);

                            placeOptions3.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),icon_grey)));
                            builder.include(placeOptions3.getPosition());
                            if (type.equals("police")){
                                if (mMapPolice != null){
                                    mMapPolice.addMarker(placeOptions3);
                                }
                            }else    if (type.equals("hospital")){
                                if (mapHospital != null){
                                    mapHospital.addMarker(placeOptions3);
                                }
                            }else if (type.equals("gas_station")){
                                if (mapGasStation != null){
                                    mapGasStation.addMarker(placeOptions3);
                                }
                            }else if (type.equals("drugstore")){
                                if (mapDrugstore != null){
                                    mapDrugstore.addMarker(placeOptions3);
                                }
                            }
                        }
                    }

                    // Fits the user's position and the drawn entries with 150 px of padding, then
                    // hides the loader when a map was animated.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),150);

                    if (mParam1.equals("police")){
                        if (mMapPolice != null){
                            mMapPolice.animateCamera(cu);
                            relativeLoader.setVisibility(View.INVISIBLE);
                        }
                    }else    if (mParam1.equals("hospital")){
                        if (mapHospital != null){
                            mapHospital.animateCamera(cu);
                            relativeLoader.setVisibility(View.INVISIBLE);
                        }
                    }else if (mParam1.equals("gas_station")){
                        if (mapGasStation != null){
                            mapGasStation.animateCamera(cu);
                            relativeLoader.setVisibility(View.INVISIBLE);
                        }
                    }else if (mParam1.equals("drugstore")){
                        if (mapDrugstore != null){
                            mapDrugstore.animateCamera(cu);
                            relativeLoader.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, so the loader stays as it was.
                e.printStackTrace();
            }
        }, error -> {
            // A failure closes the loader and says so while the page is still loading.
            if (getLifecycleActivity() != null && relativeLoader.getVisibility() == View.VISIBLE) {
                relativeLoader.setVisibility(View.INVISIBLE);
                Toast.makeText(getLifecycleActivity(), "Could not load nearby places", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sent as form fields. Before the first fix the coordinates are "0.0", and a missing
            // user_id is sent as "".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                params.put("user_long", String.valueOf(wayLongitude));
                params.put("user_lat", String.valueOf(wayLatitude));
                params.put("type", type);
                return params;
            }
        };
        // Uses the shared queue from Constants with its timeout and retry settings, so a slow
        // reply may be requested again up to Constants.MAX_RETRIES times.
        RequestQueue requestQueue = Constants.getRequestQueue(getLifecycleActivity());
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Reports one drawn Places result to the backend. The reply is only logged and errors are
     * ignored, so nothing on screen depends on it.
     */
    private void uploadPlaces(String type, String name, String vicinity, String longitude, String latitude){

        StringRequest request = new StringRequest(Request.Method.POST, Constants.upload_places, response -> {
            System.out.println("//////uploadPlaces "+response);

        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form carries the result's name, type, vicinity and coordinates as strings,
                // together with the stored user id, which is "" when missing.
                Map<String, String> params = new HashMap<>();
                    params.put("name", name);
                    params.put("type", type);
                    params.put("vicinity", vicinity);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                return params;
            }
        };
        RequestQueue requestQueue = Constants.getRequestQueue(getLifecycleActivity());
        // No retries, so a slow answer does not store the same place again.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Mirrors the connectivity state into the static Constants.is_internet, which LoadMarker
     * checks before starting a nearby search.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        Constants.is_internet = isConnected;
    }

    /**
     * One redraw of the user's marker, started for each fix. In the background it fetches the
     * user's picture by user_id, or else a letter image chosen by the first letter of the stored
     * name. On the main thread it builds the marker, adds it, asks for custom places, resets the
     * bounds, may start a Places search and zooms onto the fix.
     */
    private class LoadMarker extends AsyncTask<String, Void, Bitmap> {

        /**
         * Returns the profile picture, the letter image, or null when both fail or when there is
         * no stored name. Only IOException is caught, so any other failure ends the task.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {

            Bitmap largeIcon = null;

            try {
                Bitmap bmp = null;
                // The picture file is named by the stored user_id with a .JPG suffix. An empty
                // user_id still produces a request.
                URL picture = new URL("https://app.example/android/client/markerImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG");

                System.out.println("URL*** picture "+picture);

                // An HTTP error status throws from getInputStream as an IOException, so largeIcon
                // stays null and the letter fallback is tried.
                HttpURLConnection httpConn = (HttpURLConnection) picture.openConnection();
                httpConn.setDoInput(true);
                httpConn.connect();
                InputStream input = httpConn.getInputStream();
                // decodeStream returns null for data it cannot decode, which also leads to the
                // letter fallback.
                bmp = BitmapFactory.decodeStream(input);
                input.close();
                httpConn.disconnect();

                largeIcon = bmp;

            } catch (IOException ignored) {
            }

            Bitmap bmpLetter = null;

            // Fall back to a letter image when there is no profile picture
            if (largeIcon == null && !Constants.credentialsSharedPreferences.getString("name", "").isEmpty()){
                try {
                    // The letter image is keyed by the first character of the stored name,
                    // lowercased. With no stored name there is no letter image.
                    URL letter = new URL("https://app.example/android/client/letters/" + Constants.credentialsSharedPreferences.getString("name", "").toLowerCase().charAt(0) + ".png");

                    System.out.println("URL*** Letter "+letter);

                    HttpURLConnection httpConnLetter = (HttpURLConnection) letter.openConnection();
                    httpConnLetter.setDoInput(true);
                    httpConnLetter.connect();
                    InputStream input = httpConnLetter.getInputStream();
                    bmpLetter = BitmapFactory.decodeStream(input);
                    input.close();
                    httpConnLetter.disconnect();

                    // A letter image that fails to download or decode leaves largeIcon null, so
                    // onPostExecute builds a marker with the default icon.
                    largeIcon = bmpLetter;

                } catch (IOException ignored) {
                }
            }

            return largeIcon;
        }

        /**
         * Builds and adds the user's marker, then starts the place lookups. It removes the
         * previous run's marker first, so repeated fixes leave only one own marker on the map.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A page gone while the picture loaded has no resources to draw it with.
            if (!isAdded()) {
                return;
            }
            if (markerMain != null){
                markerMain.remove();
            }

            // Takes the latest fix at the time this runs, which can be newer than the fix that
            // started the task.
            LatLng myPlace = new LatLng(wayLatitude, wayLongitude);

            if (bitmap != null) {

                // The picture is scaled to a square of 27.428571428571 dp. At density 2.0 that is
                // round(54.857) = 55 px per side, and at density 3.0 it is round(82.286) = 82 px.
                int width = (int) Math.round(27.428571428571 * getResources().getDisplayMetrics().density);
                int height = (int) Math.round(27.428571428571 * getResources().getDisplayMetrics().density);

                float density = getResources().getDisplayMetrics().density;
                System.out.println("CurDensity " + density);

                // Scaled without filtering, so the aspect ratio of the source is not kept.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

                // The corner radius scales with density: 3.047619 * 2.0 gives about 6.1 px on a 55
                // px picture.
                bitmap = roundCornerImage(bitmap, (float) (3.047619 * getResources().getDisplayMetrics().density));

                BitmapDescriptor markerIcon = null;

                // The picture is drawn on top of the marker holder drawable, so the marker has the
                // holder's size and not the picture's.
                Bitmap bmpmarkerimage = BitmapFactory.decodeResource(getResources(), R.drawable.small_marker_holder);
                markerIcon = BitmapDescriptorFactory.fromBitmap(overlay(bmpmarkerimage, bitmap));

                thisMarkerOptions = new MarkerOptions()
                        .position(myPlace)
                        .title("My Location")
                        .snippet("")
                        .icon(markerIcon);
            } else{
                // Without a picture the marker uses the default icon.
                thisMarkerOptions = new MarkerOptions()
                        .position(myPlace)
                        .title("My Location")
                        .snippet("");
            }

            // The marker is kept in markerMain, so the removal at the top of the next run takes it
            // off the map.
            if (mParam1.equals("police")){
                if (mMapPolice != null){
                    markerMain = mMapPolice.addMarker(thisMarkerOptions);
                    getCustomPlaces(mParam1);
                }
            }else     if (mParam1.equals("hospital")){
                if (mapHospital != null){
                    markerMain = mapHospital.addMarker(thisMarkerOptions);
                    getCustomPlaces(mParam1);
                }
            }else if (mParam1.equals("gas_station")){
                if (mapGasStation != null){
                    markerMain = mapGasStation.addMarker(thisMarkerOptions);
                    getCustomPlaces(mParam1);
                }
            }else if (mParam1.equals("drugstore")){
                if (mapDrugstore != null){
                    markerMain = mapDrugstore.addMarker(thisMarkerOptions);
                    getCustomPlaces(mParam1);
                }
            }
            // The builder is created only after getCustomPlaces has been called above. That order
            // still works because Volley delivers the response later on the main thread, after
            // this method has returned. setResultParser runs only after this line, and
            // getCustomPlaces skips a reply that comes before it.
            builder = new LatLngBounds.Builder();

            builder.include(thisMarkerOptions.getPosition());

            // The nearby search runs only while connectivity is reported. Offline fixes still
            // redraw the marker and request custom places.
            if (Constants.is_internet){
                System.out.println("Current Place before "+currentPlaces);
                // Avoids repeating the search for the same type on every fix. For example, after a
                // police search currentPlaces is "police", so later police fixes skip it until
                // onCreate, onResume or a type change resets the match.
                if (placesTask == null || !currentPlaces.equals(mParam1)){
                    currentPlaces = mParam1;

                    System.out.println("Current Place after "+currentPlaces);
                    // Replaces the shared static task. A task already running elsewhere keeps its
                    // own weak reference and still delivers to its own fragment.
                    placesTask = new PlacesTask(CardFragment.this);
                    String placeUrl = "";

                    // Searches within 5000 m of the fix for the current type. If mParam1 is none
                    // of the four, placeUrl stays "" and the download returns "".
                    if (mParam1.equals("police")){
                        placeUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + wayLatitude + "," + wayLongitude + "&radius=5000&types=police" + "&sensor=true" + "&key=" + "YOUR_PLACES_API_KEY";
                    }
                    if (mParam1.equals("hospital")){
                        placeUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + wayLatitude + "," + wayLongitude + "&radius=5000&types=hospital" + "&sensor=true" + "&key=" + "YOUR_PLACES_API_KEY";
                    }
                    if (mParam1.equals("gas_station")){
                        placeUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + wayLatitude + "," + wayLongitude + "&radius=5000&types=gas_station" + "&sensor=true" + "&key=" + "YOUR_PLACES_API_KEY";
                    }
                    if (mParam1.equals("drugstore")){
                        placeUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + wayLatitude + "," + wayLongitude + "&radius=5000&types=drugstore" + "&sensor=true" + "&key=" + "YOUR_PLACES_API_KEY";
                    }

                    placesTask.execute(placeUrl);

                    System.out.println("####placesUrl " + placeUrl);
                }
            }

            // Zooms to level 13 on the myPlace field, which the location callback set before
            // starting this task. Later bounds animations from the result handlers replace this
            // view.
            if (mParam1.equals("police")){
                if (mMapPolice != null){
                    mMapPolice.animateCamera(CameraUpdateFactory.newLatLngZoom(CardFragment.this.myPlace, 13f));
                }
            }else    if (mParam1.equals("hospital")){
                if (mapHospital != null){
                    mapHospital.animateCamera(CameraUpdateFactory.newLatLngZoom(CardFragment.this.myPlace, 13f));
                }
            }else if (mParam1.equals("gas_station")){
                if (mapGasStation != null){
                    mapGasStation.animateCamera(CameraUpdateFactory.newLatLngZoom(CardFragment.this.myPlace, 13f));
                }
            }else if (mParam1.equals("drugstore")){
                if (mapDrugstore != null){
                    mapDrugstore.animateCamera(CameraUpdateFactory.newLatLngZoom(CardFragment.this.myPlace, 13f));
                }
            }
        }

        /**
         * Masks raw to a rounded rectangle of the same size. A black rounded rectangle is drawn on
         * a transparent bitmap, then SRC_IN keeps the picture's pixels only where that shape was
         * drawn, so the corners become transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Starts fully transparent so the cut corners stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);
            // SRC_IN is set only after the shape is drawn, so it applies to the picture alone.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Draw Bitmap.
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }

        /**
         * Renders a view into a bitmap. The view is measured and laid out against the display size
         * in pixels, and the bitmap takes the measured size. The context must be an Activity for
         * the display lookup.
         */
        private Bitmap createDrawableFromView(Context context, View view) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;
        }
    }

    /**
     * Draws bmp2 on a copy of baseBitmap with its top-left corner at density-scaled offsets. The
     * result has the base's size and config, so anything of bmp2 past the base's edges is cut off.
     */
    private Bitmap overlay(Bitmap baseBitmap, Bitmap bmp2) {
        Bitmap resultBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(baseBitmap, new Matrix(), null);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The offsets are 9.1428571428571 dp across and 9.9047619047619 dp down. At density 3.0
        // the picture is placed at about (27.4, 29.7) px.
        canvas.drawBitmap(bmp2, (float) (displayMetrics.density * 9.1428571428571), (float) (displayMetrics.density * 9.9047619047619), null);
        return resultBitmap;
    }

    /**
     * Same as overlay, but with offsets of 10.666666666667 dp and 11.428571428571 dp. At density
     * 3.0 that is (32.0, 34.3) px.
     */
    private Bitmap overlayLarge(Bitmap baseBitmap, Bitmap bmp2) {
        Bitmap resultBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(baseBitmap, new Matrix(), null);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        canvas.drawBitmap(bmp2, (float) (displayMetrics.density * 10.666666666667), (float) (displayMetrics.density * 11.428571428571), null);
        return resultBitmap;
    }

    /**
     * The card from the inflated layout, or null before onCreateView has run.
     */
    public CardView getCardView() {
        return mCardView;
    }

    /**
     * Asks for fine location only, under LOC_REQ_CODE. onRequestPermissionsResult acts only on
     * LOCATION_REQUEST, so nothing in this class reacts to this result.
     */
    private void requestLocationAccessPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOC_REQ_CODE);
    }

    /**
     * Starts location delivery. If neither fine nor coarse location is granted, it asks for both
     * and onRequestPermissionsResult continues. Otherwise it starts continuous updates in
     * continuous mode, or in single-fix mode reads the last known location and falls back to
     * updates when there is none.
     */
    private void getLocation() {

        // Either permission is enough to go on. The request is made only when both are missing.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        } else {

            if (isContinue) {
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            } else {
                // The listener is bound to the activity, so it is dropped when the activity stops.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                    if (location != null) {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();
                        // Formatted with Locale.US, so the decimal separator is always a dot. For
                        // a fix at 1.5, 2.5 the toast reads "1.5 - 2.5".
                        Toast.makeText(requireActivity(), String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude), Toast.LENGTH_LONG).show();
                    } else {
                        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                });
            }
        }
    }

    /**
     * Stops connectivity and location callbacks with the view, so no new LoadMarker run starts for
     * a page whose view is gone.
     */
    @Override
    public void onDestroyView() {
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroyView();
    }

    /**
     * Clearing currentPlaces makes the first fix after resuming start a new nearby search, even
     * for the same type.
     */
    @Override
    public void onResume() {
        super.onResume();
       currentPlaces = "";
    }

    /**
     * Stores the ready map in the field for mParam1, styles it, and moves its built-in controls.
     * The view with id 1 must exist and its parent must hold a view with id 2 using RelativeLayout
     * parameters, or the lookups below throw.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mParam1.equals("police")){
            mMapPolice = googleMap;
            mMapPolice.getUiSettings().setMyLocationButtonEnabled(true);
            mMapPolice.getUiSettings().setMapToolbarEnabled(true);
            // Only the police branch uses 380 px margins for the button. The other three branches
            // use 280 px.
            int ZoomControlId = 1;
            View zoomControls = view.findViewById(ZoomControlId);
            View btnMyLocation =  ((View) zoomControls.getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Margins are raw pixels, so the button's offset on screen changes with density.
            rlp.setMargins(0,380,380,0);
            // The style follows the stored dark-mode flag, defaulting to the light style.
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
            }else{
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
            }
            mMapPolice.getUiSettings().setZoomControlsEnabled(true);
            // Marker taps go to onMarkerClick, which fills the shared text views.
            mMapPolice.setOnMarkerClickListener(this);
            // Left 4 and top and bottom 1 align the toolbar to the start, top and bottom of its
            // parent, with margins (4, 1, -1, 1). A right of -1 adds no end rule.
            moveToolbar(view,4,1,-1,1,false,false);
            // Mirrors the toolbar move: the zoom controls align to the end, top and bottom, with
            // margins (-1, 1, 4, 1).
            moveZoomControls(view, -1,1,4,1,false,false);
        }else     if (mParam1.equals("hospital")){
            // Same setup as the police branch, with 280 px margins for the button.
            mapHospital = googleMap;
            mapHospital.getUiSettings().setMyLocationButtonEnabled(true);
            mapHospital.getUiSettings().setMapToolbarEnabled(true);
            int ZoomControlId = 1;
            View zoomControls = view.findViewById(ZoomControlId);
            View btnMyLocation =  ((View) zoomControls.getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.setMargins(0,280,280,0);
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
            }else{
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
            }
            mapHospital.getUiSettings().setZoomControlsEnabled(true);
            mapHospital.setOnMarkerClickListener(this);
            moveToolbar(view,4,1,-1,1,false,false);
            moveZoomControls(view, -1,1,4,1,false,false);
        }else if (mParam1.equals("gas_station")){
            mapGasStation = googleMap;
            mapGasStation.getUiSettings().setMyLocationButtonEnabled(true);
            mapGasStation.getUiSettings().setMapToolbarEnabled(true);
            int ZoomControlId = 1;
            View zoomControls = view.findViewById(ZoomControlId);
            View btnMyLocation =  ((View) zoomControls.getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.setMargins(0,280,280,0);
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
            }else{
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
            }
            mapGasStation.getUiSettings().setZoomControlsEnabled(true);
            mapGasStation.setOnMarkerClickListener(this);
            moveToolbar(view,4,1,-1,1,false,false);
            moveZoomControls(view, -1,1,4,1,false,false);
        }else if (mParam1.equals("drugstore")){
            mapDrugstore = googleMap;
            mapDrugstore.getUiSettings().setMyLocationButtonEnabled(true);
            mapDrugstore.getUiSettings().setMapToolbarEnabled(true);
            int ZoomControlId = 1;
            View zoomControls = view.findViewById(ZoomControlId);
            View btnMyLocation =  ((View) zoomControls.getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.setMargins(0,280,280,0);
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode",false)){
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json_dark)));
            }else{
                googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.style_json)));
            }
            mapDrugstore.getUiSettings().setZoomControlsEnabled(true);
            mapDrugstore.setOnMarkerClickListener(this);
            moveToolbar(view,4,1,-1,1,false,false);
            moveZoomControls(view, -1,1,4,1,false,false);
        }
    }

    /**
     * Continues getLocation after the location permission dialog. The first grant result decides:
     * granted starts updates or reads the last location as getLocation does, but without its
     * toast. Denied shows a toast. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST) {
            // An empty result array, which occurs when the dialog is interrupted, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (isContinue) {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                } else {
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                        } else {
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }
                    });
                }
            } else {
                Toast.makeText(requireActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks GPS as on only when the GPS_REQUEST flow returns RESULT_OK. Other results leave isGPS
     * as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == GPS_REQUEST) {
            isGPS = true;
        }
    }

    /**
     * Builds a Directions API request from origin to dest, using the key in the google_maps_key
     * string. For origin (1.5, 2.5), dest (3.0, 4.0) and mode "driving", the query is
     * origin=1.5,2.5&destination=3.0,4.0&mode=driving, followed by the key.
     */
    private String getUrl(LatLng origin, LatLng dest, String directionMode) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Mode
        String mode = "mode=" + directionMode;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + mode;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=" + getString(R.string.google_maps_key);

        System.out.println("urrrrrrrrl: " + url);

        return url;
    }

    /**
     * Fills the shared views from the tapped marker: the title as the name, the snippet (the phone
     * for custom places, null for Places results and "" for the user's marker) as the phone, and
     * an empty address.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (getLifecycleActivity() != null){
        TextView textViewPlaceName= getLifecycleActivity().findViewById(R.id.placeName);
        textViewPlaceName.setText(marker.getTitle());

            TextView textViewPlacePhone= getLifecycleActivity().findViewById(R.id.placePhone);
            System.out.println("phone_number " + marker.getSnippet());
            textViewPlacePhone.setText(marker.getSnippet());

        TextView textViewPlaceAddress= getLifecycleActivity().findViewById(R.id.placeAddress);
            System.out.println("phone_number " + marker.getSnippet());
            textViewPlaceAddress.setText("");


            boolean is_internet = Constants.is_internet;

            // Opens the window explicitly. Returning false below also lets the map apply its
            // default tap behaviour of centring on the marker and showing its info window.
            marker.showInfoWindow();
        }
        return false;
    }

    /**
     * Receives a route as PolylineOptions in values[0] and draws it on the current type's map,
     * replacing the previous route. If that map is null, the old line is still removed and
     * currentPolyline keeps the removed line.
     */
    @Override
    public void onTaskDone(Object... values) {
        if (currentPolyline != null)
            currentPolyline.remove();
        if (mParam1.equals("police")){
            if (mMapPolice != null){
                currentPolyline = mMapPolice.addPolyline((PolylineOptions) values[0]);
            }
        }else     if (mParam1.equals("hospital")){
            if (mapHospital != null){
                currentPolyline = mapHospital.addPolyline((PolylineOptions) values[0]);
            }
        }else if (mParam1.equals("gas_station")){
            if (mapGasStation != null){
                currentPolyline = mapGasStation.addPolyline((PolylineOptions) values[0]);
            }
        }else if (mParam1.equals("drugstore")){
            if (mapDrugstore != null){
                currentPolyline = mapDrugstore.addPolyline((PolylineOptions) values[0]);
            }
        }
    }

    /**
     * Change layout alignment of the given view inside relative layout
     *
     * @param view
     * @param left
     *            - new left alignment
     * @param top
     *            - new top alignment
     * @param right
     *            - new right alignment
     * @param bottom
     *            - new bottom alignment
     * @param horizontal
     *            - center horizontally in parent
     * @param vertical
     *            - center vertically in parent
     */
    private void moveView(View view, int left, int top, int right, int bottom, boolean horizontal, boolean vertical) {
        // Builds fresh wrap-content parameters, so earlier rules on the view are dropped. Any
        // failure is logged rather than thrown.
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A negative value means "no rule" for that edge, yet it is still passed on to the
            // margin below. Left and right add both the start/end and the left/right rule, so both
            // layout directions are covered.
            if (left >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (top >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (right >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (bottom >= 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            if (horizontal) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            if (vertical) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            // Margins take the raw values. For moveToolbar's (4, 1, -1, 1), that is a 4 px left
            // margin, 1 px top and bottom margins, and a -1 px right margin.
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        } catch (Exception e) {
            Log.e(TAG, "moveView() - failed: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Moves the map's compass when a view with the compass tag is found, and does nothing
     * otherwise.
     */
    private void moveCompass(View mapView, int left, int top, int right, int bottom, boolean horizontal, boolean vertical) {
        // compass button
        View compass = mapView.findViewWithTag(GOOGLEMAP_COMPASS);
        if (compass != null) {
            moveView(compass, left, top, right, bottom, horizontal, vertical);
        }
    }

    /**
     * Moves the map toolbar when a view with the toolbar tag is found, and does nothing otherwise.
     */
    private void moveToolbar(View mapView, int left, int top, int right, int bottom, boolean horizontal, boolean vertical) {
        // google map toolbar
        View toolbar = mapView.findViewWithTag(GOOGLEMAP_TOOLBAR);
        if (toolbar != null) {
            moveView(toolbar, left, top, right, bottom, horizontal, vertical);
        }
    }

    /**
     * Moves the container of the zoom buttons, found as the parent of the zoom-in button, so both
     * zoom buttons move together.
     */
    private void moveZoomControls(View mapView, int left, int top, int right, int bottom, boolean horizontal, boolean vertical) {
        // zoom in/out controls container
        View zoomInView = mapView.findViewWithTag(GOOGLEMAP_ZOOMIN_BUTTON);
        // The zoom-in button must exist under mapView; a missing one throws here before the null
        // check.
        View view = (View) zoomInView.getParent();
        if (view != null) {
            moveView(view, left, top, right, bottom, horizontal, vertical);
        }
    }

    /** The hosting activity, as getActivity() gives it; the calls here use this name. */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
