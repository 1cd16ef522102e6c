/*
 * Shows a news feed: when its view is created it posts the stored user id to the news endpoint
 * through the shared Volley queue, parses the "news_article" array into ItemObject cards and shows
 * them in a two-column staggered grid. The list and grid buttons get their handlers only after a
 * non-empty response. Those handlers switch the same layout manager between one and two columns
 * and replay a layout animation. The adapter reports card taps back through NewsIObserver, and
 * each tap opens the detail screen with the card's fields as intent extras. The hosting activity
 * must implement OnFragmentInteractionListener.
 */
package com.ixledor.application.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.NewsContributor;
import com.ixledor.application.activity.NewsDetail;
import com.ixledor.application.adapter.GridRecyclerViewAdapter;
import com.ixledor.application.beans.ItemObject;
import com.ixledor.application.iobserver.NewsIObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHomeFragment extends Fragment implements NewsIObserver {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Set from the host in onAttach and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private Drawable yourDrawable;
    /**
     * Shared by the adapter and both toggle buttons; its span count, 2 or 1, is the only record of
     * whether the feed is in grid or list mode.
     */
    private StaggeredGridLayoutManager _sGridLayoutManager;
    String gridIcon = "android.resource://com.ixledor.application/drawable/ic_grid";
    String mutedGridIcon = "android.resource://com.ixledor.application/drawable/ic_grid_mute";
    String listIcon = "android.resource://com.ixledor.application/drawable/ic_list";
    String mutedListIcon = "android.resource://com.ixledor.application/drawable/ic_list_muted";
    GridRecyclerViewAdapter rcAdapter;
    RecyclerView recyclerView;
    ImageView grid, list;
    private FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout contributor;

    public NewsHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle instead of fields because the framework recreates fragments with
     * the empty constructor and restores only the arguments.
     */
    public static NewsHomeFragment newInstance(String param1, String param2) {
        NewsHomeFragment fragment = new NewsHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_news_home, container, false);

        grid = (ImageView) view.findViewById(R.id.grid);
        list = (ImageView) view.findViewById(R.id.list);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        contributor = (RelativeLayout) view.findViewById(R.id.contributor);

        // Analytics needs a Context; before attachment there is none, so the field stays null.
        if (getLifecycleActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        }

        // The press animation wraps the click; the slide-left transition comes after startActivity
        // so it applies to the activity just launched.
        PushDownAnim.setPushDownAnimTo(contributor).setOnClickListener(v -> {
            startActivity(new Intent(view.getContext(), NewsContributor.class));
            Animatoo.animateSlideLeft(view.getContext());
        });

        yourDrawable = this.getResources().getDrawable(R.drawable.ic_picture);
        // Item changes do not alter the RecyclerView's own bounds, so layout can skip remeasuring
        // it.
        recyclerView.setHasFixedSize(true);
        // Starts as a two-column vertical grid; the toggle buttons later switch the span count
        // between 2 and 1 on this same instance.
        _sGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(_sGridLayoutManager);
        // The request runs on every view creation, so returning to this fragment reloads the feed.
        getNewsArticles();

        return view;
    }

    /**
     * Posts the user id and, on success, rebuilds the adapter from the response; Volley runs both
     * listeners on the main thread, so they may touch views directly.
     */
    private void getNewsArticles(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_news_article,
                response -> {
                    System.out.println("//////getNewsArticles " + response);
                    try {
                        // A missing "news_article" key or a malformed body throws JSONException,
                        // which is only logged, so any adapter from an earlier load stays in
                        // place.
                        JSONObject json1 = new JSONObject(response);
                        JSONArray array = json1.getJSONArray("news_article");
                        // With an empty array nothing is replaced and the list and grid buttons
                        // get no listeners.
                        if(array.length() > 0){
                            List<ItemObject> allSampleData = new ArrayList<>();
                            for (int i = 0; i<array.length(); i++){
                                // getString throws if any of the ten fields read below is absent,
                                // which aborts the whole batch rather than skipping that one item.
                                JSONObject object = array.getJSONObject(i);
                                // Both branches build the same item; the 120-character length only
                                // changes the logged message.
                                if(object.getString("content").length() > 120){
                                    System.out.println("Cur Length greater 120 " + object.getString("content").length()
                                            + " media_url " + object.getString("media_url"));
                                    // org.json returns the text "null" for a JSON null, so a null
                                    // media_url is stored as an empty image URL and any other
                                    // value is kept as given.
                                    if(object.getString("media_url").equals("null")){
                                        allSampleData.add(new ItemObject(object.getString("title"), object.getString("content"),
                                                object.getString("timestamp"), "", object.getString("id"),
                                                object.getString("likes_total"), object.getString("comments_total"),
                                                object.getString("creator_id"), object.getString("article_type"), object.getString("total_shares")));
                                    }else {
                                        allSampleData.add(new ItemObject(object.getString("title"), object.getString("content"),
                                                object.getString("timestamp"), object.getString("media_url"), object.getString("id"),
                                                object.getString("likes_total"), object.getString("comments_total"),
                                                object.getString("creator_id"), object.getString("article_type"), object.getString("total_shares")));
                                    }
                                }else {
                                    System.out.println("Cur Length lesser 120 " + object.getString("content").length()
                                            + " media_url " + object.getString("media_url"));

                                    if(object.getString("media_url").equals("null")){
                                        allSampleData.add(new ItemObject(object.getString("title"), object.getString("content"),
                                                object.getString("timestamp"), "", object.getString("id"),
                                                object.getString("likes_total"), object.getString("comments_total"),
                                                object.getString("creator_id"), object.getString("article_type"), object.getString("total_shares")));
                                    }else {
                                        allSampleData.add(new ItemObject(object.getString("title"), object.getString("content"),
                                                object.getString("timestamp"), object.getString("media_url"), object.getString("id"),
                                                object.getString("likes_total"), object.getString("comments_total"),
                                                object.getString("creator_id"), object.getString("article_type"), object.getString("total_shares")));
                                    }
                                }
                            }
                            // A fresh adapter replaces any earlier one, and it receives the same
                            // layout manager instance that the toggle buttons change.
                            rcAdapter = new GridRecyclerViewAdapter(getLifecycleActivity(), allSampleData, _sGridLayoutManager);
                            recyclerView.setAdapter(rcAdapter);
                            // Card taps come back to onCardClicked below.
                            rcAdapter.setListener(NewsHomeFragment.this);

                            // Registered here, after the adapter exists, because the handler uses
                            // rcAdapter; a later load sets a new listener in place of this one.
                            PushDownAnim.setPushDownAnimTo(list).setOnClickListener(v -> {

                                // Only a switch from 2 columns changes the mode and icons; tapping
                                // while already in list mode just replays the animation.
                                if (_sGridLayoutManager.getSpanCount() == 2) {
                                    _sGridLayoutManager.setSpanCount(1);
                                    list.setImageResource(R.drawable.ic_list);
                                    grid.setImageResource(R.drawable.ic_grid_mute);
                                }
                                // The range change rebinds items for their new width, and the full
                                // data-set change forces the layout pass on which the scheduled
                                // animation plays.
                                rcAdapter.notifyItemRangeChanged(0, rcAdapter.getItemCount());
                                final LayoutAnimationController controller =
                                        AnimationUtils.loadLayoutAnimation(getLifecycleActivity(), R.anim.layout_animation_down_to_up);
                                recyclerView.setLayoutAnimation(controller);
                                Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();
                            });

                            PushDownAnim.setPushDownAnimTo(grid).setOnClickListener(v -> {

                                // Mirror of the list handler: 1 column becomes 2, with the
                                // opposite icon pair and a right-to-left animation.
                                if (_sGridLayoutManager.getSpanCount() == 1) {
                                    _sGridLayoutManager.setSpanCount(2);
                                    list.setImageResource(R.drawable.ic_list_muted);
                                    grid.setImageResource(R.drawable.ic_grid);
                                }
                                rcAdapter.notifyItemRangeChanged(0, rcAdapter.getItemCount());
                                final LayoutAnimationController controller =
                                        AnimationUtils.loadLayoutAnimation(getLifecycleActivity(), R.anim.layout_animation_right_to_left);
                                recyclerView.setLayoutAnimation(controller);
                                Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // The error can arrive after the fragment has detached, when there is no activity to
            // show a toast on.
            if (getLifecycleActivity() != null) {
                Toast.makeText(getLifecycleActivity(), "Could not load news, please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as a form-encoded POST body; a missing stored id is sent as an empty
                // string.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                return params;
            }
        };
        // The request is sent only while attached to an activity; otherwise nothing loads. All
        // calls share one request queue on the application context.
        if (getLifecycleActivity() != null) {
            RequestQueue requestQueue = Constants.getRequestQueue(getLifecycleActivity());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy( Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT ) );
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Forwards to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that cannot receive interactions is found at once rather
        // than on the first button press.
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
        // Dropping the reference keeps the detached activity from staying reachable through this
        // fragment.
        mListener = null;
    }

    @Override
    public void onCardClicked(int pos, String title, String summary, String date, String imageURL, String id, String likes, String comments,
                              String creatorID, String article_type, String shares) {
        System.out.println("Title Card Clicked: " + summary);
        Intent intent = new Intent(getContext(), NewsDetail.class);
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("date", date);
        intent.putExtra("imageURL", imageURL);
        intent.putExtra("id", id);
        intent.putExtra("likes", likes);
        intent.putExtra("comments", comments);
        intent.putExtra("creatorID", creatorID);
        intent.putExtra("shares", shares);
        startActivity(intent);
        // Called after startActivity so the fade applies to that transition.
        Animatoo.animateFade(getContext());
    }


    /**
     * Any activity hosting this fragment must implement this, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /** The hosting activity, as getActivity() gives it; the calls here use this name. */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
