/*
 * Shows the stored distress logs, filtered to sent, received or all by the argument given to
 * newInstance, as a list grouped under day headers. onCreateView finds the views, highlights the
 * filter button for the current argument, sets the static database handle and then starts
 * RetrieveTask. The task shows a loading animation, purges and queries the database off the main
 * thread, and hands the rows to setResult. setResult turns each row into a PojoOfJsonArray, groups
 * the rows by day key, flattens the groups into header and entry items for the Adapter, and
 * registers this fragment as its click observer. A card click posts the log's status through
 * Volley and opens DistressDetails with the log packed into one comma-separated string.
 */
package com.ixledor.application.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.snov.timeagolibrary.PrettyTimeAgo;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.DistressDetails;
import com.ixledor.application.activity.TabbedNewsLogsHome;
import com.ixledor.application.adapter.Adapter;
import com.ixledor.application.beans.DateItem;
import com.ixledor.application.beans.GeneralItem;
import com.ixledor.application.beans.ListItem;
import com.ixledor.application.beans.PojoOfJsonArray;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.DistressLogs;
import com.ixledor.application.iobserver.DistressIObserver;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements DistressIObserver so the Adapter can call onCardClicked back. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
public class DistressLogsHomeFragment extends Fragment implements DistressIObserver {

    /**
     * Bundle key shared by newInstance, which writes the filter, and onCreate, which reads it
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * The argument and the views below belong to each instance. RetrieveTask reads them through
     * the fragment it was created for.
     */
    private String mParam1;
    /**
     * Serves as both the loading label and the empty-state label: onPreExecute sets "Loading Alert
     * Logs..." and setResult sets "No Alert Logs".
     */
    TextView emptyText;
    /**
     * Static, so every instance and the static RetrieveTask share one handle. It is assigned in
     * onCreateView before the task runs, and doInBackground reads it directly.
     */
    private static AppDatabase db;
    RelativeLayout relative_empty;
    LottieAnimationView loader;
    ImageView muted_logo;
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;
    RecyclerView mRecyclerView;
    Adapter adapter;
    /**
     * Holds one entry per database row from the latest load. setResult clears it first, so a
     * second load does not append duplicates.
     */
    private List<PojoOfJsonArray> myOptions = new ArrayList<>();
    /**
     * The flat list the Adapter shows: each DateItem header is followed by the GeneralItem entries
     * of its day.
     */
    List<ListItem> consolidatedList = new ArrayList<>();
    Context context;
    TextView textAll, textReceived, textSent;
    /**
     * These are static fields, so they hold the buttons of whichever instance ran onCreateView
     * last.
     */
    static RelativeLayout buttonReceived, buttonSent, buttonAll;
    private FirebaseAnalytics mFirebaseAnalytics;

    public DistressLogsHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Any param1 other than "sent" or "received", null included, falls through to the all-logs
     * branches in onCreateView and doInBackground.
     */
    public static DistressLogsHomeFragment newInstance(String param1) {
        DistressLogsHomeFragment fragment = new DistressLogsHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read here, before onCreateView, because both the button highlighting and
        // RetrieveTask's copy of mParam1 depend on it.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Buckets entries by getTimeGroup into a map keyed by that string. Each bucket keeps its
     * entries in the order they appear in the input list. For example, input keys A, B, A give A:
     * [first, third] and B: [second].
     */
    private HashMap<String, List<PojoOfJsonArray>> groupDataIntoHashMap(List<PojoOfJsonArray> listOfPojosOfJsonArray) {
        HashMap<String, List<PojoOfJsonArray>> groupedHashMap = new HashMap<>();

        for (PojoOfJsonArray pojoOfJsonArray : listOfPojosOfJsonArray) {
            String hashMapKey = pojoOfJsonArray.getTimeGroup();

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the pojo object
                // against the existing key.

                groupedHashMap.get(hashMapKey).add(pojoOfJsonArray);

            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<PojoOfJsonArray> list1;
                list1 = new ArrayList<>();
                list1.add(pojoOfJsonArray);
                Collections.sort(list1, (Ord1, Ord2) ->
                      Integer.valueOf(Ord2.getUnix_time()).compareTo(Integer.valueOf(Ord1.getUnix_time())));
                groupedHashMap.put(hashMapKey, list1);
            }
        }
        return groupedHashMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_distress_logs_home, container, false);

        // Kept in a field because uploadStatus later passes it to Constants.getRequestQueue.
        context = v.getContext();

        mRecyclerView = v.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);

        textAll = v.findViewById(R.id.textAll);
        textReceived = v.findViewById(R.id.textReceived);
        textSent = v.findViewById(R.id.textSent);

        // The analytics instance is fetched only while the fragment is attached to an activity;
        // otherwise the field stays null.
        if (getLifecycleActivity() != null) {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        }

        buttonSent = v.findViewById(R.id.buttonSent);
        buttonReceived = v.findViewById(R.id.buttonReceived);
        buttonAll = v.findViewById(R.id.buttonAll);

        // All three buttons open TabbedNewsLogsHome the same way and differ only in the "query"
        // extra: "all", "sent" or "received". The "FROM" extra is "Home" for each.
        PushDownAnim.setPushDownAnimTo(buttonAll)
              .setOnClickListener(v1 -> {
                  Intent i = new Intent(v.getContext(), TabbedNewsLogsHome.class);
                  i.putExtra("query", "all");
                  i.putExtra("FROM", "Home");
                  startActivity(i);
                  Animatoo.animateSlideUp(v.getContext());
              });

        PushDownAnim.setPushDownAnimTo(buttonSent)
              .setOnClickListener(v1 -> {
                  Intent i = new Intent(v.getContext(), TabbedNewsLogsHome.class);
                  i.putExtra("query", "sent");
                  i.putExtra("FROM", "Home");
                  startActivity(i);
                  Animatoo.animateSlideUp(v.getContext());

              });
        PushDownAnim.setPushDownAnimTo(buttonReceived)
              .setOnClickListener(v1 -> {
                  Intent i = new Intent(v.getContext(), TabbedNewsLogsHome.class);
                  i.putExtra("query", "received");
                  i.putExtra("FROM", "Home");
                  startActivity(i);
                  Animatoo.animateSlideUp(v.getContext());

              });

        // These views must be found before the task is executed below, because onPreExecute runs
        // inside execute and reads them at once.
        loader = v.findViewById(R.id.loader);
        muted_logo = v.findViewById(R.id.muted_logo);
        emptyText = v.findViewById(R.id.emptyText);

        // Assigned before the task starts, because doInBackground reads this static field.
        db = AppDatabase.getInstance(v.getContext());

        relative_empty = v.findViewById(R.id.relative_empty);

        // Highlights the button that matches the filter, giving it the selected drawable. In light
        // mode its label turns white and the other two labels black; in dark mode all three labels
        // stay white.
        if (mParam1 != null && mParam1.equals("sent")) {

            buttonAll.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            buttonSent.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton_selected));
            buttonReceived.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

                textReceived.setTextColor(Color.parseColor("#ffffff"));
                textAll.setTextColor(Color.parseColor("#ffffff"));
                textSent.setTextColor(Color.parseColor("#ffffff"));

            } else {

                textAll.setTextColor(Color.parseColor("#000000"));
                textSent.setTextColor(Color.parseColor("#ffffff"));
                textReceived.setTextColor(Color.parseColor("#000000"));

            }

        } else if (mParam1 != null && mParam1.equals("received")) {

            buttonAll.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            buttonSent.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            buttonReceived.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton_selected));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

                textReceived.setTextColor(Color.parseColor("#ffffff"));
                textAll.setTextColor(Color.parseColor("#ffffff"));
                textSent.setTextColor(Color.parseColor("#ffffff"));

            } else {

                textAll.setTextColor(Color.parseColor("#000000"));
                textReceived.setTextColor(Color.parseColor("#ffffff"));
                textSent.setTextColor(Color.parseColor("#000000"));

            }
        } else {

            buttonAll.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton_selected));
            buttonSent.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            buttonReceived.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.soft_roundedbutton));
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

                textReceived.setTextColor(Color.parseColor("#ffffff"));
                textAll.setTextColor(Color.parseColor("#ffffff"));
                textSent.setTextColor(Color.parseColor("#ffffff"));

            } else {

                textReceived.setTextColor(Color.parseColor("#000000"));
                textAll.setTextColor(Color.parseColor("#ffffff"));
                textSent.setTextColor(Color.parseColor("#000000") );

            }
        }

        // Started on every view creation, so each time the view is rebuilt the list is reloaded
        // from the database.
        RetrieveTask retrieveTask = new RetrieveTask(DistressLogsHomeFragment.this);
        retrieveTask.execute();

        return v;
    }

    /**
     * Receives null or an empty list when nothing is available; both cases show the empty panel
     * and hide the list.
     */
    private void setResult(List<DistressLogs> notes) {
        if (notes == null || notes.size() <= 0) {

            muted_logo.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);
            emptyText.setText("No Alert Logs");
            loader.cancelAnimation();
            loader.setImageResource(R.drawable.ic_usalama_muted);

            System.out.println("Nothing to see here ");

            relative_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        } else {

            myOptions.clear();
            for (DistressLogs note : notes) {

                String status;

                // Only the exact string "1" counts as attended; any other status value is shown as
                // unattended.
                if (note.status.equals("1")) {

                    status = "Attended";

                } else {

                    status = "Emergency Unattended";

                }
                String name = note.name;
                String type = note.type;
                String message = note.message;
                String tm = new SimpleDateFormat("dd MMM, h:mm a").format(new Date(Long.parseLong(String.valueOf(note.time)) * 1000));
                String dy = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(String.valueOf(note.time)) * 1000));
                //convert date to unix time then get it back to time
                //use the date to create the time header

                String timeGroup = dy;
                try {

                    // Parsing the day string back gives local midnight of that day, so all logs
                    // from the same local day share one key. For example, if local midnight is
                    // 1699999200, a log at 1700040000 gets the key "1700010000".
                    Date d = new SimpleDateFormat("yyyy-MM-dd").parse(dy);
                    // start of the day shifted by three hours
                    long unixTime = d.getTime() / 1000 + 10800;
                    timeGroup = String.valueOf(unixTime);
                    System.out.println("TIME " + unixTime);

                } catch (ParseException e) {
                    // If parsing fails, timeGroup keeps the "yyyy-MM-dd" text, so that entry's
                    // bucket key is a date string rather than seconds.
                    e.printStackTrace();
                }

                Date date = new Date(Long.parseLong(String.valueOf(note.time)) * 1000);
                PojoOfJsonArray pojoOfJsonArray;
                String formattedDate = new SimpleDateFormat("dd MMM, h:mm a").format(date);
                // The profile image address depends only on sender_id.
                String img = "https://app.example/android/client/userProfileImages/" + note.sender_id + ".JPG";
                // note.time is in seconds, so it is multiplied by 1000 before every Date or
                // time-ago call.
                String ratio = PrettyTimeAgo.getTimeAgo(Long.parseLong(String.valueOf(note.time)) * 1000);
                // Ampersands in the name and the message are replaced with spaces before the entry
                // is built.
                pojoOfJsonArray = new PojoOfJsonArray(name.replace('&', ' '), type, message.replace('&', ' '), status, formattedDate, img,
                      ratio, String.valueOf(note.latitude), String.valueOf(note.longitude), String.valueOf(note.accuracy),
                      note.distress_id, note.sender_id, note.time, timeGroup);

                myOptions.add(pojoOfJsonArray);

            }

            // Indexing 0 is safe here, because this branch runs only when there is at least one
            // note.
            System.out.println("LIIIIIST " + myOptions.get(0).getName());

            HashMap<String, List<PojoOfJsonArray>> groupedHashMap = groupDataIntoHashMap(myOptions);

            // Iterable.forEach needs API 24, which is why the version check is here. The loop only
            // logs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                groupedHashMap.entrySet().forEach(stringListEntry -> System.out.println("OOOOPTIONS " + stringListEntry.getKey() + " " + stringListEntry.getValue()));
            }

            // Cleared so that a repeated load replaces the shown list rather than extending it.
            consolidatedList.clear();
            // Each key yields one DateItem header followed by that key's entries, the newest day
            // first: the keys are day starts in epoch seconds, all ten digits, so they sort as text.
            for (String hashMapKey : new TreeMap<>(groupedHashMap).descendingKeySet()) {

                DateItem dateItem = new DateItem();
                dateItem.setDate(hashMapKey);
                consolidatedList.add(dateItem);

                for (PojoOfJsonArray pojoOfJsonArray : groupedHashMap.get(hashMapKey)) {
                    GeneralItem generalItem = new GeneralItem();
                    generalItem.setPojoOfJsonArray(pojoOfJsonArray);
                    consolidatedList.add(generalItem);
                }

            }

            // A new Adapter and layout manager are set on every result. setListener routes card
            // clicks back to onCardClicked.
            adapter = new Adapter(getContext(), consolidatedList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(adapter);
            adapter.setListener(this);

            // In the non-empty case the loader is stopped and the empty panel is hidden behind the
            // list; the panel's text and icon are still reset.
            muted_logo.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);
            emptyText.setText("No Alert Logs");
            loader.cancelAnimation();
            loader.setImageResource(R.drawable.ic_usalama_muted);
            relative_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Forwards the uri to the host activity; does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked on attach, so a host that lacks the interface fails at once rather
        // than on a later call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                  + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the Adapter through DistressIObserver with the tapped entry's fields. type arrives
     * as a service name and is turned into a code below.
     */
    @Override
    public void onCardClicked(int position, String name, String type,
                              String messageValue, String status, String receiveTime, String receiveImage,
                              String ratio, String latitude, String longitude, String accuracy,
                              String distress_id, String sender_id) {

        // Crime maps to "0", Medical to "1", Car Breakdown to "2" and Other to "3", the type
        // numbers DistressDetails reads. The comparisons are exact and case-sensitive.
        String service = type;

        if (service.equals("Crime")) {

            type = "0";

        }
        if (service.equals("Medical")) {

            type = "1";

        }
        if (service.equals("Car Breakdown")) {

            type = "2";

        }
        if (service.equals("Other")) {

            type = "3";

        }
        Intent intent = new Intent(getContext(), DistressDetails.class);
        // Only type code "3" (Other) adds the message as a ninth field. A type matching none of
        // the four names keeps its original text, is not "3", and takes this eight-field branch.
        if (!type.equals("3")) {

            // The fields are joined with commas in this order: latitude, longitude, accuracy, type
            // code, name, time, sender_id, distress_id. Commas in receiveTime become "#" because
            // its "dd MMM, h:mm a" format contains one, so "05 Mar, 2:15 PM" becomes "05 Mar# 2:15
            // PM" and stays a single field.
            intent.putExtra("data", "https://www.company.example/android/" + latitude + "," + longitude + "," + accuracy + "," + type + "," + name + "," + receiveTime.replace(",", "#") + "," + sender_id + "," + distress_id);

        } else {

            intent.putExtra("data", "https://www.company.example/android/" + latitude + "," + longitude + "," + accuracy + "," + type + "," + name + "," + receiveTime.replace(",", "#") + "," + sender_id + "," + distress_id + "," + messageValue);

        }

        // The status post only goes into the queue, so the detail screen opens without waiting for
        // a response.
        uploadStatus(distress_id, sender_id);

        startActivity(intent);
        Animatoo.animateSlideLeft(requireContext());

    }

    /**
     * Posts distress_id, sender_id and the saved user_id as recipient_id, with an empty string
     * when none is saved. The response is only logged, and the error listener is empty, so a
     * failed post has no effect on this screen.
     */
    private void uploadStatus(String distress_id, String sender_id) {

        StringRequest strRequest = new StringRequest(Request.Method.POST, Constants.upload_distress_status,
              response -> System.out.println("//////distress_response " + response),
              error -> {

              }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("distress_id", distress_id);
                params.put("sender_id", sender_id);
                params.put("recipient_id", Constants.credentialsSharedPreferences.getString("user_id", ""));

                return params;

            }

        };

        // One Volley queue on the application context serves every call.
        RequestQueue requestQueue = Constants.getRequestQueue(context);
        // The timeout and retry count come from Constants; the backoff multiplier is Volley's
        // default.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS,
              Constants.MAX_RETRIES,
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strRequest);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending task does not keep a closed
     * fragment reachable. mParam1 is copied when the task is built, which fixes the filter for
     * this run.
     */
    public static class RetrieveTask extends AsyncTask<Void, Void, List<DistressLogs>> {

        public Context context;

        private WeakReference<DistressLogsHomeFragment> fragmentReference;
        private final String mParam1;

        public RetrieveTask(DistressLogsHomeFragment fragment) {
            this.context = fragment.getContext();
            fragmentReference = new WeakReference<>(fragment);
            mParam1 = fragment.mParam1;

        }

        @Override
        protected void onPreExecute() {

            // Runs within execute, while the fragment that created this task still holds it.
            DistressLogsHomeFragment fragment = fragmentReference.get();
            LottieAnimationView loader = fragment.loader;
            ImageView muted_logo = fragment.muted_logo;
            TextView emptyText = fragment.emptyText;

            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
            emptyText.setText("Loading Alert Logs...");

            // Dark mode picks the white animation file. The animation then loops without end,
            // reversing on each pass, until setResult cancels it.
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

                loader.setAnimation("usalama_large_white.json");

            } else {

                loader.setAnimation("usalama_large.json");

            }
            loader.playAnimation();
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);

        }

        @Override
        protected List<DistressLogs> doInBackground(final Void... params) {

            System.out.println("mParam1++++" + mParam1);

            // If the fragment has already been collected, no database work is done and null is
            // returned.
            if (fragmentReference.get() != null) {

                // Runs on every load, before the query: the two delete calls with "" and "0"
                // remove whatever rows they match before anything is read.
                db.distressLogsDao().deleteDistressByName("");
                db.distressLogsDao().deleteDistressByTime("0");

                if (mParam1 != null && mParam1.equals("sent")) {

                    // When no user_id is saved, the sent query uses "0" while the received query
                    // uses an empty string.
                    return db.distressLogsDao().getAllSent(Constants.credentialsSharedPreferences.getString("user_id", "0"));

                } else if (mParam1 != null && mParam1.equals("received")) {

                    return db.distressLogsDao().getAllReceived(Constants.credentialsSharedPreferences.getString("user_id", ""));

                } else {

                    return db.distressLogsDao().getAll();

                }

            } else {

                return null;

            }

        }

        @Override
        protected void onPostExecute(List<DistressLogs> notes) {

            // setResult is skipped when the fragment is gone, because it touches the fragment's
            // views.
            DistressLogsHomeFragment fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.setResult(notes);
            }

        }

    }

    /** The hosting activity, as getActivity() gives it; the calls here use this name. */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        // getActivity returns null while the fragment is not attached, which is why onCreateView
        // checks this before fetching analytics.
        return getActivity();
    }
}
