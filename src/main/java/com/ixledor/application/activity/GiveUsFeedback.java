/*
 * Runs a feedback screen where the user picks a kind of feedback (product feedback or bug report),
 * picks an area from a spinner and types a comment, then posts all three to a server with Volley.
 * The two kind buttons write type_of_feedback, the spinner listener writes area_of_concern, and
 * getParams reads both along with the text box when the request body is built. Submitting is
 * allowed only when the shared Constants.is_internet flag is true, an area other than the first
 * entry is chosen and the text is not empty. onInternetConnectivityChanged keeps that flag up to
 * date. The screen also applies its theme from a stored dark-mode flag, loads the profile picture,
 * and makes two ranges of its help text open other screens.
 */
package com.ixledor.application.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GiveUsFeedback extends AppCompatActivity implements InternetConnectivityListener {
    ImageView menu, notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    RelativeLayout product_feedback, report_bug, submitFeedback;
    private Typeface myFont;
    private Spinner spinner1;
    String[] usage;
    /**
     * Holds the chosen area label. "0" marks the spinner's first entry, which the submit handler
     * rejects.
     */
    String area_of_concern;
    TextView title, tellUsMore;
    EditText editTextTellUsMore;
    /**
     * Set only by the two kind buttons, and sent as the type_of_feedback parameter.
     */
    String type_of_feedback;
    private Drawable yourDrawable;
    /**
     * Receives the paint of the last link span drawn in updateDrawState.
     */
    private TextPaint textpaint;
    TextView third;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Created on first use by uploadFeedback and reused after that. onDestroy stops it and sets it
     * back to null.
     */
    private RequestQueue requestQueue;

    @SuppressLint({"SetTextI18n", "InvalidAnalyticsName"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the preferences in a static field that other screens share. They are read here,
        // before setContentView, because the theme must be applied before the layout is inflated.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        boolean darkThemePref = Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false);

        if (darkThemePref) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_give_us_feedback);
        // init must run before getInstance. Registering this activity lets
        // onInternetConnectivityChanged update Constants.is_internet.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(GiveUsFeedback.this);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

            // Setting the status and navigation bar colours needs API 21 or later, hence the
            // version check. The light branch below leaves the navigation bar colour unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar color change from here
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar color change from here
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        // Starting value before any spinner selection. Only the spinner listener replaces it.
        area_of_concern = "Please Select";
        product_feedback = findViewById(R.id.product_feedback);
        report_bug = findViewById(R.id.report_bug);
        submitFeedback = findViewById(R.id.submitFeedback);
        title = findViewById(R.id.title);
        tellUsMore = findViewById(R.id.tellUsMore);
        editTextTellUsMore = findViewById(R.id.editTextTellUsMore);
        third = findViewById(R.id.third);

        String text1 = getResources().getString(R.string.feedback1);

        System.out.println("texttexttext " + text1);

        SpannableString ss = new SpannableString(text1);
        // Offsets 142–153 and 165–176 are character ranges in the feedback1 string. Span 1 opens
        // HelpCenter and span 2 opens ContactUs. If the string's text changes, these ranges can
        // shift, and setSpan throws if the string becomes shorter than 176 characters.
        ss.setSpan(new GiveUsFeedback.myClickableSpan(1), 142, 153, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new GiveUsFeedback.myClickableSpan(2), 165, 176, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        third.setText(ss);
        // Without LinkMovementMethod the spans are drawn, but taps never reach
        // myClickableSpan.onClick.
        third.setMovementMethod(LinkMovementMethod.getInstance());

        PushDownAnim.setPushDownAnimTo(product_feedback).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // Highlights this button and resets the other, so only one kind looks selected.
                // spinner1 is read when the click happens, which is after onCreate has assigned it
                // further down.
                product_feedback.setBackground(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.soft_roundedbutton));
                report_bug.setBackground(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.roundedbutton_give_feedback));
                editTextTellUsMore.setHint("Share your experience with us. What went well? What could have gone better?");
                title.setVisibility(View.VISIBLE);
                spinner1.setVisibility(View.VISIBLE);
                type_of_feedback = "product_feedback";
            }
        });


        PushDownAnim.setPushDownAnimTo(report_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report_bug.setBackground(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.soft_roundedbutton));
                product_feedback.setBackground(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.roundedbutton_give_feedback));
                editTextTellUsMore.setHint("What happened? Sharing steps to reproduce the problem you saw can be helpful");
                // Same as the product button, but it sends the bug-report kind and uses a hint
                // asking for steps to reproduce.
                type_of_feedback = "report_bug";
                title.setVisibility(View.VISIBLE);
                spinner1.setVisibility(View.VISIBLE);
            }
        });

        // Spinner Drop down elements
        spinner1 = findViewById(R.id.spinner1);
        // spinner entries
        usage = getResources().getStringArray(R.array.country_arrays);
        // custom font
        myFont = Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf");
        //arrayadapter adapter initialization
        MyArrayAdapter adapter = new MyArrayAdapter(GiveUsFeedback.this);
        //setting array adapter against spinner
        spinner1.setAdapter(adapter);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GiveUsFeedback.this, Settings.class);
                startActivity(intent);
            }
        });

        PushDownAnim.setPushDownAnimTo(submitFeedback).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InvalidAnalyticsEvent")
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then area, then text. Each failed check shows
                // its own toast, and nothing is sent.
                if (Constants.is_internet) {
                    System.out.println("/////area of concern " + area_of_concern);
                    // "0" means the spinner's first entry is still selected.
                    if (!area_of_concern.equals("0")) {
                        if (!editTextTellUsMore.getText().toString().equals("")) {
                            // Hiding the button blocks repeat taps while the request is in flight.
                            // Both Volley callbacks show it again and hide the loader.
                            submitFeedback.setVisibility(View.INVISIBLE);
                            findViewById(R.id.loader).setVisibility(View.VISIBLE);
                            uploadFeedback();

                        } else {

                            final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
                            toast.setMsg("Please provide a little more information");
                            toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                        }

                    } else {
                        final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
                        toast.setMsg("Select what you are using Shieldly for");
                        toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_cancel_white));
                        toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton));
                        toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        toast.show();
                    }
                } else {
                    final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
                    toast.setMsg("No internet connection detected");
                    toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }
            }
        });

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent i = new Intent(GiveUsFeedback.this, MyProfileActivity.class);
            i.putExtra("FROM", "GiveUsFeedback");
            startActivity(i);
            Animatoo.animateFade(GiveUsFeedback.this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent i = new Intent(GiveUsFeedback.this, TabbedNewsLogsHome.class);
            i.putExtra("FROM", "GiveUsFeedback");
            startActivity(i);
            Animatoo.animateSlideLeft(GiveUsFeedback.this);
        });
        // A stored picture address takes priority. Otherwise the image is fetched from a server
        // path built from user_id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop().placeholder(yourDrawable).into(profile_pic);
        } else {
            Picasso.get().load("https://shieldly.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }
        // Registered last, after the adapter has been set on spinner1.
        addListenerOnSpinnerItemSelection();
    }

    /**
     * Called only after the submit handler's checks pass. The result is reported by toast, and the
     * button is restored whether the request succeeds or fails.
     */
    public void uploadFeedback() {
        // Volley delivers both callbacks on the main thread, so they can change views directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.update_feedback, s -> {
            submitFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.loader).setVisibility(View.GONE);
            System.out.println("Response uploadFeedback" + s);
            final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
            toast.setMsg("Successfully sent feedback");
            toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton_green));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
            // The text is cleared only on success, so after a failure it is still there for a
            // retry.
            editTextTellUsMore.setText("");
        }, volleyError -> {
            // restore the submit button so the user can retry
            submitFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.loader).setVisibility(View.GONE);
            final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
            toast.setMsg("Failed! Please try again");
            toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton_black));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded body, so the fields are
                // read as they stand then, not when uploadFeedback was called.
                Map<String, String> params = new HashMap<>();
                // If no user_id is stored, "0" is sent.
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                params.put("type_of_feedback", type_of_feedback);
                params.put("area_of_concern", area_of_concern);
                params.put("comment", editTextTellUsMore.getText().toString());
                return params;
            }
        };
        // Reuses one queue across submissions instead of creating a new one each time.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The single attempt times out after 10 s. The post is not retried, so about 10 s can
        // pass before the error callback runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, Constants.BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the checker stops calling back into this activity. Stopping the queue
        // halts its dispatchers.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Writes the static flag that the submit handler reads.
        Constants.is_internet = isConnected;
        System.out.println("isConnected_HOME " + isConnected);
        if (!isConnected) {
            final FBCustomToast toast = new FBCustomToast(GiveUsFeedback.this);
            toast.setMsg("No internet connection detected");
            toast.setIcon(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.ic_info));
            toast.setBackgroundDrawable(ContextCompat.getDrawable(GiveUsFeedback.this, R.drawable.home_roundedbutton_black));
            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
            toast.show();
        }
    }

    public void addListenerOnSpinnerItemSelection() {
        // Looks up the same view that onCreate already stored in spinner1.
        spinner1 = findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }

    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressLint("SetTextI18n")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Position 0 sets the "0" marker. Positions 1–11 map to fixed labels sent as
            // area_of_concern, and any higher position keeps the previous value. For example,
            // choosing the fifth entry (pos 4) sends "My Circles".
            if (pos == 0) {
                area_of_concern = "0";
            }

            if (pos == 1) {
                area_of_concern = "Raising alert(distress)";
            } else if (pos == 2) {
                area_of_concern = "Subscriptions &amp; Payments";
            } else if (pos == 3) {
                area_of_concern = "My Emergency Contact";
            } else if (pos == 4) {
                area_of_concern = "My Circles";
            } else if (pos == 5) {
                area_of_concern = "Walk With Me";
            } else if (pos == 6) {
                area_of_concern = "Check In";
            } else if (pos == 7) {
                area_of_concern = "News &amp; Alerts";
            } else if (pos == 8) {
                area_of_concern = "Trip Companion";
            } else if (pos == 9) {
                area_of_concern = "Info Hub";
            } else if (pos == 10) {
                area_of_concern = "Smart First Aid";
            } else if (pos == 11) {
                area_of_concern = "Smart Shortcuts";
            }

            // Any selection, including position 0, shows the comment box and the submit button.
            tellUsMore.setVisibility(View.VISIBLE);
            editTextTellUsMore.setVisibility(View.VISIBLE);
            submitFeedback.setVisibility(View.VISIBLE);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    /**
     * View holder kept in each row's tag, so findViewById runs only once per inflated row.
     */
    static class ListContent {
        TextView name;
    }

    //inner class getting list and assigning
    private class MyArrayAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyArrayAdapter(GiveUsFeedback con) {
            mInflater = LayoutInflater.from(con);
        }

        @Override
        public int getCount() {
            // Rows come from usage, which onCreate fills before it creates this adapter.
            return usage.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself. getView reads the row text from usage.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // A null convertView means a new row must be inflated. Otherwise the recycled row's
            // holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_spinner_style, null);
                holder = new ListContent();
                holder.name = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // The font and text are set on every bind because recycled rows are rebound to other
            // positions.
            holder.name.setTypeface(myFont);
            holder.name.setText(usage[position]);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public class myClickableSpan extends ClickableSpan {
        int pos;

        public myClickableSpan(int position) {
            super();
            pos = position;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the paint in a field. The ARGB call overrides the link colour set just before
            // it, so both spans draw in that fixed colour with no underline.
            textpaint = ds;
            ds.setColor(ds.linkColor);
            textpaint.setARGB(255, 232, 41, 73);
            ds.setUnderlineText(false);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View widget) {
            // pos is the number passed in onCreate: 1 opens HelpCenter, 2 opens ContactUs, and any
            // other value does nothing.
            if (pos == 1) {
                Intent intent = new Intent(GiveUsFeedback.this, HelpCenter.class);
                startActivity(intent);
            } else if (pos == 2) {
                Intent intent = new Intent(GiveUsFeedback.this, ContactUs.class);
                startActivity(intent);
            }
        }
    }
}
