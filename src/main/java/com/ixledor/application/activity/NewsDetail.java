/*
 * Shows one news article whose fields arrive as intent extras, loads its comments from the server,
 * and lets the user like, share or comment on it. onCreate themes the screen from the dark-mode
 * preference, fills the views from the extras and wires the buttons; the comment fetch is started
 * only when extras are present. uploadLike, uploadShare and getNewsComments each post a form
 * request through the one lazily created queue, and their replies are written into the like and
 * share counters or into the static comment list. The comment list, its adapter, the loader and
 * the muted logo are static, so they are shared across instances; onDestroy nulls the adapter,
 * loader and muted logo only while they still point at this instance's objects.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.NewsCommentAdapter;
import com.ixledor.application.beans.NewsComment;
import com.ixledor.application.dialogs.CustomDialogAddComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail extends AppCompatActivity implements NewsCommentAdapter.NewsCommentClick {

    private Drawable yourDrawable;
    private Drawable yourDrawableArticle;
    /**
     * Recreated in every onCreate and filled by getNewsComments; each adapter built in
     * initializeData is given this same list object.
     */
    public static List<NewsComment> newsCommentList;
    private RecyclerView rv;
    /**
     * Copied from the intent extras; likes and shares are later replaced by the raw text the
     * server returns for a like or a share.
     */
    String title, news_summary, date, imageURL, id, likes, comments, shares;
    TextView summary, content, news_date, number_likes, commentTitle, ic_share_counter;
    ImageView news_image, menu, notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    /**
     * Static, so a second NewsDetail instance overwrites it; onDestroy clears it only if it is
     * still this instance's adapter.
     */
    static NewsCommentAdapter newsCommentAdapter;
    static ImageView muted_logo, refresh;
    TextView load_text, muted_text;
    static LottieAnimationView loader;

    String creatorID;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created on first use by getRequestQueue and cancelled and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared static preferences handle is set here before anything reads it, and the theme
        // has to be chosen before setContentView so the layout inflates with it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        boolean isDarkMode = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);
        if (isDarkMode){
            setTheme(R.style.DarkTheme);
        }else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_news_detail);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must exist before getNewsComments runs, because that method clears the list before
        // filling it.
        newsCommentList = new ArrayList<>();

        if (isDarkMode){
            // setStatusBarColor and setNavigationBarColor exist only from API 21; dark mode
            // colours both bars, light mode only the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        // Without extras the article fields stay null and no comment request is sent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            news_summary = extras.getString("summary");
            date = extras.getString("date");
            imageURL = extras.getString("imageURL");
            id = extras.getString("id");
            likes = extras.getString("likes");
            comments = extras.getString("comments");
            shares = extras.getString("shares");
            creatorID = extras.getString("creatorID");

            // The request is asynchronous and Volley delivers its callbacks on the main thread
            // after onCreate returns, so rv, loader and the other views assigned below are set by
            // the time the reply is handled.
            getNewsComments();
        }

        news_date = findViewById(R.id.news_date);
        summary = findViewById(R.id.summary);
        content = findViewById(R.id.content);
        news_image = findViewById(R.id.news_image);
        number_likes = findViewById(R.id.number_likes);
        commentTitle = findViewById(R.id.commentTitle);
        ic_share_counter = findViewById(R.id.ic_share_counter);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        muted_logo = findViewById(R.id.muted_logo);
        loader = findViewById(R.id.loader);
        load_text = findViewById(R.id.load_text);
        muted_text = findViewById(R.id.muted_text);

        news_date.setText(date);
        summary.setText(title);
        content.setText(news_summary);
        number_likes.setText(likes);
        // The count comes from the extras and is not updated when the comment list loads.
        commentTitle.setText("Comments (" + comments + ")");
        ic_share_counter.setText(shares);

        yourDrawableArticle = getResources().getDrawable(R.drawable.ic_picture);
        // An empty imageURL hides the picture; otherwise the value is appended to the news-media
        // base path and cropped to fit, with the picture icon shown while loading.
        if (!imageURL.equals("") ){
            news_image.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load("https://app.example/backend/files/news_media/" + imageURL)
                    .fit().centerCrop()
                    .placeholder(yourDrawableArticle)
                    .into(news_image);
        }else {
            news_image.setVisibility(View.GONE);
        }

        View add_comment = findViewById(R.id.add_comment);
        PushDownAnim.setPushDownAnimTo(add_comment).setOnClickListener(view -> {
            // Every article field is handed to the comment dialog.
            CustomDialogAddComment cc = new CustomDialogAddComment(NewsDetail.this,
                    id, title, news_summary, date, imageURL, likes, comments, creatorID, shares);
            // The window animation has to be set on the window attributes before show for it to
            // apply to the dialog's entrance.
            cc.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            cc.show();
        });

        View like_news_article = findViewById(R.id.like_news_article);
        PushDownAnim.setPushDownAnimTo(like_news_article).setOnClickListener(view -> {
            // hidden until the like request completes
            findViewById(R.id.like_news_article).setVisibility(View.GONE);
            // uploadLike makes the button visible again in both its success and error callbacks.
            uploadLike();
        });

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is started without finishing this activity, so it stays on the back stack.
                Intent i = new Intent(NewsDetail.this, Home.class);
                startActivity(i);
            }
        });

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");

            // The FROM extra names this screen as the caller.
            Intent i = new Intent(NewsDetail.this, MyProfileActivity.class);
            i.putExtra("FROM", "NewsDetail");
            startActivity(i);
            Animatoo.animateFade(NewsDetail.this);
        });

        // A stored user_pic value is loaded as given; when it is empty, the picture path is built
        // from user_id with a .JPG suffix, and a missing user_id gives an empty id in that path.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }else {
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }

        View ic_share = findViewById(R.id.ic_share);
        PushDownAnim.setPushDownAnimTo(ic_share).setOnClickListener(view -> {
            // The share is counted as soon as the button is pressed, before the chooser opens, so
            // the counter updates even if the user dismisses the chooser.
            uploadShare();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // long summaries are left out of the shared text
            if (!imageURL.equals("")){
                // The cut-off is 120 characters: a 121-character summary sends only the title and
                // image link, while a 120-character one is sent in full.
                if (news_summary.length() > 120){
                    intent.putExtra(Intent.EXTRA_TEXT , title + " " + "https://app.example/backend/files/news_media/" +
                            imageURL);
                }else {
                    intent.putExtra(Intent.EXTRA_TEXT , title + " " + news_summary + " " +
                            "https://app.example/backend/files/news_media/" +
                            imageURL);
                }

            }else {
                if (news_summary.length() > 120){
                    intent.putExtra(Intent.EXTRA_TEXT , title);
                }else {
                    intent.putExtra(Intent.EXTRA_TEXT , title + " " + news_summary);
                }
            }

            intent.setType("text/plain");
            // A null chooser title lets the system use its default heading.
            startActivity(Intent.createChooser(intent,null));
        });

    }

    /**
     * Builds a new adapter over the static list on every successful load and attaches it to rv,
     * replacing any earlier adapter.
     */
    private void initializeData() {
        newsCommentAdapter = new NewsCommentAdapter(newsCommentList, this);
        rv.setAdapter(newsCommentAdapter);
    }

    @Override
    public void onNewsCommentClick(int pos, View v, List<NewsComment> newsComments) {
    }

    private void uploadLike() {
        // Posts news_id and user_id; the reply body is not parsed but shown directly as the new
        // like count.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_like,
                response -> {
                    findViewById(R.id.like_news_article).setVisibility(View.VISIBLE);
                    System.out.println("//////get_news_comment " + response);
                    likes = response;
                    number_likes.setText(likes);
                    FBCustomToast toast = new FBCustomToast(NewsDetail.this);
                    toast.setMsg("Liked!");
                    toast.setIcon(ContextCompat.getDrawable(NewsDetail.this,R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(NewsDetail.this,R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();
                }, error -> {
            FBCustomToast toast = new FBCustomToast(NewsDetail.this);
            toast.setMsg("Try again");
            toast.setIcon(ContextCompat.getDrawable(NewsDetail.this,R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(NewsDetail.this,R.drawable.home_roundedbutton));
            toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
            toast.show();
            findViewById(R.id.like_news_article).setVisibility(View.VISIBLE);
        })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("news_id", id);
                // When no user_id is stored, "0" is sent.
                parameters.put("user_id",Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));

                return parameters;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // The request waits 3000 ms and is not retried, so a POST whose reply timed out is not
        // sent to the server again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Same request shape as uploadLike, but the reply body becomes the share count and no toast is
     * shown on success.
     */
    private void uploadShare() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.upload_share,
                response -> {
                    findViewById(R.id.ic_share).setVisibility(View.VISIBLE);
                    System.out.println("//////get_news_comment " + response);
                    shares = response;
                    ic_share_counter.setText(shares);
                },
                error -> {
                    FBCustomToast toast = new FBCustomToast(NewsDetail.this);
                    toast.setMsg("Try again");
                    toast.setIcon(ContextCompat.getDrawable(NewsDetail.this,R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(NewsDetail.this,R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();
                    findViewById(R.id.ic_share).setVisibility(View.VISIBLE);
                })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("news_id", id);
                parameters.put("user_id",Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));

                return parameters;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // As with the like, a timed-out share post is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends only news_id. It expects a JSON object whose "news_article_reactions" array holds
     * objects with string fields id, user_id, timestamp, content and user_name. Malformed JSON, a
     * missing key and network errors stop the loader and show a "Try again" message.
     */
    private void getNewsComments() {

        // Clearing first keeps comments from a previous load from being listed twice.
        newsCommentList.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_news_comment,
                response -> {
                    System.out.println("//////get_news_comment " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // get our jSONArray out
                        JSONArray jsonArray = obj.getJSONArray("news_article_reactions");
                        //Iterating JSON array
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //Adding each element of JSON array into ArrayList
                                JSONObject cms = jsonArray.getJSONObject(i);

                                newsCommentList.add(new NewsComment(
                                        cms.getString("id"),
                                        cms.getString("user_id"),
                                        cms.getString("timestamp"),
                                        cms.getString("content"),
                                        cms.getString("user_name")
                                ));
                            }
                        }


                        // RECYCER VIEW
                        initializeData();


                        // A non-empty array hides the empty-state logo and text and shows the
                        // list; an empty array shows the logo and text instead.
                        if (jsonArray.length() > 0){
                            muted_logo.setVisibility(View.INVISIBLE);
                            muted_text.setVisibility(View.INVISIBLE);

                            loader.setVisibility(View.INVISIBLE);
                            load_text.setVisibility(View.INVISIBLE);
                            muted_text.setVisibility(View.INVISIBLE);

                            rv.setVisibility(View.VISIBLE);

                            loader.cancelAnimation();
                            // The animation is stopped before the loader's image is swapped for
                            // the static muted icon.
                            loader.setImageResource(R.drawable.ic_usalama_muted);
                        }else {
                            muted_logo.setVisibility(View.VISIBLE);

                            loader.setVisibility(View.INVISIBLE);
                            loader.cancelAnimation();
                            load_text.setVisibility(View.INVISIBLE);

                            muted_text.setVisibility(View.VISIBLE);

                            loader.setImageResource(R.drawable.ic_usalama_muted);

                            System.out.println("Nothing to see here ");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentsLoadFailed();
                    }

                }, error -> {
            showCommentsLoadFailed();
        })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("news_id", id);
                return parameters;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        // Unlike the like and share posts, this read is retried up to Constants.MAX_RETRIES times.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS,Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * One queue per activity instance is shared by all three requests, so onDestroy can cancel
     * them together.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NewsDetail.this);
        }
        return requestQueue;
    }

    /**
     * Stops and hides the loader and shows a retry toast, leaving the list and empty-state views
     * as they were.
     */
    private void showCommentsLoadFailed() {
        loader.setVisibility(View.INVISIBLE);
        loader.cancelAnimation();
        load_text.setVisibility(View.INVISIBLE);
        FBCustomToast toast = new FBCustomToast(NewsDetail.this);
        toast.setMsg("Try again");
        toast.setIcon(ContextCompat.getDrawable(NewsDetail.this,R.drawable.ic_info));
        toast.setBackgroundDrawable(ContextCompat.getDrawable(NewsDetail.this,R.drawable.home_roundedbutton));
        toast.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/century-gothic.ttf"));
        toast.show();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Cancelling every pending request keeps their callbacks from touching views after the
            // activity is gone; stop then halts the queue's worker threads.
            requestQueue.cancelAll((RequestQueue.RequestFilter) request -> true);
            requestQueue.stop();
        }
        // Each static is nulled only when it still belongs to this instance, so a newer NewsDetail
        // that has replaced it keeps its own references.
        if (newsCommentAdapter != null && newsCommentAdapter == rv.getAdapter()) {
            newsCommentAdapter = null;
        }
        if (loader == findViewById(R.id.loader)) {
            loader = null;
        }
        if (muted_logo == findViewById(R.id.muted_logo)) {
            muted_logo = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The new screen is started first, so it survives finishAffinity, which finishes this
        // activity and those below it in the task with the same affinity.
        Intent intent = new Intent(NewsDetail.this, TabbedNewsLogsHome.class);
        startActivity(intent);
        finish();
        finishAffinity();
    }
}
