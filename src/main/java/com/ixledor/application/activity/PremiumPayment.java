/*
 * Shows the three premium subscription bundles (monthly, quarterly, annual), loads their prices
 * from the server and sends the chosen bundle's amount and id to PesapalWebView for payment.
 * onCreate picks the theme from stored preferences, wires the buttons, registers for connectivity
 * changes and calls getPackagePrice, and onResume calls it again. The price response fills
 * per-bundle fields that the three buy buttons later read to compute the amount. The static
 * Constants.is_internet flag, written by onInternetConnectivityChanged, decides whether a tap pays
 * or shows an offline snackbar. Eleven info buttons open SubscriptionExplain, and the menu and
 * back actions lead to Subscriptions.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing InternetConnectivityListener lets the checker call onInternetConnectivityChanged on
 * this activity after it is registered in onCreate.
 */
public class PremiumPayment extends AppCompatActivity implements InternetConnectivityListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created on the first getPackagePrice call and reused by each later call, so onCreate and
     * onResume share one queue. onDestroy stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Spinning animations shown in place of each bundle's price. They are hidden when the response
     * has a non-empty "package_bundle" array, or when the request fails.
     */
    LottieAnimationView loader_msg_monthly,loader_msg_quartely,loader_msg_annually;
    RelativeLayout buttonMonthly,buttonQuarterly,buttonAnnually;
    /**
     * The monthly_id, quarterly_id and annually_id views hold each bundle's package_bundle_id as
     * text. A buy button sends that text as the "id" extra, so before a response arrives it sends
     * whatever text the layout gave them.
     */
    TextView monthly_id,quarterly_id,annually_id,textMonthly,pay_frequency_monthly,textQuarterly,pay_frequency_quarterly,pay_frequency_annually,textAnnually,discount_annually;
    /**
     * All of these start at 0 and keep that value until a getPackagePrice response sets them. A
     * bundle button tapped before then computes an amount of 0. Each bundle has its own cost per
     * month.
     */
    int monthly_id_int,quarterly_id_int,annually_id_int,cost_per_month=0,cost_per_month_quarterly=0,cost_per_month_annually=0,discount_monthly_int=0,discount_quarterly_int=0,discount_annually_int=0,duration_monthly=0,duration_quarterly=0,duration_annually=0;
    ShadowLayout shadowbutton;
    private SharedPreferences.Editor credentialsEditor;
    ImageView menu,notificationNews,profile_pic;
    private Drawable yourDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the app-wide static preferences handle that the rest of this class reads,
        // including getParams when the request body is built.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        // The theme has to be set before setContentView, because the views take their styled
        // attributes when the layout is inflated.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.DarkTheme);
        }else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_premium_payment);
        // The checker is initialised before getInstance is used. The listener added here is
        // removed in onDestroy.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        loader_msg_monthly = findViewById(R.id.loader_msg_monthly);
        loader_msg_quartely = findViewById(R.id.loader_msg_quartely);
        loader_msg_annually = findViewById(R.id.loader_msg_annually);
        monthly_id = findViewById(R.id.monthly_id);
        quarterly_id = findViewById(R.id.quarterly_id);
        annually_id = findViewById(R.id.annually_id);
        textMonthly = findViewById(R.id.textMonthly);
        pay_frequency_monthly = findViewById(R.id.pay_frequency_monthly);
        textQuarterly = findViewById(R.id.textQuarterly);
        pay_frequency_quarterly = findViewById(R.id.pay_frequency_quarterly);
        pay_frequency_annually = findViewById(R.id.pay_frequency_annually);
        textAnnually = findViewById(R.id.textAnnually);
        discount_annually = findViewById(R.id.discount_annually);

        // Dark mode recolours both the status bar and the navigation bar. Light mode below
        // recolours only the status bar and leaves the navigation bar at its default.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            // For 21 or above devices
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = this.getWindow();
                // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the bar
                // backgrounds, so the colours set below would not show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));

            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        menu=findViewById(R.id.menu);
        shadowbutton=findViewById(R.id.shadowbutton);
        notificationNews=findViewById(R.id.notificationNews);
        profile_pic=findViewById(R.id.profile_pic);

        buttonMonthly=findViewById(R.id.buttonMonthly);
        buttonQuarterly=findViewById(R.id.buttonQuarterly);
        buttonAnnually=findViewById(R.id.buttonAnnually);

        // The menu icon opens the Subscriptions screen without closing this one.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PremiumPayment.this, Subscriptions.class);
                        startActivity(intent);
                    }
                });

        // Each info button opens SubscriptionExplain with a "title" extra that repeats its own
        // view id name. The extra is the only thing that differs between the eleven handlers, so a
        // new feature row needs a new view id and a matching key.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_emergency_contacts))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_emergency_contacts");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_my_circles))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_my_circles");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_info_hub))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_info_hub");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_news_alert))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_news_alert");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_share_location))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_share_location");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_walk_with_me))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_walk_with_me");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_check_in))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_check_in");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_trip_companion))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_trip_companion");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_shortcuts))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_shortcuts");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_sms_costs))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_sms_costs");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.info_first_aid))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(PremiumPayment.this, SubscriptionExplain.class);
                        intent.putExtra("title", "info_first_aid");
                        startActivity(intent);
                        Animatoo.animateFade(PremiumPayment.this);
                    }
                });

        // Buy button for the monthly bundle. The quarterly and annual handlers below follow the
        // same steps with their own fields.
        PushDownAnim.setPushDownAnimTo(buttonMonthly)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reads the shared static flag, so the check reflects the latest
                        // connectivity event and is not tied to this activity's state.
                        if (!Constants.is_internet){
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar.setAction("Dismiss", view1 -> snackbar.dismiss());
                            snackbar.show();
                        }else {
                            // Turns a discount percentage into the percentage still payable, for
                            // example 15 becomes 85.
                            int discount_monthly_int_int = 100 - (discount_monthly_int);
                            // Integer division truncates the discounted monthly price before it is
                            // multiplied by the months. For example, cost 499, discount 10 and
                            // duration 3 gives 499*90=44910, 44910/100=449 (not 449.1), and
                            // 449*3=1347. Before prices load every factor is 0, so the amount is
                            // 0.
                            int amountMonthly = ((cost_per_month*discount_monthly_int_int)/100) * duration_monthly ;
                            System.out.println("amountMonthly "+amountMonthly);

                            Intent intent = new Intent(PremiumPayment.this, PesapalWebView.class);
                            // Sent as a whole-number string, because the amount is always an int.
                            intent.putExtra("amount", String.valueOf(amountMonthly));
                            // Sends the TextView's CharSequence rather than monthly_id_int. After
                            // a response it holds the package_bundle_id that the server returned.
                            intent.putExtra("id", monthly_id.getText());
                            startActivity(intent);
                            // The slide-up transition is applied after startActivity so that it
                            // affects this launch.
                            Animatoo.animateSlideUp(PremiumPayment.this);
                        }

                    }
                });

        PushDownAnim.setPushDownAnimTo(buttonQuarterly)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!Constants.is_internet){
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar.setAction("Dismiss", view1 -> snackbar.dismiss());
                            snackbar.show();
                        }else {
                            int discount_quarterly_int_int = 100 - (discount_quarterly_int);
                            // Same formula as the monthly bundle, but with this bundle's cost,
                            // discount and duration.
                            int amountQuarterly = ((cost_per_month_quarterly*discount_quarterly_int_int)/100) * duration_quarterly ;

                            Intent intent = new Intent(PremiumPayment.this, PesapalWebView.class);
                            // For example, cost 450, discount 10 and duration 3 gives
                            // 450*90/100=405 per month, and 405*3=1215 is sent as "1215".
                            intent.putExtra("amount", String.valueOf(amountQuarterly));
                            intent.putExtra("id", quarterly_id.getText());
                            startActivity(intent);
                            Animatoo.animateSlideUp(PremiumPayment.this);
                        }

                    }
                });

        PushDownAnim.setPushDownAnimTo(buttonAnnually)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!Constants.is_internet){
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            snackbar.setAction("Dismiss", view1 -> snackbar.dismiss());
                            snackbar.show();
                        }else {
                            int discount_annually_int_int = 100 - (discount_annually_int);
                            // For example, cost 400, discount 25 and duration 12 gives
                            // 400*75/100=300 per month, and 300*12=3600 is sent as "3600".
                            int amountAnnually = ((cost_per_month_annually*discount_annually_int_int)/100) * duration_annually ;

                            Intent intent = new Intent(PremiumPayment.this, PesapalWebView.class);
                            intent.putExtra("amount", String.valueOf(amountAnnually));
                            intent.putExtra("id", annually_id.getText());
                            startActivity(intent);
                            Animatoo.animateSlideUp(PremiumPayment.this);
                        }

                    }
                });
                
        // Opens MyProfileActivity and passes "FROM" so that the profile screen can tell it was
        // reached from here.
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent intent = new Intent(PremiumPayment.this, MyProfileActivity.class);
                    intent.putExtra("FROM", "PremiumPayment");
                    startActivity(intent);
                    Animatoo.animateFade(PremiumPayment.this);
                });

        // Opens the news and logs tabs and passes the same "FROM" marker as the profile button.
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {
                    Intent intent = new Intent(PremiumPayment.this, TabbedNewsLogsHome.class);
                    intent.putExtra("FROM", "PremiumPayment");
                    startActivity(intent);
                    Animatoo.animateSlideLeft(PremiumPayment.this);
                });
                
        // A non-empty stored "user_pic" URL is loaded as it is. Otherwise the URL is built from
        // the stored user_id with a ".JPG" suffix. fit() makes Picasso wait until profile_pic has
        // been measured and then scale the image to its size.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {

            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);

        } else {
            Picasso.get()
                    .load("https://premium-app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);

        }

        // Offline at start-up, the user gets both a short toast and a snackbar that stays up,
        // while the price request below is still sent.
        if (!Constants.is_internet){
            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("No internet connection detected");
            toast.setIcon(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.home_roundedbutton));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.setAction("Dismiss", view -> snackbar.dismiss());
            snackbar.show();
        }
        
        // onResume runs right after onCreate and calls this again, so a fresh start sends two
        // requests. Each response writes the same fields, and the later one wins.
        getPackagePrice();

    }

    /**
     * Posts user_id to Constants.get_package_price and fills the three bundle cards from the
     * "package_bundle" array. Volley delivers the response on the main thread, so the views can be
     * updated directly. All calls share one request queue.
     */
    public void getPackagePrice(){

        // A POST whose form body comes from getParams below. Both callbacks run on the main
        // thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.get_package_price,
                response -> {

                    System.out.println("SSSS "+response);

                    // An empty body leaves the loaders spinning and the price views hidden; a
                    // failed request stops the loaders and says so.
                    if (!response.isEmpty()){
                        try {

                            // Throws JSONException if the body is not a JSON object or has no
                            // "package_bundle" array. The catch below then leaves the loaders
                            // spinning and the prices hidden.
                            JSONObject obj = new JSONObject(response);
                            JSONArray jarray = obj.getJSONArray("package_bundle");
                            // An empty array leaves the screen in its loading state, the same as
                            // an empty body.
                            if (jarray.length()>0){
                                // All three cards are revealed together, even if the array lacks
                                // one of the bundles. A missing bundle keeps its layout text and
                                // zero prices, so its button computes 0.
                                textMonthly.setVisibility(View.VISIBLE);
                                pay_frequency_monthly.setVisibility(View.VISIBLE);
                                textQuarterly.setVisibility(View.VISIBLE);
                                pay_frequency_quarterly.setVisibility(View.VISIBLE);
                                pay_frequency_annually.setVisibility(View.VISIBLE);
                                textAnnually.setVisibility(View.VISIBLE);
                                discount_annually.setVisibility(View.VISIBLE);
                                loader_msg_monthly.setVisibility(View.GONE);
                                loader_msg_quartely.setVisibility(View.GONE);
                                loader_msg_annually.setVisibility(View.GONE);

                                // Matching on "description" is exact and case-sensitive. Entries
                                // with other descriptions are ignored, and if a description
                                // repeats, the later entry overwrites the earlier one.
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject transObject = jarray.getJSONObject(i);
                                    if (transObject.getString("description").equals("Monthly")){

                                        System.out.println("+++++++++++++ "+transObject.getString("description"));
                                        // Integer.parseInt throws NumberFormatException on a
                                        // non-numeric or decimal string. Only JSONException is
                                        // caught below, so such a value is not handled here.
                                        cost_per_month = Integer.parseInt(transObject.getString("cost_per_month"));
                                        // The "duration_monthly" field is read as the number of
                                        // months for every bundle, not only the monthly one.
                                        duration_monthly = Integer.parseInt(transObject.getString("duration_monthly"));
                                        discount_monthly_int = Integer.parseInt(transObject.getString("discount"));
                                        // The card shows the discounted price per month,
                                        // truncated. For example, cost 500 and discount 20 gives
                                        // 500*80/100=400, shown as "KES400 / Month".
                                        int discount_int = 100 - (discount_monthly_int);
                                        textMonthly.setText("KES"+(cost_per_month*discount_int)/100+" / Month");
                                        pay_frequency_monthly.setText("Paid "+transObject.getString("description"));
                                        monthly_id.setText(transObject.getString("package_bundle_id"));
                                        monthly_id_int = Integer.parseInt(transObject.getString("package_bundle_id"));

                                    }
                                    if (transObject.getString("description").equals("Quarterly")){

                                        cost_per_month_quarterly = Integer.parseInt(transObject.getString("cost_per_month"));
                                        duration_quarterly = Integer.parseInt(transObject.getString("duration_monthly"));
                                        discount_quarterly_int = Integer.parseInt(transObject.getString("discount"));
                                        int discount_int = 100 - (discount_quarterly_int);
                                        // For example, cost 333 and discount 10 gives
                                        // 333*90=29970, and 29970/100=299 (truncated), shown as
                                        // "KES299 / Month".
                                        textQuarterly.setText("KES"+(cost_per_month_quarterly*discount_int)/100+" / Month");
                                        pay_frequency_quarterly.setText("Paid "+transObject.getString("description"));
                                        quarterly_id.setText(transObject.getString("package_bundle_id"));
                                        quarterly_id_int = Integer.parseInt(transObject.getString("package_bundle_id"));

                                    }
                                    if (transObject.getString("description").equals("Annually")){

                                        cost_per_month_annually = Integer.parseInt(transObject.getString("cost_per_month"));
                                        duration_annually = Integer.parseInt(transObject.getString("duration_monthly"));
                                        discount_annually_int = Integer.parseInt(transObject.getString("discount"));
                                        int discount_int = 100 - (discount_annually_int);
                                        textAnnually.setText("KES"+(cost_per_month_annually*discount_int)/100+" / Month");
                                        pay_frequency_annually.setText("Paid "+transObject.getString("description"));
                                        // Only the annual card shows a savings label, for example
                                        // discount 20 shows "Save 20%".
                                        discount_annually.setText("Save "+discount_annually_int+"%");
                                        annually_id.setText(transObject.getString("package_bundle_id"));
                                        annually_id_int = Integer.parseInt(transObject.getString("package_bundle_id"));

                                    }

                                }

                            }

                        } catch (JSONException e) {
                            // A JSONException partway through the loop keeps the bundles already
                            // processed and leaves the rest at their earlier values, with the
                            // cards already made visible.
                            e.printStackTrace();
                        }
                    }


                }, error -> {
                    // A failed request stops the spinners but leaves the price views hidden, so
                    // the buttons keep using the last loaded values, or 0.
                    error.printStackTrace();
                    loader_msg_monthly.setVisibility(View.GONE);
                    loader_msg_quartely.setVisibility(View.GONE);
                    loader_msg_annually.setVisibility(View.GONE);
                    // Inside a lambda, this refers to the activity itself, so it can serve as the
                    // toast's context.
                    FBCustomToast toast = new FBCustomToast(this);
                    toast.setMsg("Could not load prices, please try again.");
                    toast.setIcon(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // Falls back to "0" when no user_id is stored, whereas the profile image URL above
                // falls back to an empty string.
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                return params;
            }
        };
        // The queue is created lazily so that repeated calls from onResume do not start a new set
        // of dispatcher threads each time.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(PremiumPayment.this);
        }
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the checker from calling back into a destroyed activity. It undoes
        // the registration made in onCreate.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (requestQueue != null) {
            // Stops the queue's dispatchers, so requests still queued are not processed after the
            // activity is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the foreground repeats the offline alerts and then refreshes the prices
        // below.
        if (!Constants.is_internet){
            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("No internet connection detected");
            toast.setIcon(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.home_roundedbutton));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.setAction("Dismiss", view -> snackbar.dismiss());
            snackbar.show();
        }

        getPackagePrice();
        



    }

    //FUNTION FOR RECEIVED EVENT FROM INTERNET CHECKER
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // Updates the shared static flag that the buy buttons, onCreate and onResume read.
        Constants.is_internet=isConnected;

        // Only a lost connection is announced. Regaining it shows nothing and does not reload the
        // prices, which happens on the next onResume.
        if (!isConnected){

            FBCustomToast toast = new FBCustomToast(this);
            toast.setMsg("No internet connection detected");
            toast.setIcon(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.ic_cancel_white));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(PremiumPayment.this, R.drawable.home_roundedbutton));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(PremiumPayment.this, R.color.black));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            snackbar.setAction("Dismiss", view -> snackbar.dismiss());
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {

        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity. Back therefore does not return to the previous screen but opens
        // Subscriptions in a fresh state.
        finishAffinity();
        finish();
        Intent intent = new Intent(PremiumPayment.this, Subscriptions.class);
        startActivity(intent);
        // The slide-right transition is applied to the Subscriptions launch that was just started.
        Animatoo.animateSlideRight(PremiumPayment.this);
    }
}
