/*
 * Shows the user's emergency contacts from the local database, keeps a "count/limit" counter, and
 * lets the user add, edit or delete contacts within that limit. onCreate chooses the theme from
 * shared preferences and asks for the contacts and SMS permissions. It then wires the buttons,
 * starts RetrieveTask to load the rows and calls getPackageDetails to refresh the limit from the
 * server. The view fields, the database handle, the adapter and its bean list are static, so the
 * static nested RetrieveTask and DeleteTask can update the screen. Each load uploads every stored
 * contact again, and DeleteTask removes a row and then reports the removal through updateDelete.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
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
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.EmergencyContactAdapter;
import com.ixledor.application.beans.EmergencyContactBean;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives delete and edit taps from EmergencyContactAdapter rows through OnEmergencyContactClick.
 * Any field marked static here is written again on each onCreate, so the latest instance of this
 * screen owns them.
 */
public class EmergencyContactActivity extends AppCompatActivity implements EmergencyContactAdapter.OnEmergencyContactClick {

    /**
     * Request code sent with READ_CONTACTS requests from onCreate and from the ALLOW actions of
     * the contact snackbars.
     */
    private static final int REQUEST_CODE_READ_CONTACTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 300;
    /**
     * Indefinite snackbar that the add button shows when READ_CONTACTS is not granted.
     */
    private Snackbar snackbar;
    RelativeLayout add_contact;
    /**
     * Placeholder that Picasso shows in profile_pic while the profile image loads.
     */
    private Drawable yourDrawable;
    /**
     * Static so that RetrieveTask, a static nested class, can start and stop the loading
     * animation.
     */
    static LottieAnimationView loader;
    static ImageView muted_logo;
    static RelativeLayout relative_empty;
    ImageView profile_pic,menu,notificationNews;
    ShadowLayout shadowbutton;
    /**
     * Static like the other shared views, because the tasks set its adapter and visibility without
     * an activity reference.
     */
    static RecyclerView rv;
    static TextView selectFive;
    /**
     * Holds text such as "3/5": the loaded contact count over the limit stored under
     * "my_emergency_contact_number".
     */
    static TextView selectCounter;
    /**
     * Used both with checkForSmsPermission and with SEND_SMS requests from the SMS snackbar.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    /**
     * Both snackbars are created only in onRequestPermissionsResult after a denial, so every use
     * first checks for null.
     */
    Snackbar snackbarContacts = null;
    Snackbar snackbarSMS = null;
    /**
     * Editor on "CredentialsPrefs" that getPackageDetails fills with the package fields and then
     * applies.
     */
    private SharedPreferences.Editor credentialsEditor;


    /**
     * Static so doInBackground of both tasks can query it. onCreate must set it before
     * RetrieveTask runs.
     */
    public static AppDatabase db;

    /**
     * Replaced with a new adapter on every reload. The add button and getPackageDetails read its
     * item count as the number of saved contacts.
     */
    static EmergencyContactAdapter emergencyContactAdapter;
    /**
     * Backing list shared by every adapter instance. RetrieveTask clears and refills it from the
     * database rows.
     */
    public static List<EmergencyContactBean> emergencyContactBeans;

    /**
     * The order of steps matters: preferences are read before setTheme, setTheme comes before
     * setContentView, and db is set before RetrieveTask starts.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static preferences handle is assigned before anything else, because the theme choice
        // and every later read use it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // setTheme has to run before setContentView so the layout inflates with the chosen dark or
        // light theme.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Requests SEND_SMS with request code 1 when it is not already granted. The answer arrives
        // in onRequestPermissionsResult.
        checkForSmsPermission();
        checkForSmsPermission();

        // The snackbar fields stay null until onRequestPermissionsResult creates them, so on a
        // first start these callbacks change nothing visible. Dexter runs one request at a time,
        // so READ_SMS is checked once this request completes.
        Dexter.withActivity(this)
                .withPermission(permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        if (snackbarContacts != null)
                            snackbarContacts.dismiss();
                        if (snackbarSMS != null)
                            snackbarSMS.show();
                        checkReadSmsPermission();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (snackbarContacts != null)
                            snackbarContacts.dismiss();
                        if (snackbarSMS != null)
                            snackbarSMS.show();
                        checkReadSmsPermission();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        if (snackbarContacts != null)
                            snackbarContacts.dismiss();
                        token.continuePermissionRequest();
                    }
                }).check();

        // Every findViewById call below depends on this layout being set.
        setContentView(R.layout.activity_emergency_contact);
        add_contact = findViewById(R.id.add_contact);
        relative_empty = findViewById(R.id.relative_empty);
        rv = findViewById(R.id.rv);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);

        // Status and navigation bar colours can only be set on API 21 and later. In dark mode the
        // shadow colour 0 (fully transparent ARGB) hides the button shadow.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
                shadowbutton.setShadowColor(0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
                shadowbutton.setShadowColor(ResourcesCompat.getColor(getResources(), R.color.other_shadow_color, null));
            }
        }
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        selectFive = findViewById(R.id.selectFive);
        selectCounter = findViewById(R.id.selectCounter);
        // The limit string defaults to "2". With nothing stored, the text reads "Select 2 of…" and
        // the counter reads "0/2" until a load or getPackageDetails rewrites them.
        selectFive.setText(String.format("Select %s of your friends who will be notified when you raise an alert.", Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));
        selectCounter.setText(String.format("0/%s", Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // The menu icon opens Home without finishing this screen.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(v -> {
                    Intent myProfileIntent = new Intent(EmergencyContactActivity.this, Home.class);
                    startActivity(myProfileIntent);
                });

        // Opens the profile screen and passes "FROM" so that screen knows which screen started it.
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent myProfileIntent = new Intent(EmergencyContactActivity.this, MyProfileActivity.class);
                    myProfileIntent.putExtra("FROM", "EmergencyContactActivity");
                    startActivity(myProfileIntent);
                    Animatoo.animateFade(EmergencyContactActivity.this);
                });
        // Opens the tabbed news screen with the same "FROM" marker and a slide-left transition.
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {
                    Intent myProfileIntent = new Intent(EmergencyContactActivity.this, TabbedNewsLogsHome.class);
                    myProfileIntent.putExtra("FROM", "EmergencyContactActivity");

                    startActivity(myProfileIntent);
                    Animatoo.animateSlideLeft(EmergencyContactActivity.this);
                });
        // A non-empty stored "user_pic" URL is used as is. Otherwise the image address is built
        // from the stored "user_id" plus a ".JPG" suffix.
        if (!Constants.credentialsSharedPreferences.getString("user_pic", "").equals("")) {
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
            System.out.println("Used this picture A");

        } else {
            Picasso.get().load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
            System.out.println("Used this picture Bhttps://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG");

        }
        loader = findViewById(R.id.loader);
        muted_logo = findViewById(R.id.muted_logo);
        // A fresh list on each onCreate. The adapter is not created here, because onResume creates
        // it before the user can tap anything.
        emergencyContactBeans = new ArrayList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        // Requests READ_CONTACTS through the platform API when it is still missing. The result is
        // handled in onRequestPermissionsResult under code 1.
        if (ContextCompat.checkSelfPermission(EmergencyContactActivity.this, permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(EmergencyContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);

        }

        // Set here so that the RetrieveTask started further down can query the database in
        // doInBackground.
        db = AppDatabase.getInstance(this);


        // Compares the adapter's item count with the stored limit, parsed as an int, so the stored
        // quantity has to be numeric. For example, with a limit of "2", one saved contact opens
        // Contacts and two saved contacts show the limit snackbar.
        PushDownAnim.setPushDownAnimTo(add_contact)
                .setOnClickListener(view -> {
                    // The adapter is non-null here because onResume always installs one before a
                    // click can reach this listener.
                    System.out.println("emergencyContactAdapter " + emergencyContactAdapter.getItemCount());


                    if (emergencyContactAdapter.getItemCount() < Integer.parseInt(Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2"))) {
                        // Contacts is opened in add mode only when READ_CONTACTS is granted.
                        // Otherwise the user is asked to allow it.
                        if (ContextCompat.checkSelfPermission(EmergencyContactActivity.this, permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED) {

                            Intent contactIntent = new Intent(EmergencyContactActivity.this, Contacts.class);
                            contactIntent.putExtra("is_edit", false);
                            startActivity(contactIntent);
                            Animatoo.animateFade(EmergencyContactActivity.this);

                        } else {

                            // The snackbar is anchored to the parent layout, so nothing is shown
                            // if that view is missing.
                            if (findViewById(R.id.parentEmergencyContact) != null) {

                                snackbar = Snackbar
                                        .make(findViewById(R.id.parentEmergencyContact), "Contact permission is needed to add emergency contacts", Snackbar.LENGTH_INDEFINITE)

                                        .setAction("ALLOW", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Request the permission

                                                if (ActivityCompat.shouldShowRequestPermissionRationale(EmergencyContactActivity.this, permission.READ_CONTACTS)) {
                                                    ActivityCompat.requestPermissions(EmergencyContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);
                                                }

                                            }
                                        });

                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(EmergencyContactActivity.this, R.color.black));
                                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                                snackbar.show();
                            }
                        }
                    } else {
                        // This local snackbar hides the field of the same name and is used only
                        // for the limit message.
                        Snackbar snackbar;
                        // A "Lite" package gets an upgrade message and an Upgrade action that
                        // opens Subscriptions. Other packages get "Only a maximum of N contacts
                        // allowed".
                        if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                            snackbar = Snackbar
                                    .make(findViewById(R.id.parentEmergencyContact), "Upgrade to premium to add more contacts", Snackbar.LENGTH_LONG);
                        } else {
                            snackbar = Snackbar
                                    .make(findViewById(R.id.parentEmergencyContact), "Only a maximum of " + Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2") + " contacts allowed", Snackbar.LENGTH_LONG);
                        }
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(EmergencyContactActivity.this, R.color.colorAccent));
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
                            snackbar.setAction("Upgrade", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(EmergencyContactActivity.this, Subscriptions.class));
                                    Animatoo.animateSlideLeft(EmergencyContactActivity.this);
                                }
                            });
                        }
                        snackbar.show();
                    }


                });


        // The load runs off the main thread. Its result rebuilds the list and uploads each stored
        // contact.
        new RetrieveTask(this).execute();

        // Refreshes the package fields and the contact limit, then rewrites both texts when the
        // response arrives.
        getPackageDetails();
    }

    /**
     * First dismisses any snackbar whose permission is now granted, whatever the request code.
     * Then, for a denied SEND_SMS or READ_CONTACTS request, it builds an indefinite snackbar with
     * an ALLOW action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the current grant state rather than grantResults, so a permission granted
        // elsewhere, such as in settings, also clears its snackbar.
        if (ContextCompat.checkSelfPermission(EmergencyContactActivity.this, permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            if (snackbarContacts != null)
                snackbarContacts.dismiss();
        }
        if (ContextCompat.checkSelfPermission(EmergencyContactActivity.this, permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {

            if (snackbarSMS != null)
                snackbarSMS.dismiss();
        }
        // The value 1 is shared by REQUEST_CODE_READ_CONTACTS and MY_PERMISSIONS_REQUEST_SEND_SMS,
        // which checkForSmsPermission also uses. The requested permission therefore decides
        // which of this branch and the READ_CONTACTS one below runs, and only the first entry of grantResults is checked.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS && permissions.length > 0 && permission.SEND_SMS.equals(permissions[0])) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (snackbarSMS != null)
                    snackbarSMS.dismiss();

            } else {
                // The snackbar is anchored to the parent layout and is skipped when that view is
                // not present.
                if (findViewById(R.id.parentEmergencyContact) != null) {

                    snackbarSMS = Snackbar
                            .make(findViewById(R.id.parentEmergencyContact), "SMS permission is needed to alert emergency contacts", Snackbar.LENGTH_INDEFINITE);

                    // A black background and the bundled font keep this snackbar looking the same
                    // as the others on this screen.
                    snackbarSMS.getView().setBackgroundColor(ContextCompat.getColor(EmergencyContactActivity.this, R.color.black));
                    TextView textView = (TextView) snackbarSMS.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    // ALLOW asks for SEND_SMS again while the system still allows a prompt.
                    // Otherwise it opens the app's settings page.
                    snackbarSMS.setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(EmergencyContactActivity.this, permission.SEND_SMS)) {
                                ActivityCompat.requestPermissions(EmergencyContactActivity.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }

                            // Checks SEND_SMS again after either branch and requests it if it is
                            // still not granted.
                            checkForSmsPermission();

                        }
                    });

                    snackbarSMS.show();
                }
            }
        }
        if (requestCode == REQUEST_CODE_READ_CONTACTS && permissions.length > 0 && permission.READ_CONTACTS.equals(permissions[0])) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (snackbarContacts != null)
                    snackbarContacts.dismiss();

            } else {
                if (findViewById(R.id.parentEmergencyContact) != null) {

                    // Kept in a field so a later grant, seen at the top of this method or in the
                    // Dexter callbacks, can dismiss it.
                    snackbarContacts = Snackbar
                            .make(findViewById(R.id.parentEmergencyContact), "Contact permission is needed to add emergency contacts", Snackbar.LENGTH_INDEFINITE);

                    snackbarContacts.getView().setBackgroundColor(ContextCompat.getColor(EmergencyContactActivity.this, R.color.black));
                    TextView textView = (TextView) snackbarContacts.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    // Same re-request or settings choice as the SMS snackbar, applied to
                    // READ_CONTACTS.
                    snackbarContacts.setAction("ALLOW", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission

                            if (ActivityCompat.shouldShowRequestPermissionRationale(EmergencyContactActivity.this, permission.READ_CONTACTS)) {
                                ActivityCompat.requestPermissions(EmergencyContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                            // Even from the contacts snackbar, SEND_SMS is checked and requested
                            // when missing.
                            checkForSmsPermission();
                        }
                    });

                    snackbarContacts.show();
                }
            }
        }
    }

    /**
     * Posts one contact's name and phone, together with the stored user_id, to the upload
     * endpoint. setResult calls it once for every row that RetrieveTask loads. An empty response
     * is ignored, and a JSON parse failure is only printed.
     */
    public void uploadEmergencyContact(String name, String phone) {
//        name, phone, user_id
        @SuppressLint("NotifyDataSetChanged") StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.upload_emergency_contact,
                response -> {

                    System.out.println("XXX " + response);
                    if (!response.isEmpty()) {
                        JSONArray sign_results;
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            sign_results = rootObj.getJSONArray("sign_results");
                            if (sign_results.length() > 0) {
                                for (int i = 0; i < sign_results.length(); i++) {
                                    JSONObject emergencyObject = sign_results.getJSONObject(i);
                                    String error = emergencyObject.getString("error");
                                    String msg = emergencyObject.getString("message");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                volleyError -> System.out.println("volleyError response " + volleyError.getMessage())) {
            @Override
            protected Map<String, String> getParams() {

                // Hashtable rejects null keys and values, so a null name or phone would throw
                // NullPointerException when Volley calls getParams. user_id falls back to "0".
                Map<String, String> params = new Hashtable<>();
                params.put("name", name);
                params.put("phone", phone);
                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));

                return params;
            }
        };

        // One request queue is shared by every call.
        RequestQueue postRequestQueue = Constants.getRequestQueue(this);

        // The timeout and retry count come from Constants, with Volley's default backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        postRequestQueue.add(postRequest);

    }

    /**
     * Requests SEND_SMS only when it is not granted. The result comes back under request code 1
     * and is matched by permission name.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Started from the READ_CONTACTS callbacks so the READ_SMS dialog follows the contacts one.
     * Each outcome only re-shows snackbarSMS if it exists, and the rationale path continues the
     * request so the system dialog still appears.
     */
    private void checkReadSmsPermission() {
        Dexter.withActivity(this)
                .withPermission(permission.READ_SMS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        if (snackbarSMS != null)
                            snackbarSMS.show();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (snackbarSMS != null)
                            snackbarSMS.show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        if (snackbarSMS != null)
                            snackbarSMS.show();
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Posts the stored user_id and reads the "package_bundle" array. Each entry overwrites
     * package_id, package_bundle_id, package_name and the bundle description, so the last entry's
     * values remain. The quantity is stored only from entries whose description matches. For
     * example, an entry "My Emergency Contacts" with quantity "5" sets the limit to "5", and the
     * counter becomes "n/5".
     */
    public void getPackageDetails() {
        String url = Constants.get_package_details;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    System.out.println("SSSS " + response);
                    if (!response.isEmpty()) {
                        JSONArray sign_results;
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            sign_results = rootObj.getJSONArray("package_bundle");
                            if (sign_results.length() > 0) {
                                for (int i = 0; i < sign_results.length(); i++) {
                                    JSONObject signatureObject = sign_results.getJSONObject(i);
                                    credentialsEditor.putString("package_id", signatureObject.getString("package_id"));
                                    credentialsEditor.putString("package_bundle_id", signatureObject.getString("package_bundle_id"));
                                    credentialsEditor.putString("package_name", signatureObject.getString("name"));
                                    // Each quantity goes to its own preference key, chosen by
                                    // matching the exact description text.
                                    if (signatureObject.getString("package_description").equals("My Emergency Contacts")) {
                                        credentialsEditor.putString("my_emergency_contact_number", signatureObject.getString("quantity"));
                                    }
                                    if (signatureObject.getString("package_description").equals("My Circles(number)")) {
                                        credentialsEditor.putString("my_circle_number", signatureObject.getString("quantity"));
                                    }
                                    credentialsEditor.putString("package_bundle_description", signatureObject.getString("package_bundle_description"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSON error, so values put before the failure are kept.
                        // apply updates the in-memory preferences at once, so the reads just below
                        // see the new limit.
                        credentialsEditor.apply();
                        selectFive.setText(String.format("Select %s of your friends who will be notified when you raise an alert.", Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));
                        // Rewrites the counter with the current adapter count over the new limit,
                        // for example "2/5".
                        selectCounter.setText(String.format("%d/%s", emergencyContactAdapter.getItemCount(), Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));

                    }
                },
                Throwable::printStackTrace) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();

                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));
                return params;
            }
        };

        Constants.getRequestQueue(this).add(postRequest);
    }


    /**
     * Starts a reload and at once installs a new adapter over the current list. The counter here
     * reflects the list before the task finishes, and onPostExecute replaces the adapter and
     * counter again.
     */
    public void initalizeData() {
        new RetrieveTask(this).execute();

        emergencyContactAdapter = new EmergencyContactAdapter(emergencyContactBeans, EmergencyContactActivity.this);
        rv.setAdapter(emergencyContactAdapter);
        selectCounter.setText(String.format("%d/%s", emergencyContactAdapter.getItemCount(), Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));

    }

    /**
     * Restarts this screen by finishing it and launching a new instance, which runs onCreate from
     * the beginning.
     */
    public void refreshActivity() {
        finish();
        startActivity(new Intent(EmergencyContactActivity.this, EmergencyContactActivity.class));
    }

    /**
     * Repeats the reload on every return to the screen, for example after Contacts saves a new
     * row, and refreshes the package limit each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new RetrieveTask(this).execute();

        emergencyContactAdapter = new EmergencyContactAdapter(emergencyContactBeans, EmergencyContactActivity.this);
        rv.setAdapter(emergencyContactAdapter);
        selectCounter.setText(String.format("%d/%s", emergencyContactAdapter.getItemCount(), Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));
        getPackageDetails();
    }


    /**
     * Dispatches on the id of the tapped view inside a row. Positions index into the list that the
     * adapter passed in.
     */
    @Override
    public void OnEmergencyContactClick(int pos, View actionThumbView, List<EmergencyContactBean> emergencyContactsBeans) {
        switch (actionThumbView.getId()) {
            case R.id.delete:
                String delete_id = emergencyContactsBeans.get(pos).id;
                String name = emergencyContactsBeans.get(pos).name;
                String phone = emergencyContactsBeans.get(pos).phone;

                // The dialog receives the row's id, name and phone so it can act on the chosen
                // contact.
                CustomDialogClassGeneric cdd = new CustomDialogClassGeneric("Confirmation", "DELETE", EmergencyContactActivity.this, delete_id, name, phone);

                Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
                cdd.show();

                // Dialog.show returns at once, so this reload runs while the confirmation dialog
                // is still open.
                initalizeData();
                break;
            case R.id.edit:
                System.out.println("clicked Edit" + pos);
                // Edit reuses Contacts with is_edit true and passes the row id under "delete_id".
                Intent contactIntent = new Intent(EmergencyContactActivity.this, Contacts.class);
                contactIntent.putExtra("is_edit", true);
                contactIntent.putExtra("delete_id", emergencyContactsBeans.get(pos).id);
                startActivity(contactIntent);
                Animatoo.animateFade(EmergencyContactActivity.this);
                break;
            default:
                break;
        }
    }


    /**
     * Called from DeleteTask after the local row is removed. It forwards both values to
     * updateDelete, whose third parameter is sent to the server as "phone".
     */
    private void setResultDelete(String delete_id, String usalama_id) {

        updateDelete(this, delete_id, usalama_id);

    }

    /**
     * Static so it can run with any Context. It posts the given phone and the stored user_id to
     * the update/delete endpoint, and only logs a non-empty response or an error message.
     */
    static void updateDelete(Context context, String delete_id, String phone) {

        @SuppressLint("NotifyDataSetChanged") StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.update_delete,
                response -> {
                    if (!response.isEmpty()) {
                        System.out.println("sql2 " + response);
                    }

                },
                volleyError -> System.out.println("volleyError response " + volleyError.getMessage())) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<>();
                params.put("phone", phone);

                params.put("user_id", Constants.credentialsSharedPreferences.getString("user_id", "0"));

                return params;
            }
        };

        RequestQueue postRequestQueue = Constants.getRequestQueue(context);

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.TIMEOUT_MS,
                Constants.MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        postRequestQueue.add(postRequest);
    }

    /**
     * Uploads each loaded contact one request at a time. A null or empty list sends nothing.
     */
    private void setResult(List<EmergencyContact> emergencyContacts) {
        if (emergencyContacts != null && emergencyContacts.size() > 0) {

            for (EmergencyContact eC : emergencyContacts) {
                uploadEmergencyContact(eC.name, eC.phone_number);
            }
        }
    }

    /**
     * Loads all emergency contact rows off the main thread. It then rebuilds the bean list, the
     * adapter, the counter and the empty or list state, while a looping animation plays in
     * between.
     */
    public static class RetrieveTask extends AsyncTask<Void, Void, List<EmergencyContact>> {

        /**
         * A weak reference, so a finished activity can be collected while the query runs.
         */
        private WeakReference<EmergencyContactActivity> activityReference;
        public Context context;

        public RetrieveTask(EmergencyContactActivity context) {
            this.context = context;
            activityReference = new WeakReference<>(context);
        }

        @SuppressLint("ResourceType")
        @Override
        protected void onPreExecute() {

            // Dark mode picks the white animation file. The animation loops forward and back until
            // onPostExecute cancels it.
            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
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
        protected List<EmergencyContact> doInBackground(Void... params) {
            // Returns null if the activity is already gone. onPostExecute then treats the result
            // like an empty list for the views.
            if (activityReference.get() != null)
                return db.emergencyContactDao().getAll();
            else
                return null;
        }

        @Override
        protected void onPostExecute(List<EmergencyContact> emergencyContacts) {
            // Uploads the loaded rows before the list is rebuilt.
            activityReference.get().setResult(emergencyContacts);
            if (emergencyContacts != null && emergencyContacts.size() > 0) {
                // The list is cleared before refilling so reloads do not duplicate entries. The
                // numeric uid becomes the bean id as a string, and DeleteTask later parses it back
                // with Integer.parseInt.
                emergencyContactBeans.clear();
                for (EmergencyContact eC : emergencyContacts) {
                    System.out.println("++++===++ " + eC.usalama_id + ":" + eC.name + "- " + eC.phone_number + "\n");
                    emergencyContactBeans.add(new EmergencyContactBean(String.valueOf(eC.uid), eC.name, eC.phone_number, eC.usalama_id));
                }

                // The new adapter wraps the same static list and uses the task's stored context.
                emergencyContactAdapter = new EmergencyContactAdapter(emergencyContactBeans, context);
                rv.setAdapter(emergencyContactAdapter);

                // For example, 3 rows with a stored limit of "5" give "3/5".
                selectCounter.setText(String.format("%d/%s", emergencyContactAdapter.getItemCount(), Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));
                muted_logo.setVisibility(View.VISIBLE);
                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                // After the animation stops, the loader shows the static muted drawable.
                loader.setImageResource(R.drawable.ic_usalama_muted);

                relative_empty.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);

            } else {
                // With no rows, the empty-state layout is shown, the list is hidden and the
                // counter resets to "0/limit".
                muted_logo.setVisibility(View.VISIBLE);
                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                loader.setImageResource(R.drawable.ic_usalama_muted);
                System.out.println("Nothing to see here ");
                emergencyContactBeans.clear();
                relative_empty.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                selectCounter.setText(String.format("0/%s", Constants.credentialsSharedPreferences.getString("my_emergency_contact_number", "2")));

            }
        }
    }

    /**
     * Deletes one row on a background thread, then refreshes the current adapter and sends the
     * deletion to the server through setResultDelete. delete_id must be the numeric uid string
     * that RetrieveTask stored in the bean.
     */
    public static class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<EmergencyContactActivity> activityReference;
        String delete_id;
        String usalama_id;

        // only retain a weak reference to the activity
        public DeleteTask(EmergencyContactActivity context, String delete_id, String usalama_id) {
            activityReference = new WeakReference<>(context);
            this.delete_id = delete_id;
            this.usalama_id = usalama_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            activityReference.get();
            // Loads the entity by its parsed uid and deletes it. A non-numeric id throws
            // NumberFormatException here.
            db.emergencyContactDao().delete(db.emergencyContactDao().loadById(Integer.parseInt(this.delete_id)));

            return true;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(Boolean result) {
            System.out.println("success");
            // Only notifies the adapter. The bean list itself is rebuilt by the next RetrieveTask
            // run.
            if (rv.getAdapter() != null) {
                rv.getAdapter().notifyDataSetChanged();
            }
            activityReference.get().setResultDelete(delete_id, usalama_id);
        }
    }

    /**
     * Finishes this task's activities of the same affinity and then opens Home with a slide-right
     * transition, so back never returns here.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();
        startActivity(new Intent(EmergencyContactActivity.this, Home.class));
        Animatoo.animateSlideRight(EmergencyContactActivity.this);
    }

    /**
     * Analytics instance obtained in onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
}
