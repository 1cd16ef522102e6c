/*
 * Shows a dialog for writing a comment of up to 180 characters on a news item and posts it to the
 * server. The constructor stores the news item's fields, so once the POST succeeds NewsDetail can
 * be reopened with the same data and the server's response in place of the comments value.
 * Pressing thumb_up queues the request and the dialog closes at once, so the Volley callbacks
 * later run against the owning activity.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.DistressTimer;
import com.ixledor.application.activity.NewsDetail;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CustomDialogAddComment extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public RelativeLayout thumbs_up;
    public ImageView cancel;
    public TextView textCharLeft;
    public EditText extra_info;
    private SharedPreferences.Editor credentialsEditor;
    private FirebaseAnalytics mFirebaseAnalytics;

    String title, news_summary, date, imageURL, id, likes, comments, creatorID, shares;

    /**
     * The news fields are only carried through to the NewsDetail intent; id is also sent as
     * news_id.
     */
    public CustomDialogAddComment(Activity a, String id,String title, String news_summary, String date, String imageURL, String likes, String comments, String creatorID, String shares) {
        super(a);
        this.c = a;
        this.id = id;
        this.title = title;
        this.news_summary = news_summary;
        this.date = date;
        this.imageURL = imageURL;
        this.likes = likes;
        this.comments = comments;
        this.creatorID = creatorID;
        this.shares = shares;
    }

    /**
     * Only c is set, so every news field stays null.
     */
    public CustomDialogAddComment(ContextThemeWrapper context, Activity a) {
        super(context);
        this.c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reassigns the shared static preferences handle that getParams reads later.
        Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_comment_dialog_layout);
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        extra_info = (EditText) findViewById(R.id.extra_info);
        textCharLeft = (TextView) findViewById(R.id.textCharLeft);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
        extra_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(180)});
        extra_info.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The remaining count is 180 minus the current length, so 45 typed characters show
                // "135 characters left". The filter keeps the count from going below zero.
                textCharLeft.setText(String.format("%d characters left", 180 - extra_info.getText().toString().length()));



            }
        });

        thumbs_up.setOnClickListener(this);
        cancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Both cases reach the final dismiss(), so the dialog closes as soon as the upload is
        // queued, before any response arrives.
        switch (v.getId()) {
            case R.id.thumb_up:
                uploadComment(extra_info.getText().toString());

                // Cleared right after the upload is queued, whatever its outcome.
                DistressTimer.is_other=false;
                break;
            case R.id.cancel_action:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    private void uploadComment(String input_comment){
        // The success listener calls dismiss() again on a dialog that onClick has already closed.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.upload_comment,
                (Response.Listener<String>) response -> {

                    System.out.println("//////uploadComment "+response);

                    Intent intent = new Intent(c, NewsDetail.class);
                    intent.putExtra("title", title);
                    intent.putExtra("summary", news_summary);
                    intent.putExtra("date", date);
                    intent.putExtra("imageURL", imageURL);
                    intent.putExtra("id", id);
                    intent.putExtra("likes", likes);
                    // The response body replaces the comments value passed in; every other extra
                    // goes back unchanged.
                    intent.putExtra("comments", response);
                    intent.putExtra("creatorID", creatorID);
                    intent.putExtra("shares", shares);
                    c.startActivity(intent);
                    dismiss();

                },
                error -> {
                    // The toast uses the activity because the dialog is already dismissed when the
                    // error arrives.
                    Toast.makeText(c, "Comment could not be posted", Toast.LENGTH_SHORT).show();

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // A missing user id is sent as "0".
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                params.put("news_id", id);
                params.put("comment", input_comment);

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(c);
        // A new queue is made for each upload and stops after its single request finishes, whether
        // it succeeded or failed.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());

        // 3000 ms timeout with no retries, so the POST is sent only once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
