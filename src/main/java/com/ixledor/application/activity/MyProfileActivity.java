/*
 * Shows the signed-in user's profile from the "CredentialsPrefs" preferences, and lets the user
 * replace the profile picture, log out, or animate back to the screen that opened this one.
 * onCreate fills the views and loads the picture with Picasso. It uses a drawable and a background
 * colour taken from the first letter of the stored name as placeholder and backdrop. A new picture
 * arrives through onActivityResult from the image picker, the gallery request code or Google
 * sign-in; each path uploads it through the Volley queue held in rQueue, redraws both image views
 * and stores its URI under "user_pic". Constants.credentialsSharedPreferences and
 * Constants.is_internet carry state between this and other screens, and onDestroy stops the queue
 * and detaches the connectivity listener.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.ProfileDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with InternetAvailabilityChecker in onCreate, so onInternetConnectivityChanged
 * keeps Constants.is_internet current while this screen lives; onDestroy removes the listener
 * again.
 */
public class MyProfileActivity extends AppCompatActivity implements InternetConnectivityListener{
    /**
     * Editor over Constants.credentialsSharedPreferences, created in onCreate. Every preference
     * write in this class goes through it with apply(), which updates the in-memory values at once
     * and writes them to disk in the background.
     */
    private SharedPreferences.Editor credentialsEditor;
    ImageView profile_pic, menu, bgImage;
    ImageView bell;
    TextView email_text, phone_text, first_name, surname, dob_text, gender_text,editProfile;
    ShadowLayout shadowbutton;
    TextView myProfile;
    Button logout;
    ScrollView relativeUpperDetails;
    /**
     * Dialog that each picture-applying path dismisses when it is on screen; the null checks
     * around it let it stay unassigned.
     */
    private ProfileDialog cdd;
    /**
     * Last value chosen by getBackgroundColor or getFilterColor. Both overwrite it on every call
     * and also return it, so callers use the return value.
     */
    String backgroundColor;
    /**
     * Request code for the Google sign-in intent started by signIn; onActivityResult routes this
     * code to handleSignInResult before it looks at the result code.
     */
    public static final int RC_SIGN_IN = 1000;
    JSONObject jsonObject;
    /**
     * Request code for ImagePickerActivity, whose result carries a file path in the "image_path"
     * extra.
     */
    private static final int REQUEST_PICK_IMAGE = 1002;
    /**
     * Gender string from preferences, "0" when absent. Only the exact value "Male" selects the
     * male fallback avatar; any other value selects the other drawable.
     */
    String user_gender;

    /**
     * Volley queue that uploadImage or uploadImageOnline creates on first use, whichever runs
     * first. Both then share it, and onDestroy stops it.
     */
    RequestQueue rQueue;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    /**
     * Folder under the external storage root that saveImage writes into.
     */
    private static final String IMAGE_DIRECTORY = "/CustomImage";
    final String dir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES)+"/picFolder/";
    /**
     * Request code matched in onActivityResult for a picture chosen through the system gallery;
     * that result holds a content URI rather than a file path.
     */
    private final int GALLERY = 1;
    /**
     * Letter or gender avatar built in onCreate and used as the Picasso placeholder while the real
     * picture loads.
     */
    private Drawable yourDrawable;

    /**
     * Name of the screen that opened this one, taken from the "FROM" extra. onBackPressed maps it
     * to the screen to return to, and the empty default leads to Home.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        editProfile = findViewById(R.id.editProfile);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // PushDownAnim gives the view a press-shrink effect and forwards the click to this
        // listener; Animatoo then replaces the default transition with a fade.
        PushDownAnim.setPushDownAnimTo(editProfile)
                .setOnClickListener(view -> {
                    startActivity(new Intent(MyProfileActivity.this,EditProfileActivity.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                });
        // When the activity is opened with a plain intent there are no extras, and from keeps its
        // empty default.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            from = extras.getString("FROM");
        }
        bgImage = findViewById(R.id.bgImage);
        bell = findViewById(R.id.bell);
        PushDownAnim.setPushDownAnimTo(bell)
                .setOnClickListener(view -> {
                    Intent i  = new Intent(MyProfileActivity.this,TabbedNewsLogsHome.class);
                    // Tags the intent so the opened screen can tell it was reached from here.
                    i.putExtra("FROM","MyProfileActivity");
                    startActivity(i);
                    Animatoo.animateSlideLeft(MyProfileActivity.this);
                });
        // signIn and signOut both use this client later; requestEmail makes the account's email
        // available to updateUI.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build());

        // The checker is initialised with this context before getInstance is called. This activity
        // then subscribes, so its callback can keep Constants.is_internet current.
        InternetAvailabilityChecker.init(this);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);

        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // The "0" default means a missing key still yields a non-null string for the gender checks
        // below.
        user_gender = Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("gender", "0"));

        // Initial for the avatar and background colour: the lowercased first character of the
        // stored name, or "u" when no name is stored. For the stored name "Bob" it is "b".
        String initial = "u";

        if (!Constants.credentialsSharedPreferences.getString("name", "").equals("")) {
            initial = String.valueOf(Constants.credentialsSharedPreferences.getString("name", "").charAt(0)).toLowerCase();
        }


        // getLetterPic turns the initial into a resource URI for a drawable of that name. If that
        // URI cannot be opened, openInputStream throws an IOException, and the catch falls back to
        // a gender avatar.
        Uri imageUri = Uri.parse(getLetterPic(initial));
        try {
            // try-with-resources closes the stream even when building the drawable throws.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                yourDrawable = Drawable.createFromStream(in, imageUri.toString() );
            }
        }
        catch (IOException e) {

            if(user_gender.equals("Male")){
                yourDrawable = getResources().getDrawable(R.drawable.man_default);
            }else{
                yourDrawable = getResources().getDrawable(R.drawable.woman_other);
            }
        }


        shadowbutton = findViewById(R.id.shadowbutton);
        myProfile = findViewById(R.id.profile_text);
        profile_pic = findViewById(R.id.profile_pic);
        logout = findViewById(R.id.logout);
        email_text = findViewById(R.id.email);
        phone_text = findViewById(R.id.phone);
        dob_text = findViewById(R.id.dob);
        gender_text = findViewById(R.id.gender);
        first_name = findViewById(R.id.first_name);
        surname = findViewById(R.id.surname);
        relativeUpperDetails = findViewById(R.id.relativeUpperDetails);

        menu = findViewById(R.id.menu);


        // Logging out sets logged_in to "false", signs out of Google and opens LogIn.
        // finishAffinity also finishes the activities below this one in the task, so back from
        // LogIn does not return to them.
        PushDownAnim.setPushDownAnimTo( logout )
                .setOnClickListener(view -> {

                    credentialsEditor.putString("logged_in", "false");
                    credentialsEditor.apply();

                    signOut();

                    startActivity(new Intent(MyProfileActivity.this, LogIn.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finish();
                    finishAffinity();

                });

        PushDownAnim.setPushDownAnimTo( profile_pic )
                .setOnClickListener(view -> {

                    // Constants.is_internet is the flag that onInternetConnectivityChanged keeps
                    // current. When the camera permission is missing it is requested, and no
                    // picker is started on that tap; the picker opens only when the permission was
                    // already granted.
                    if (Constants.is_internet) {

                        if (isPermissionGranted()) {
                            pickImage();
                        }
                        else {
                            ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                        }

                    }
                    else{
                        // LENGTH_INDEFINITE keeps the bar up until its Dismiss action is pressed.
                        // The bar's text font is loaded from the app's assets.
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.sliding_layout), "No internet connection detected", Snackbar.LENGTH_INDEFINITE);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyProfileActivity.this, R.color.black));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/century-gothic.ttf"));
                        snackbar.setAction("Dismiss", view1 -> snackbar.dismiss());
                        snackbar.show();
                    }

                    // Storage permissions are requested through Dexter on every tap, whichever
                    // branch ran above.
                    requestMultiplePermissions();

                });

        // *************************************************************************************
        // Name and details
        // *************************************************************************************

        String[] f_s = Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("name", "0")).split(" ");
        // The stored full name is split on single spaces. "Ann Lee Smith" shows "Ann" and "Lee"
        // and drops the rest, while a one-word name hides the surname view. With no stored name
        // the default "0" becomes the first name.
        if (f_s.length >= 2) {
            first_name.setText(f_s[0]);
            surname.setText(f_s[1]);
        }
        else{
            first_name.setText(f_s[0]);
            surname.setVisibility(View.GONE);
        }

        // The date of birth is stored as Unix seconds in a string; parseInt throws
        // NumberFormatException for anything that is not a decimal int.
        String unixSeconds = Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("dob", "0"));
        int unixSecondsNew = Integer.parseInt(unixSeconds);
        // Because 1000L is a long, the product is computed as a long and large second counts don't
        // wrap: 1000000000 seconds becomes 1000000000000 ms, far past the int limit.
        Date date = new Date(unixSecondsNew * 1000L); // *1000 is to convert seconds to milliseconds
        // The date is formatted in the device's default time zone with English month names. The
        // "0" default gives the epoch, shown as "01 January, 1970" in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.US); // the format of your date
        gender_text.setText(user_gender);
        email_text.setText(Constants.credentialsSharedPreferences.getString("email", "0"));
        phone_text.setText(Constants.credentialsSharedPreferences.getString("phone", "0"));
        dob_text.setText(sdf.format(date));


        // *************************************************************************************
        // Profile image
        // *************************************************************************************

        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            // A stored user_pic wins; the picker, gallery and Google paths set it. Each into()
            // call takes its own request, so the same URI is loaded once per view, and fit() waits
            // until that view is measured before centerCrop fills it.
            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);

            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(bgImage);
        }
        else{
            // With no stored picture, both views request the server image whose name is the stored
            // user_id plus ".JPG", showing the letter placeholder while it loads.
            Picasso.get()
                    .load("https://profiles.example/android/client/userProfileImages/" +Constants.credentialsSharedPreferences.getString("user_id", "")+ ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);

            Picasso.get()
                    .load("https://profiles.example/android/client/userProfileImages/" +Constants.credentialsSharedPreferences.getString("user_id", "")+ ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(bgImage);
        }


        // The colour follows the initial: "b" gives "#27ae60", and an initial with no mapping
        // gives white. It is set whichever picture loads.
        bgImage.setBackgroundColor(Color.parseColor(getBackgroundColor(initial)));


        // *************************************************************************************
        // Animations for name menu button
        // *************************************************************************************


        menu.setOnClickListener(view -> {
            // Moves the shadow button 83 dp up and 159 dp right from its on-screen position and
            // scales it back to 1 over 1000 ms, then opens Home. Dp become pixels through display
            // density: at density 2.0 that is 166 px up and 318 px right.
            int[] location = new int[]{0, 0};
            shadowbutton.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int screenwidth = displaymetrics.widthPixels;
            float dpiOfScreenWidth = displaymetrics.density;
            int screenHeight = displaymetrics.heightPixels;
            float dpiOfScreenHeight = displaymetrics.density;

            float valueInPixels = (float) (83) * dpiOfScreenHeight;
            float valueInPixelesX = (float) (159) * dpiOfScreenWidth;



            ObjectAnimator YMove = ObjectAnimator.ofFloat(shadowbutton, "y", y-valueInPixels);
            YMove .setDuration(1000);
            ObjectAnimator XMove = ObjectAnimator.ofFloat(shadowbutton, "x", x+valueInPixelesX);
            XMove .setDuration(1000);


            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(shadowbutton, "scaleX", 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(shadowbutton, "scaleY", 1f);
            scaleDownX.setDuration(1000);
            scaleDownY.setDuration(1000);

            AnimatorSet scaleDown = new AnimatorSet();
            // play().with() chains make all four animators run together rather than in sequence.
            scaleDown.play(YMove)
                    .with(XMove)
                    .with(scaleDownX)
                    .with(scaleDownY);
            scaleDown.start();

            // The listener is added right after start(), and the set runs for 1000 ms on this
            // thread, so the listener is in place before onAnimationEnd fires.
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Home.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                }
            });
        });


    }

    /**
     * Runtime permissions exist only from API 23 (M); older versions grant CAMERA at install time,
     * so the method returns true there.
     */
    public boolean isPermissionGranted() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Opens ImagePickerActivity for a result; onActivityResult handles REQUEST_PICK_IMAGE by
     * decoding the file named in the returned "image_path" extra.
     */
    public void pickImage() {
        Intent ig = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(ig, REQUEST_PICK_IMAGE);
    }

    /**
     * Maps "t" and "e", in any case, to colours in "#AARRGGBB" form with alpha 0x99, so they are
     * partly see-through. Every other string maps to opaque white. The result is also stored in
     * backgroundColor.
     */
    private String getFilterColor(String s){
        System.out.println("COOOOOOOlor "+s);
        backgroundColor = "#ffffff";



        if(s.toLowerCase().equals("t")){
            backgroundColor = "#99130f40";
        }



        if(s.toLowerCase().equals("e")){
            backgroundColor = "#99ee5a24";
        }


        return backgroundColor;
    }

    /**
     * Maps one letter, in either case, to a fixed "#RRGGBB" colour. Each check compares against a
     * different letter, so at most one matches, and anything else (a digit, ".", a longer string)
     * keeps "#ffffff". Example: "B" lowercases to "b" and returns "#27ae60", which
     * Color.parseColor in onCreate accepts.
     */
    private String getBackgroundColor(String s){
        System.out.println("COOOOOOOlor "+s);
        backgroundColor = "#ffffff";


        if(s.toLowerCase().equals("a")){
            backgroundColor = "#16a084";
        }


        if(s.toLowerCase().equals("b")){
            backgroundColor = "#27ae60";
        }


        if(s.toLowerCase().equals("c")){
            backgroundColor = "#2980b9";
        }

        if(s.toLowerCase().equals("d")){
            backgroundColor = "#8e44ad";
        }


        if(s.toLowerCase().equals("e")){
            backgroundColor = "#ee5a24";
        }

        if(s.toLowerCase().equals("f")){
            backgroundColor = "#f39d12";
        }

        if(s.toLowerCase().equals("g")){
            backgroundColor = "#d35400";
        }

        if(s.toLowerCase().equals("h")){
            backgroundColor = "#c0392b";
        }

        if(s.toLowerCase().equals("i")){
            backgroundColor = "#7f8c8d";
        }

        if(s.toLowerCase().equals("j")){
            backgroundColor = "#00b894";
        }

        if(s.toLowerCase().equals("k")){
            backgroundColor = "#00cec9";
        }


        if(s.toLowerCase().equals("l")){
            backgroundColor = "#0984e3";
        }

        if(s.toLowerCase().equals("m")){
            backgroundColor = "#6c5ce7";
        }

        if(s.toLowerCase().equals("n")){
            backgroundColor = "#fdcb6e";
        }

        if(s.toLowerCase().equals("o")){
            backgroundColor = "#e17055";
        }

        if(s.toLowerCase().equals("p")){
            backgroundColor = "#d63030";
        }


        if(s.toLowerCase().equals("q")){
            backgroundColor = "#e84393";
        }

        if(s.toLowerCase().equals("r")){
            backgroundColor = "#2d3436";
        }

        if(s.toLowerCase().equals("s")){
            backgroundColor = "#f2d124";
        }

        if(s.toLowerCase().equals("t")){
            backgroundColor = "#130f40";
        }

        if(s.toLowerCase().equals("u")){
            backgroundColor = "#6ab04c";
        }

        if(s.toLowerCase().equals("v")){
            backgroundColor = "#22a7b3";
        }

        if(s.toLowerCase().equals("w")){
            backgroundColor = "#eb4d4b";
        }

        if(s.toLowerCase().equals("x")){
            backgroundColor = "#907ae6";
        }


        if(s.toLowerCase().equals("y")){
            backgroundColor = "#40749e";
        }


        if(s.toLowerCase().equals("z")){
            backgroundColor = "#576574";
        }


        return backgroundColor;
    }

    /**
     * Builds an android.resource URI into this package's drawable folder. A letter is used as the
     * drawable name itself, while "." and the digits 0 to 9 map to spelled-out names, so "7" gives
     * the drawable named seven. The checks are case-sensitive, so callers lowercase first. Whether
     * the drawable exists is only found out when the URI is opened.
     */
    private String getLetterPic(String s){

        String drawable = "android.resource://com.ixledor.application/drawable/"+s;


        //Special Characters

        if(s.equals(".")){
            drawable =  "android.resource://com.ixledor.application/drawable/dot";
        }

        // Numbers
        if(s.equals("0")){
            drawable =  "android.resource://com.ixledor.application/drawable/zero";
        }


        if(s.equals("1")){
            drawable =  "android.resource://com.ixledor.application/drawable/one";
        }



        if(s.equals("2")){
            drawable =  "android.resource://com.ixledor.application/drawable/two";
        }


        if(s.equals("3")){
            drawable =  "android.resource://com.ixledor.application/drawable/three";
        }



        if(s.equals("4")){
            drawable =  "android.resource://com.ixledor.application/drawable/four";
        }



        if(s.equals("5")){
            drawable =  "android.resource://com.ixledor.application/drawable/five";
        }


        if(s.equals("6")){
            drawable =  "android.resource://com.ixledor.application/drawable/six";
        }

        if(s.equals("7")){
            drawable =  "android.resource://com.ixledor.application/drawable/seven";
        }



        if(s.equals("8")){
            drawable =  "android.resource://com.ixledor.application/drawable/eight";
        }



        if(s.equals("9")){
            drawable =  "android.resource://com.ixledor.application/drawable/nine";
        }



        return drawable;
    }



    /**
     * Decodes the file in two passes. The first pass, with inJustDecodeBounds, reads only outWidth
     * and outHeight without allocating pixels. calculateInSampleSize turns those into a
     * power-of-two step aimed at 512 by 512, and the second pass decodes the reduced image.
     * Returns null when the file cannot be opened, and decodeStream also gives null for data it
     * cannot decode.
     */
    private Bitmap getImageFromStorage(String path) {

        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            try {
                // The stream is closed after decoding; if close fails, the error is logged and the
                // decoded bitmap is still returned.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Doubles the sample size while both halves of the image, divided by it, stay above the
     * requested size, so the decoded image is not reduced below the request on either side.
     * Example: 4000 by 3000 against 512 gives halves 2000 and 1500. At size 2 these are 1000 and
     * 750, both above 512, so it becomes 4. At 4 they are 500 and 375, which fails, so 4 is
     * returned and the decode is about 1000 by 750. An image no larger than 512 on a side keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // CONVERT BITMAP TO URI

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Inserts the bitmap into the MediaStore image collection under the title "Title" and
        // returns the resulting content URI, or null when insertImage returns null. Each call adds
        // a new entry.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }


    /**
     * Three request codes are checked in sequence, not as alternatives. RC_SIGN_IN is handled
     * whatever the result code, then an OK result for REQUEST_PICK_IMAGE, and last, unless the
     * result was cancelled, GALLERY. The codes 1000, 1002 and 1 differ, so at most one branch does
     * work on a given call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==RC_SIGN_IN){
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // Any non-OK result, sign-in and gallery ones included, prints the failure line here
        // before the later checks run.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_PICK_IMAGE) {
                // The picker's file is decoded at reduced size. The requireNonNull on the next
                // line throws if decoding gave null, so from there on the bitmap is non-null.
                Bitmap bitmap = getImageFromStorage(data.getStringExtra("image_path"));
                //**** UPLOAD IMAGE ON SERVER
                uploadImage(Objects.requireNonNull(bitmap));

                // Storing the picture in MediaStore gives a URI that Picasso and the user_pic
                // preference can use; user_pic is written below only when this URI is non-null.
                Uri uri = getImageUri(this, bitmap);
                String storedName = Constants.credentialsSharedPreferences.getString("name", "");
                // Rebuilds the letter placeholder from the current stored name, using "u" for an
                // empty name, in the same way as onCreate. This local yourDrawable shadows the
                // field.
                Uri imageUri = Uri.parse(getLetterPic(storedName.isEmpty() ? "u" : String.valueOf(storedName.charAt(0)).toLowerCase()));
                Drawable yourDrawable = null;
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    yourDrawable = Drawable.createFromStream(in, imageUri.toString() );
                }
                catch (IOException e) {

                    if(user_gender.equals("Male")){
                        yourDrawable = getResources().getDrawable(R.drawable.man_default);
                    }
                    else {
                        yourDrawable = getResources().getDrawable(R.drawable.woman_other);
                    }
                }


                // Both views show the new picture from its MediaStore URI, each request cropped to
                // its own view.
                Picasso.get()
                        .load(uri)
                        .placeholder( yourDrawable)
                        .fit()
                        .centerCrop()
                        .into(profile_pic);



                Picasso.get()
                        .load(uri)
                        .placeholder(yourDrawable)
                        .fit()
                        .centerCrop()
                        .into(bgImage);

                if (cdd != null) {
                    if(cdd.isShowing()) {
                        cdd.dismiss();
                    }
                }

                // Saving the URI string makes onCreate load this picture next time instead of the
                // server copy.
                if(bitmap != null && uri != null) {
                    credentialsEditor.putString("user_pic", String.valueOf(uri));
                    credentialsEditor.apply();
                }


            }
        } else {
            System.out.println("Failed to load image");
        }

        // Cancelled results stop here, so the GALLERY branch only ever sees other result codes.
        if (resultCode == RESULT_CANCELED) {
            return;
        }


        // The gallery result holds a content URI. Its file path is read from the MediaStore DATA
        // column and decoded at full size, unlike the reduced decode on the picker path.
        if (requestCode == GALLERY) {

            if (data != null) {

                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                //Get the column index of MediaStore.Images.Media.DATA
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //Gets the String value in the column
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bm = BitmapFactory.decodeFile(imgDecodableString);

                // The EXIF orientation comes from the file itself. If reading it throws, the
                // reader stays null and the image is treated as ORIENTATION_NORMAL.
                ExifInterface ei = null;
                try {
                    File file = new File(imgDecodableString);
                    ei = new ExifInterface(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }


                int orientation = ei != null ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;

                //Rotate the bitmap
                switch(orientation) {

                    // Only the three pure rotations are corrected; mirrored and other orientation
                    // values fall through to default and leave the bitmap as decoded. Example: a
                    // photo stored as 400 by 300 with ROTATE_90 comes out 300 by 400.
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bm = rotateBitmap(bm, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bm = rotateBitmap(bm, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bm = rotateBitmap(bm, 270);
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:

                    default:
                        break;
                }

                // The corrected bitmap is uploaded before the views change; requireNonNull throws
                // if the file could not be decoded.
                uploadImage(Objects.requireNonNull(bm));

                try {
                    String storedName = Constants.credentialsSharedPreferences.getString("name", "");
                    Uri imageUri = Uri.parse(getLetterPic(storedName.isEmpty() ? "u" : String.valueOf(storedName.charAt(0)).toLowerCase()));
                    Drawable yourDrawable = null;
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        yourDrawable = Drawable.createFromStream(in, imageUri.toString() );
                    }
                    catch (IOException e) {

                        if(user_gender.equals("Male")){
                            yourDrawable = getResources().getDrawable(R.drawable.man_default);
                        }
                        else {
                            yourDrawable = getResources().getDrawable(R.drawable.woman_other);
                        }
                    }

                    // getBitmap reads the selected image through the content resolver. If the URI
                    // cannot be read it throws IOException, which leads to the "Failed!" toast.
                    // Its non-null result is what lets user_pic be saved.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    // The views load the selected content URI directly, not the rotated bitmap
                    // that was uploaded.
                    Picasso.get()
                            .load(selectedImage)
                            .placeholder( yourDrawable)
                            .fit()
                            .centerCrop()
                            .into(profile_pic);

                    Picasso.get()
                            .load(selectedImage)
                            .placeholder( yourDrawable)
                            .fit()
                            .centerCrop()
                            .into(bgImage);

                    System.out.println("we have it "+selectedImage );

                    if (cdd != null) {
                        if(cdd.isShowing()) {
                            cdd.dismiss();
                        }
                    }
                    if (bmp != null) {
                        // The gallery content URI, not the file path, is stored as user_pic.
                        credentialsEditor.putString("user_pic", String.valueOf(selectedImage));
                        credentialsEditor.apply();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MyProfileActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }




            }
        }
    }

    /**
     * Draws bmp1 unchanged as the base and bmp2 on top, with bmp2's top-left corner at (24, 26)
     * pixels. The result has bmp1's size and config, so any part of bmp2 past its edges is cut
     * off. With the 72 by 72 marker picture, bmp2 covers x 24 to 96 and y 26 to 98.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);


        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 24, 26, null);

        return bmOverlay;
    }



    /**
     * Rotates clockwise by angle degrees. createBitmap moves the rotated bounds back to start at
     * (0, 0), swaps width and height for 90 and 270, and filters the pixels because its last
     * argument is true.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


//          ****************************** SAVING IMAGE LOCALLY ******************************

    public String saveImage(Bitmap myBitmap) {
        // Compresses to JPEG at quality 90 in memory. It then writes those bytes to a new file in
        // IMAGE_DIRECTORY on external storage, asks the media scanner to index the file, and
        // returns its absolute path, or "" if any file step throws IOException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.

        if (!wallpaperDirectory.exists()) {
            // mkdirs also creates any missing parent folders; its result is logged.
            Log.d("dirrrrrr", "" + wallpaperDirectory.mkdirs());
            wallpaperDirectory.mkdirs();
        }

        try {
            // The file is named after the current time in milliseconds, so saves don't collide
            // unless two happen in the same millisecond. In that case createNewFile returns false
            // and the stream overwrites the existing file.
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection
                    .scanFile(this,
                            new String[] { f.getPath() },
                            new String[] { "image/jpeg" }, null);
            fo.close();
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }



    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which inserts
     * line breaks. It POSTs this as JSON with a millisecond timestamp as "name" and the stored
     * user_id ("0" if absent). The jsonObject field is replaced on every call, and if a put
     * throws, the request still goes out with the fields set so far.
     */
    private void uploadImage(final Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        try {

            jsonObject = new JSONObject();
            String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
            jsonObject.put("name", timeStamp );
            jsonObject.put("image", encodedImage );
            jsonObject.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));

        } catch (JSONException e) {
            Log.e("JSONObject Here", e.toString());
        }

        // Volley delivers both callbacks on the main thread; errors are only logged.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.upload_gallery_image, jsonObject,
                response -> {
                    System.out.println("aaaaaaa " + response.toString());
                    // The lambda reads the rQueue field when the response arrives, so it clears
                    // the cache of the shared queue.
                    rQueue.getCache().clear();
                },
                error -> Log.e("aaaaaaa", error.toString()));

        // The queue is created on first use and then reused, shared with uploadImageOnline.
        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(this);
        }
        // Timeout and retry count come from Constants; Volley's default backoff multiplier makes
        // the timeout grow on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);
    }



    @Override
    public void onStart() {

        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // updateUI reads the last signed-in account itself, so every start refreshes profile_pic
        // and posts the photo URL again whenever a signed-in account yields a photo.
        updateUI(account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the checker from calling into this activity after it is
        // destroyed; stopping the queue halts its dispatcher threads.
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        if (rQueue != null) {
            rQueue.stop();
        }
    }

    /**
     * Opens Google's sign-in screen; its result comes back through onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks for write and read external storage in one Dexter request; the combined outcome reaches
     * onPermissionsChecked. onSameThread makes Dexter run these callbacks on the calling thread,
     * the main thread here.
     */
    private void requestMultiplePermissions() {

        Dexter.withActivity(MyProfileActivity.this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {

                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Continuing the token asks the system again straight away instead of
                        // showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Dexter reports its own request failures here, separate from the user
                        // denying a permission.
                        Toast.makeText(getApplicationContext(), "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();

    }

    /**
     * Signs the Google client out asynchronously. The completion listener is bound to this
     * activity and has an empty body, so the logout flow moves on without waiting.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * getResult with ApiException.class rethrows a sign-in failure as ApiException, whose status
     * code is logged; both outcomes end in updateUI.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            Log.w("FAILED GOOGLE", "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Reads the last signed-in Google account. It takes the account photo, or the letter drawable
     * for the email's first character when there is no photo, and shows it in profile_pic. If the
     * photo is set and does not print as "null", it stores it as user_pic and posts it through
     * uploadImageOnline. Without an account nothing changes.
     */
    private void updateUI(@Nullable GoogleSignInAccount account) {
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(MyProfileActivity.this);
        String name="", email="", id="";
        Uri personPhoto = null;
        if(acct!=null){
            name = acct.getDisplayName();
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            email = acct.getEmail();
            id = acct.getId();
            personPhoto = acct.getPhotoUrl();

            if(personPhoto == null && email != null){
                personPhoto = Uri.parse(getLetterPic(String.valueOf(email.charAt(0)).toLowerCase()));
            }

            Picasso.get()
                    .load(personPhoto)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);

            System.out.println("we have it "+personPhoto );

            if (cdd != null) {
                if(cdd.isShowing()) {
                    cdd.dismiss();
                }
            }
            // The string check also rejects a URI whose text is literally "null".
            if (personPhoto != null && !personPhoto.toString().equals("null")) {
                credentialsEditor.putString("user_pic", String.valueOf(personPhoto));
                credentialsEditor.apply();

                uploadImageOnline(personPhoto.toString());
            }

        }
    }

    /**
     * Posts the photo URL and stored user_id as form parameters to Constants.upload_image through
     * the shared queue. Hashtable rejects null keys and values, so personPhoto must be non-null,
     * which updateUI ensures. The response is only printed, and an empty body prints the same line
     * as a Volley error.
     */
    public void uploadImageOnline(String personPhoto){

        StringRequest stringRequest = new StringRequest(
            Request.Method.POST, Constants.upload_image, response -> {
            if (!response.isEmpty()) {
                System.out.println("SSSS " + response);
            }
            else{
                System.out.println("volleyError response " );
            }

        },
            volleyError -> System.out.println("volleyError response " + volleyError.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("url", personPhoto );
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                return params;
            }
        };


        if (rQueue == null) {
            rQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = rQueue;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);



    }


    /**
     * super.onBackPressed is not called, so back does not finish the activity by itself. It plays
     * the same move-back animation as the menu button and, when the set ends, opens the screen
     * named by from and finishes. Most listed names start that screen and call finishAffinity.
     * "NewsDetail" goes to TabbedNewsLogsHome, "TimerHome" to TripCompanion, and an unknown or
     * empty value opens Home.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA","onBackPressed Called");

        // *************************************************************************************
        // Animations for name menu button
        // *************************************************************************************

        int[] location = new int[]{0, 0};
        shadowbutton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenwidth = displaymetrics.widthPixels;
        float dpiOfScreenWidth = displaymetrics.density;
        int screenHeight = displaymetrics.heightPixels;
        float dpiOfScreenHeight = displaymetrics.density;

        float valueInPixels = (float) (83) * dpiOfScreenHeight;
        float valueInPixelesX = (float) (159) * dpiOfScreenWidth;



        ObjectAnimator YMove = ObjectAnimator.ofFloat(shadowbutton, "y", y-valueInPixels);
        YMove .setDuration(1000);
        ObjectAnimator XMove = ObjectAnimator.ofFloat(shadowbutton, "x", x+valueInPixelesX);
        XMove .setDuration(1000);


        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(shadowbutton, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(shadowbutton, "scaleY", 1f);
        scaleDownX.setDuration(1000);
        scaleDownY.setDuration(1000);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(YMove)
                .with(XMove)
                .with(scaleDownX)
                .with(scaleDownY);
        scaleDown.start();

        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The names are compared exactly and case-sensitively, so a differently cased tag
                // falls through to Home.
                if(from.equals("WalkWithMeHome")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, WalkWithMeHome.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("WalkerContacts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, WalkerContacts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("TimerHome")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, TripCompanion.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("TabbedNewsLogsHome")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, TabbedNewsLogsHome.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("CheckInContacts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, CheckInContacts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("Settings")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Settings.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("Subscriptions")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Subscriptions.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("InfoHubActivity")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, InfoHubActivity.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("EmergencyContactActivity")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, EmergencyContactActivity.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("DistressTimer")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, DistressTimer.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("DistressStatus")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, DistressStatus.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("DistressDetails")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, DistressDetails.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("Contacts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Contacts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("CircleContacts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, CircleContacts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("MyCirclesActivity")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, MyCirclesActivity.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("NewsDetail")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, TabbedNewsLogsHome.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("SmartFirstAid")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, SmartFirstAid.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("NewsContributor")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, NewsContributor.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("CorporatePayment")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, CorporatePayment.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("PremiumPayment")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, PremiumPayment.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("SubscriptionExplain")){
                    System.out.println("Yaay Finished");
                    // SubscriptionExplain is still below, with the extras it was opened with and reads.
                    Animatoo.animateFade(MyProfileActivity.this);
                    finish();
                }
                else if(from.equals("GiveUsFeedback")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, GiveUsFeedback.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("ShareLocationContacts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, ShareLocationContacts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("HelpCenter")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, HelpCenter.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("ParagraphHelp")){
                    System.out.println("Yaay Finished");
                    // ParagraphHelp is still below, with the extras it was opened with and reads.
                    Animatoo.animateFade(MyProfileActivity.this);
                    finish();
                }
                else if(from.equals("ListHelp")){
                    System.out.println("Yaay Finished");
                    // ListHelp is still below, with the extras it was opened with and reads.
                    Animatoo.animateFade(MyProfileActivity.this);
                    finish();
                }
                else if(from.equals("Shortcuts")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Shortcuts.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("MyCirclesIntro")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, MyCirclesIntro.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("CheckInIntro")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, CheckInIntro.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }
                else if(from.equals("CheckInHome")){
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, CheckInHome.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }




                else {
                    // Reached for the empty default of from and for any name not listed above.
                    System.out.println("Yaay Finished");
                    startActivity(new Intent(MyProfileActivity.this, Home.class));
                    Animatoo.animateFade(MyProfileActivity.this);
                    finishAffinity();
                    finish();
                }

            }
        });

    }

    /**
     * Set on the first focus gain, so the entrance animation runs once per instance and not again
     * when focus returns after a dialog or another screen.
     */
    boolean hasAnimationStarted;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // By the first focus gain, layout has finished, so getLocationOnScreen returns real
        // positions here rather than the zeros it gives before layout.
        if (hasFocus && !hasAnimationStarted) {
            hasAnimationStarted = true;

            // Do the animation here
            // *************************************************************************************
            // Animations for name menu button
            // *************************************************************************************

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int screenwidth = displaymetrics.widthPixels;
            float dpiOfScreenWidth = displaymetrics.density;
            int screenHeight = displaymetrics.heightPixels;
            float dpiOfScreenHeight = displaymetrics.density;


            int[] location = new int[]{0, 0};
            shadowbutton.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            int[] location3 = new int[]{0, 0};
            int x3 = location3[0];
            int y3 = location3[1];

            int[] location2 = new int[]{0, 0};
            relativeUpperDetails.getLocationOnScreen(location2);
            int x2 = location2[0];
            int y2 = location2[1];

            // The button moves 95 dp down and 95 dp left and grows to 2.5 times its size over 1000
            // ms; at density 3.0 that is 285 px each way. The menu and back animations move it up
            // and right by other amounts and scale it back to 1.
            float valueInPixels = (float) (95) * dpiOfScreenHeight;
            float valueInPixelesX = (float) (95) * dpiOfScreenWidth;
            System.out.println("displayMetrics.density "+displaymetrics.density);



            ObjectAnimator YMove = ObjectAnimator.ofFloat(shadowbutton, "y", y+valueInPixels);
            YMove .setDuration(1000);
            ObjectAnimator XMove = ObjectAnimator.ofFloat(shadowbutton, "x", x-valueInPixelesX);
            XMove .setDuration(1000);


            // The details panel moves to 10 px below its current on-screen top; this offset is in
            // pixels, not dp.
            ObjectAnimator yMove = ObjectAnimator.ofFloat(relativeUpperDetails, "y", y2+10);
            yMove .setDuration(1000);

            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(shadowbutton, "scaleX", (float) 2.5);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(shadowbutton, "scaleY", (float) 2.5);
            scaleUpX.setDuration(1000);
            scaleUpY.setDuration(1000);

            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(YMove)
                    .with(XMove)
                    .with(scaleUpY)
                    .with(scaleUpX)
                    .with(yMove);
            scaleDown.start();

            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            // *************************************************************************************
            // Enter Animation
            // *************************************************************************************

            Animation animFadein;
            // One fade_in Animation is shared by the title and the details panel. Its listener
            // sets both VISIBLE at the end so they stay shown after the fade.
            animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            myProfile.startAnimation(animFadein);
            relativeUpperDetails.startAnimation(animFadein);

            animFadein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    System.out.println(Constants.credentialsSharedPreferences.getString("user_pic", ""));
                    myProfile.setVisibility(View.VISIBLE);
                    relativeUpperDetails.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    /**
     * Counts disconnections since creation and is never reset, so after the first drop every
     * reconnection shows the back-online bar.
     */
    private int disconnectCount = 0;

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // Updates the app-wide flag that the profile-picture click reads.
        Constants.is_internet = isConnected;

        if (!isConnected) {
            disconnectCount++;
        }
        else{
            // No bar appears on a connected callback before any drop, so starting with the network
            // already up stays silent.
            if(disconnectCount > 0) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.sliding_layout), "Yaay,back online!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyProfileActivity.this, R.color.green));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/century-gothic.ttf"));
                snackbar.show();
            }
        }
    }

    private void uploadMarkerImage(final Bitmap bm) {

    }


    /**
     * Downloads the user's server picture by user_id on a background thread. On the main thread it
     * then shrinks the picture to 72 by 72, rounds its corners with radius 8 and places it on the
     * small_marker_holder drawable through overlay. The result goes to uploadMarkerImage and
     * saveImage. A failed download returns null, and none of that runs.
     */
    private class LoadMarker extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // The connection is read directly, so any IOException, including the one
                // getInputStream raises for an HTTP error status, ends in null.
                URL url = new URL("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // createScaledBitmap with filter false samples the nearest pixels and ignores
                // aspect ratio, so a 300 by 200 picture is squeezed to 72 by 72.
                Bitmap round_bitmap = roundCornerImage(Bitmap.createScaledBitmap(bitmap, 72, 72, false), 8);
                Bitmap overlay = overlay(BitmapFactory.decodeResource(MyProfileActivity.this.getResources(), R.drawable.small_marker_holder), round_bitmap);
                uploadMarkerImage(overlay);
                saveImage(overlay);

            }
        }

        /**
         * Clears a same-sized ARGB_8888 canvas to transparent and draws an opaque rounded
         * rectangle with corner radius round. It then draws the picture with SRC_IN, which keeps
         * picture pixels only where the rectangle was drawn, so the corners stay transparent.
         */
        public Bitmap roundCornerImage(Bitmap raw, float round) {
            int width = raw.getWidth();
            int height = raw.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#000000"));
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, round, round, paint);

            //draw the rect first and than set the xferMode on paint then, draw the bitmap
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(raw, rect, rect, paint);
            return result;
        }

    }



}
