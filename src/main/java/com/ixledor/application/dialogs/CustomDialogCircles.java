/*
 * Lists the user's circles in a dialog and lets one be chosen as the active circle. onCreate binds
 * the views, creates the list and posts the user id and current circle to
 * Constants.get_all_my_circles. The response fills userCircleList from the "my_circles" array and
 * then shows either a RecyclerView or an empty state. A card tap comes back through
 * UserCircleIObserver, which saves the chosen circle's owner id, name and id to the credentials
 * preferences, confirms with a toast, opens MyCirclesActivity and closes the dialog.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.adapter.UserCircleAdapter;
import com.ixledor.application.beans.UserCircle;
import com.ixledor.application.iobserver.UserCircleIObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogCircles extends Dialog implements
        android.view.View.OnClickListener, UserCircleIObserver {

    public Activity c;
    /**
     * Rebuilt over the same list on each successful response.
     */
    UserCircleAdapter userCircleAdapter;
    /**
     * Filled by the response; onCardClicked reads it by position.
     */
    public List<UserCircle> userCircleList;
    private RecyclerView rv;
    public Dialog d;
    public ImageView cancel;
    private SharedPreferences.Editor credentialsEditor;
    private FirebaseAnalytics mFirebaseAnalytics;
    LottieAnimationView loader;
    ImageView muted_logo;
    TextView muted_text, load_text;

    public CustomDialogCircles(Activity activity) {
        super(activity);
        this.c = activity;
    }

    /**
     * The adapter is created after the items are added, so it needs no change notification.
     * Registering this dialog as the listener routes card taps to onCardClicked.
     */
    private void initializeData() {
        userCircleAdapter = new UserCircleAdapter(userCircleList);
        rv.setAdapter(userCircleAdapter);
        userCircleAdapter.setListener(CustomDialogCircles.this);
    }

    private void getAllMyCircles() {
        // Cleared before the request because the response only appends to the list.
        userCircleList.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_all_my_circles, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("my_circles " + response);
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(response);
                    // If the key is missing, or an item has no id, name or creator, a
                    // JSONException skips to the catch. Items added before the error stay in the
                    // list, but the adapter is not set.
                    JSONArray my_circles = jsonObject1.getJSONArray("my_circles");
                    if(my_circles.length() > 0) {
                        for (int i = 0; i < my_circles.length(); i++) {
                            JSONObject jsonObject2 = my_circles.getJSONObject(i);
                            userCircleList.add(new UserCircle(jsonObject2.getString("circle_id"), jsonObject2.getString("circle_name"), jsonObject2.getString("creator_id")));
                        }
                    }
                    // Called even for an empty array, so the RecyclerView always gets an adapter
                    // after a parsed response.
                    initializeData();
                    // A non-empty list hides the empty state and the loader. An empty one shows
                    // the muted logo and text and removes the list from the layout with GONE.
                    if(my_circles.length() > 0) {
                        muted_logo.setVisibility(View.INVISIBLE);
                        muted_text.setVisibility(View.INVISIBLE);
                        loader.setVisibility(View.INVISIBLE);
                        load_text.setVisibility(View.INVISIBLE);
                        muted_text.setVisibility(View.INVISIBLE);
                        loader.cancelAnimation();
                        // Replaces the stopped animation with a static icon.
                        loader.setImageResource(R.drawable.ic_usalama_muted);
                        rv.setVisibility(View.VISIBLE);
                    } else {
                        muted_logo.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.INVISIBLE);
                        loader.cancelAnimation();
                        load_text.setVisibility(View.INVISIBLE);
                        muted_text.setVisibility(View.VISIBLE);
                        loader.setImageResource(R.drawable.ic_usalama_muted);

                        System.out.println("Nothing to see here ");
                        rv.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // On a parse error no view is changed, so the loader stays visible.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // On failure the loader is stopped and a message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.cancelAnimation();
                loader.setVisibility(View.INVISIBLE);
                load_text.setVisibility(View.INVISIBLE);
                Toast.makeText(c, "Could not load circles. Please try again.", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                params.put("current_active_circle", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, ""));
                return params;
            }
        };
        // The request goes to the queue shared through Constants, with retry and timeout values
        // also taken from Constants.
        RequestQueue requestQueue = Constants.getRequestQueue(c);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public CustomDialogCircles(ContextThemeWrapper activity, Activity a) {
        super(activity);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before getAllMyCircles, because getParams reads
        // Constants.credentialsSharedPreferences, and onCardClicked writes through this editor.
        Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.circles_dialog_layout);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        muted_logo = (ImageView) findViewById(R.id.muted_logo);
        loader = (LottieAnimationView) findViewById(R.id.loader);
        muted_text = (TextView) findViewById(R.id.muted_text);
        load_text = (TextView) findViewById(R.id.load_text);
        rv = (RecyclerView) findViewById(R.id.rv);
        // Created before the request starts, because the response callback appends to it.
        userCircleList = new ArrayList<>();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        LinearLayoutManager layoutManager = new LinearLayoutManager(c.getApplicationContext());
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        // A new request is sent each time the dialog is created.
        getAllMyCircles();

        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered here, and every click ends by dismissing.
        switch (v.getId()) {
            case R.id.cancel_action:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCardClicked(int pos, String name, String creator_id, String id) {
        System.out.println("Circle Name Switch " + userCircleList.get(pos).name + "Circle Creator " + userCircleList.get(pos).creator_id + "Circle ID " + userCircleList.get(pos).id);

        credentialsEditor.putString(Constants.current_active_circle_owner_id, userCircleList.get(pos).creator_id);
        credentialsEditor.putString(Constants.current_active_circle_name, userCircleList.get(pos).name);
        credentialsEditor.putString(Constants.current_active_circle, userCircleList.get(pos).id);
        credentialsEditor.apply();

        FBCustomToast toast = new FBCustomToast(c);
        toast.setMsg(String.format("Successfully switched to '%s'", userCircleList.get(pos).name));
        toast.setIcon(ContextCompat.getDrawable(c, R.drawable.ic_info));
        toast.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.home_roundedbutton_green));
        toast.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/century-gothic.ttf"));

        toast.show();

        System.out.println("Circle Name Switch ****## " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "Circle Name"));


        // The next screen is started before the dialog is dismissed, and it opens with a fade.
        c.startActivity(new Intent(c, MyCirclesActivity.class));
        Animatoo.animateFade(c);

        dismiss();

    }
}
