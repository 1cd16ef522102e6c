/*
 * Lets the user pick up to five phone contacts and saves them into five numbered check-in slots in
 * shared preferences, then replaces this screen with CheckIn. onCreate applies the stored
 * dark-mode theme, wires the navigation buttons, loads the profile picture and starts a permission
 * chain of SEND_SMS first, then READ_CONTACTS. Once contacts may be read, showContacts opens a
 * phone-number cursor and the static LoadContact task reads it off the UI thread. That task builds
 * the list, moves numeric or blank names to the end, installs a ContactsAdapter and hooks the
 * search box to the adapter's filter. Tapping a card adds a chip through onCardClicked, and the
 * add button writes the chips into the first empty slots. Static fields carry views, the cursor
 * and the lists between the activity and the nested task, so they hold state for the most recently
 * created instance.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.ContactsAdapter;
import com.ixledor.application.beans.Contact;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.dialogs.LoaderDialogGeneral;
import com.ixledor.application.iobserver.ContactsIObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CheckInContacts extends AppCompatActivity implements ContactsIObserver {

    /**
     * Contacts read from the cursor. The field is static so the static LoadContact task can append
     * to it from its background thread. onPostExecute then points it at the reordered list that
     * backs the adapter. onCreate resets it to an empty list before any load starts.
     */
    static ArrayList<Contact> selectUsers;

    public String delete_id;
    public boolean is_edit;
    /**
     * Collects every adapter name, each one preceded by '#', inside addSearchListener. Nothing in
     * this class clears it, so a second call appends after the text already there.
     */
    StringBuilder nameUpload = new StringBuilder();
    /**
     * Collects phone numbers the same way and in the same order as nameUpload, so the n-th entry
     * in each belongs to the same adapter item.
     */
    StringBuilder phoneUpload = new StringBuilder();
    /**
     * Request code for the READ_CONTACTS prompt. It differs from the SEND_SMS code 1, which lets
     * onRequestPermissionsResult tell the two answers apart.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Adapter built in onPostExecute. The search watcher points its searcherFiltered field at
     * originalLoad before every edit of the search text.
     */
    static ContactsAdapter adapter;
    /**
     * Refers to the list in cursor order, which is display-name order, as it stood before
     * onPostExecute moved numeric and blank names to the end. Because selectUsers is then switched
     * to a new list, this field still holds the original order.
     */
    static ArrayList<Contact> originalLoad;
    /**
     * The views from here on are static so the static LoadContact task can show progress and
     * results without going through its weak activity reference. onCreate reassigns them for each
     * new instance.
     */
    private static ListView contactsListView;
    /**
     * Cursor opened by showContacts and consumed by the next LoadContact run, which walks it once
     * and closes it. A later showContacts call replaces it with a fresh query.
     */
    static Cursor phones;
    static TextView userContact;
    /**
     * addUsersToCircle is the button that saves the chosen chips. onCardClicked makes it visible
     * when a contact is tapped. shadowbutton opens the profile screen.
     */
    ShadowLayout addUsersToCircle, shadowbutton;
    /**
     * Holds the chosen contacts as chips: the label is the contact name and the info is the
     * number. The add button reads them back by index.
     */
    ChipsInput chipsInput;
    /**
     * Status text under the loader. onPreExecute sets it to a loading message.
     */
    static TextView text_contacts_status;
    private Drawable yourDrawable;
    /**
     * Lottie view animated while contacts load. Its animation asset depends on the dark-mode flag.
     */
    static LottieAnimationView loader;
    /**
     * Empty-state panel. onPostExecute makes it visible only when the load produced no contacts.
     */
    static RelativeLayout relative_empty;
    static ImageView muted_logo;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Database handle obtained from AppDatabase.getInstance in onCreate. Because the field is
     * static, every instance of this screen sees the same value.
     */
    public static AppDatabase db;
    private EmergencyContact emergencyContact;
    /**
     * Editor on the credentials preferences. The add button reuses it for every check-in slot
     * write.
     */
    private SharedPreferences.Editor credentialsEditor;
    private LoaderDialogGeneral loaderDialogGeneral;


    /**
     * Request code for SEND_SMS. onRequestPermissionsResult answers it by moving on to the
     * contacts step, whichever way the user answered.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    ImageView menu, notificationNews;  ImageView profile_pic;

    /**
     * Sets up the screen in a fixed order: theme, layout, views and listeners, and finally the
     * permission chain that leads to loading contacts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences object is stored in the shared Constants field, and LoadContact and the
        // add button both read it there. This assignment therefore has to run before either of
        // them.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // setTheme must come before setContentView. Otherwise the layout is inflated with the
        // manifest theme, and the dark or light style would not reach these views.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_check_in_contacts);
        contactsListView = findViewById(R.id.contacts_list);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
            // version check. The window must have FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for these
            // colours to be drawn. Dark mode colours both the status bar and the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            // Light mode changes only the status bar, so the navigation bar keeps the colour the
            // theme gives it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        loader = findViewById(R.id.loader);
        addUsersToCircle = findViewById(R.id.addUsersToCircle);
        text_contacts_status = findViewById(R.id.text_contacts_status);
        chipsInput = findViewById(R.id.chips_input);
        // One editor serves all the slot writes in the add button. Each apply() call there
        // publishes whatever has been put since the previous call.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
       profile_pic = findViewById(R.id.profile_pic);

        // Opens Home on top of this screen without finishing it, so going back from Home returns
        // here.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CheckInContacts.this, Home.class);
                        CheckInContacts.this.startActivity(intent);
                    }
                });


        // Opens the profile screen with a fade transition. This screen stays on the back stack
        // because finish is not called.
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {

                    System.out.println("Yaay Finished");

                    Intent intent = new Intent(CheckInContacts.this, MyProfileActivity.class);
                    intent.putExtra("FROM", "CheckInContacts");
                    CheckInContacts.this.startActivity(intent);
                    Animatoo.animateFade(CheckInContacts.this);

                });

        // Opens the news and logs screen with a slide-left transition. This screen stays
        // underneath it.
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {

                    Intent intent = new Intent(CheckInContacts.this, TabbedNewsLogsHome.class);
                    intent.putExtra("FROM", "CheckInContacts");
                    CheckInContacts.this.startActivity(intent);
                    Animatoo.animateSlideLeft(CheckInContacts.this);

                });

        // A stored user_pic value is loaded directly. When it is empty or the key is missing, the
        // picture is fetched from a remote path built from the stored user_id with a .JPG suffix.
        // The "" default of getString makes the empty check also cover a missing key.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {

            // fit() needs the view's measured size, so Picasso delays the request until the
            // ImageView has been laid out. centerCrop then fills those bounds.
            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit().centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);

        } else {
            Picasso.get()
                    .load("https://app-host.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit().centerCrop()
                    .into(profile_pic);
        }

        // Checks the number of chips, writes each selected chip into the first free check-in slot
        // in preferences, and then replaces this screen with CheckIn. The selection reaches
        // CheckIn only through preferences, because the intent carries no extras.
        PushDownAnim.setPushDownAnimTo(addUsersToCircle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Read at the moment of the click, so it reflects every chip added by
                        // onCardClicked up to now.
                        List<? extends ChipInterface> nonNullSlectedList = chipsInput.getSelectedChipList();

                        // With no chips selected, an error toast is shown and the user stays on
                        // this screen with nothing written.
                        if (nonNullSlectedList.size() <= 0) {
                            FBCustomToast customToast = new FBCustomToast(CheckInContacts.this);
                            customToast.setMsg("Please select at least one user");
                            customToast.setIcon(ContextCompat.getDrawable(CheckInContacts.this, R.drawable.ic_cancel_white));
                            customToast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInContacts.this, R.drawable.home_roundedbutton_black));
                            customToast.setTypeface(Typeface.createFromAsset(CheckInContacts.this.getAssets(), "fonts/century-gothic.ttf"));
                            customToast.show();

                        } else if (nonNullSlectedList.size() > 5) {

                            // With more than five chips, an error toast is shown and nothing is
                            // written, since there are only five slots to fill.
                            FBCustomToast customToast = new FBCustomToast(CheckInContacts.this);
                            customToast.setMsg("You can only select " + 5 + " users");
                            customToast.setIcon(ContextCompat.getDrawable(CheckInContacts.this, R.drawable.ic_cancel_white));
                            customToast.setBackgroundDrawable(ContextCompat.getDrawable(CheckInContacts.this, R.drawable.home_roundedbutton_black));
                            customToast.setTypeface(Typeface.createFromAsset(CheckInContacts.this.getAssets(), "fonts/century-gothic.ttf"));
                            customToast.show();
                        } else {
                            // Debug output of each chip label and the chip count. It has no effect
                            // on what is stored.
                            for (ChipInterface name : nonNullSlectedList) {
                                System.out.println("ChipInterface### " + name.getLabel());
                            }

                            System.out.println("ChipInterface### " + nonNullSlectedList.size());

                            // The intent is created before the slot writes but started only after
                            // all of them have run.
                            Intent intent = new Intent(CheckInContacts.this, CheckIn.class);

                            // Slot rule: for each chip index in turn, the first of first to fifth
                            // whose name key is empty receives that chip's label as the name and
                            // its info as the phone. apply() updates the in-memory preferences
                            // immediately, so the next lookup already sees the slot just filled.
                            if (nonNullSlectedList.size() == 1) {
                                // Example: if first_check_name is already set, the single chip
                                // goes to second. If all five name keys are set, this chip is not
                                // stored, yet the screen still moves on to CheckIn.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }


                            }

                            // For two chips the same chain runs twice, for index 0 and then index
                            // 1. The order matters because chip 0 takes the lower-numbered free
                            // slot.
                            if (nonNullSlectedList.size() == 2) {


                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }

                                // Preferences are read again here, so this chain skips the slot
                                // chip 0 just took. Example: if first is already set, chip 0 lands
                                // in second and chip 1 in third.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }


                            }

                            // For three chips the chain runs once for each index from 0 to 2. Each
                            // chip takes the next empty slot after the ones filled before it.
                            if (nonNullSlectedList.size() == 3) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }

                                // Chip 1 gets the first slot still empty after chip 0's write.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Chip 2 is written last. It finds a slot only if at least three
                                // slots were empty when the click started.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }

                            }

                            // For four chips the chain runs once for each index from 0 to 3, again
                            // filling free slots in ascending order.
                            if (nonNullSlectedList.size() == 4) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }

                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Chip 3 finds a slot only if at least four of the five name keys
                                // were empty before this click.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                }

                            }

                            // For five chips, when all five slots start empty, chips 0 to 4 land
                            // in first to fifth in that order. When some slots are already taken,
                            // the later chips find no slot and are not stored.
                            if (nonNullSlectedList.size() == 5) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }

                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(3).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(3).getInfo());
                                    credentialsEditor.apply();
                                }

                                // Chips 0 to 3 have already taken four slots, so chip 4 is stored
                                // in fifth only if all five slots were empty at the start.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_check_name", "")).equals("")) {
                                    credentialsEditor.putString("first_check_name", nonNullSlectedList.get(4).getLabel());
                                    credentialsEditor.putString("first_check_phone", nonNullSlectedList.get(4).getInfo());
                                    credentialsEditor.apply();

                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_check_name", "")).equals("")) {
                                    credentialsEditor.putString("second_check_name", nonNullSlectedList.get(4).getLabel());
                                    credentialsEditor.putString("second_check_phone", nonNullSlectedList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_check_name", "")).equals("")) {
                                    credentialsEditor.putString("third_check_name", nonNullSlectedList.get(4).getLabel());
                                    credentialsEditor.putString("third_check_phone", nonNullSlectedList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_check_name", nonNullSlectedList.get(4).getLabel());
                                    credentialsEditor.putString("fourth_check_phone", nonNullSlectedList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_check_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_check_name", nonNullSlectedList.get(4).getLabel());
                                    credentialsEditor.putString("fifth_check_phone", nonNullSlectedList.get(4).getInfo());
                                    credentialsEditor.apply();
                                }

                            }

                            // The slide-down transition is applied after starting CheckIn.
                            // finish() then removes this screen, so going back from CheckIn does
                            // not return to the chip list.
                            startActivity(intent);
                            Animatoo.animateSlideDown(CheckInContacts.this);
                            finish();
                        }
                    }
                });

        // The database handle is stored in the static field that the rest of the program reads as
        // CheckInContacts.db.
        db = AppDatabase.getInstance(this);

        // The SMS request uses code 1. While it is pending no contacts request is made, since it
        // would get no answer; onRequestPermissionsResult loads the contacts once it is answered.
        checkForSmsPermission();

        // A fresh list for this instance. LoadContact appends to it, so the list must exist before
        // showContacts can start the task.
        selectUsers = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
    }

    /**
     * Either asks for READ_CONTACTS or, when the permission is already held (or below API 23,
     * where no runtime check is made), opens the cursor and starts LoadContact. The permission
     * callback calls it again after the user grants access, and the second call takes the loading
     * branch.
     */
    private void showContacts() {
        //Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            //Asking request Permissions
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {

            // Queries every phone-number row of the contacts provider with all columns, sorted by
            // display name ascending. A contact with several numbers gives several rows, and
            // LoadContact walks them in this order.
            phones = this.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
            // The task keeps the activity only through a weak reference. Each call builds a new
            // task, and AsyncTask allows execute() just once per instance.
            LoadContact myRef = new LoadContact(CheckInContacts.this);
            myRef.execute();
        }
    }

    /**
     * Sends each answer to the step for its request code. Answers with any other code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On contacts denial the toast is shown and no load runs, so the list stays as inflated.
        // An SMS answer starts the contacts check.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS) {
            // showContacts runs whether SEND_SMS was granted or denied. From here it only checks
            // the contacts permission.
            showContacts();
        } else if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            //Checking the request code of our request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //If permission is granted method showContacts will be called
                showContacts();

            } else if (grantResults.length > 0) {

                // The toast appears only for an explicit denial. An empty grantResults array,
                // which comes from an interrupted request, ends with no message and no load.
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the cursor into selectUsers on a background thread, then on the UI thread reorders the
     * list, installs the adapter and search watcher, and switches between the list and the empty
     * panel. The class is static and reaches the activity only through a WeakReference, while the
     * views and lists come from the outer class's static fields.
     */
    public static class LoadContact extends AsyncTask<Void, Void, Void> {

        private WeakReference<CheckInContacts> activityReference;

        LoadContact(CheckInContacts context) {
            activityReference = new WeakReference<>(context);

        }

        /**
         * Runs on the UI thread before doInBackground, so it can change views. It hides the muted
         * logo and starts the looping loader.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
            // The dark theme gets the white animation asset so it stays visible on the dark
            // background. Otherwise the regular asset is used.
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                loader.setAnimation("usalama_large_white.json");

            } else {
                loader.setAnimation("usalama_large.json");
            }
            loader.playAnimation();
            // With INFINITE repeats and REVERSE mode, the animation plays forward and then
            // backward until onPostExecute cancels it.
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);
            text_contacts_status.setText("Loading Contacts");


        }

        /**
         * getColumnIndex may return -1, and lint flags passing that to getString. This annotation
         * turns that check off for the method.
         */
        @SuppressLint("Range")
        @Override
        protected Void doInBackground(Void... params) {

            // If the query returned null, no rows are read and selectUsers stays empty, so
            // onPostExecute shows the empty panel.
            if (phones != null) {
                Log.e("count", "" + phones.getCount());
                phones.getCount();

                // Only neighbouring rows are compared. The same number under two contacts that
                // sort far apart is kept twice. The seed value also means that a first row whose
                // stripped number is exactly 0 is skipped.
                String previousPhone = "0";
                while (phones.moveToNext()) {
                    String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    System.out.println("selectUserContact " + name);
                    // All whitespace is removed before comparing, so "12 34" and "1234" count as
                    // the same number and the second row is skipped.
                    String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");

                    // Skip a row that repeats the previous number
                    if (phone.equals(previousPhone)) {
                        continue;
                    }

                    // The name is taken as the provider returns it. Blank or numeric names are
                    // kept here and only moved to the end in onPostExecute.
                    Contact contact = new Contact(name, phone);
                    selectUsers.add(contact);
                    contact.addNumber(name, phone);
                    // Updated only for rows that are kept. A skipped row already had this same
                    // number, so the comparison value does not change.
                    previousPhone = phone;
                }
                // The cursor is closed after the full walk and cannot be reused. Another load
                // needs showContacts to run its query again.
                phones.close();

            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground has returned, so every contact row has
         * already been added to selectUsers.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LayoutInflater subInflater = (LayoutInflater) activityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Taken before the reordering below, so originalLoad keeps cursor order. The search
            // watcher restores the adapter's source from it.
            originalLoad = selectUsers;

            Integer selectUsersLength = selectUsers.size();
            System.out.println("selectUsers+++ ");

            /*MOVE NUMERIC OR BLANK NAMES TO THE END OF THE LIST*/

            ArrayList<Contact> numericArray = new ArrayList();
            ArrayList<Contact> normalArray = new ArrayList();

            // A stable split: each contact goes to one of two lists in its current order, so both
            // groups stay in display-name order.
            for (int i = 0; i < selectUsers.size(); i++) {
                Contact userSelect = selectUsers.get(i);

                // The pattern must match the whole name: digits with an optional decimal part.
                // "112" and "3.5" match, while "Ann 2" and "3." do not. Names that are empty or
                // only whitespace also go to the end.
                if (userSelect.getName().matches("\\d+(?:\\.\\d+)?") || userSelect.getName().trim().length() == 0) {//for integer
                    numericArray.add(userSelect);
                    Log.d("Removed Contact", new Gson().toJson(userSelect));

                } else {
                    normalArray.add(userSelect);

                }
            }


            // Named contacts come first, followed by the numeric or blank ones. Example: Ann, 112,
            // Bob becomes Ann, Bob, 112.
            normalArray.addAll(numericArray);

            // From here selectUsers refers to the new list, which getSelectUsers also returns.
            // originalLoad still holds the list in its earlier order.
            selectUsers = normalArray;
            adapter = new ContactsAdapter(activityReference.get(), selectUsers, activityReference.get());

            // The adapter is set first, then the layout animation. scheduleLayoutAnimation plays
            // it on the list's next layout pass.
            contactsListView.setAdapter(adapter);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activityReference.get(), R.anim.layout_animation_down_to_up);
            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();
            // Registers the activity, which implements ContactsIObserver, as the adapter's
            // listener. onCardClicked is that interface's method here.
            adapter.setListener(activityReference.get());


            // addSearchListener is private in the outer class, but the nested class may call it
            // through the activity reference.
            activityReference.get().addSearchListener(adapter);

            // Both branches stop and hide the loader and show the muted logo. They differ only in
            // which of the list and the empty panel is visible, and the search field is made
            // visible only when there are contacts.
            if (selectUsers.size() > 0) {
                muted_logo.setVisibility(View.VISIBLE);
                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                loader.setImageResource(R.drawable.ic_usalama_muted);

                relative_empty.setVisibility(View.GONE);
                contactsListView.setVisibility(View.VISIBLE);
                userContact.setVisibility(View.VISIBLE);

            } else {
                muted_logo.setVisibility(View.VISIBLE);
                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                loader.setImageResource(R.drawable.ic_usalama_muted);
                System.out.println("Nothing to see here ");

                relative_empty.setVisibility(View.VISIBLE);
                contactsListView.setVisibility(View.GONE);

            }
        }

        /**
         * Returns the static list. After onPostExecute this is the reordered list that backs the
         * adapter.
         */
        public ArrayList<Contact> getSelectUsers() {

            return selectUsers;

        }

    }


    /**
     * Adds the tapped contact as a chip, with the name as the label and the phone as the info.
     * This is the pair the add button reads back with getLabel and getInfo. The add button and the
     * chip field become visible on the first tap.
     */
    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> c) {

        addUsersToCircle.setVisibility(View.VISIBLE);
        chipsInput.setVisibility(View.VISIBLE);
        chipsInput.addChip(name, phone);
        chipsInput.clearFocus();
        // The chip field is disabled so chips can come only from card taps. Focus returns to the
        // search field so the user can keep filtering.
        chipsInput.setClickable(false);
        chipsInput.setFocusable(false);
        chipsInput.setEnabled(false);
        userContact.requestFocus();

    }


    /**
     * Builds '#'-separated name and phone strings from the adapter's current items, logs their
     * part counts, and attaches a TextWatcher to the search field. Each call adds another watcher
     * to userContact.
     */
    private void addSearchListener(ContactsAdapter adapters) {

        // Walks the items the adapter reports through getCount at the time of the call and skips
        // any null item.
        for (int i = 0; i < adapters.getCount(); i++) {
            if (adapters.getItem(i) != null) {


                nameUpload.append("#").append(adapters.getItem(i).getName());
                phoneUpload.append("#").append(adapters.getItem(i).getPhone());


            }
        }

        // Both strings start with '#', so split gives one extra empty part at the front. Three
        // contacts give "#A#B#C", which splits into 4 parts.
        System.out.println("ALL phones are here " + phoneUpload.toString().split("#").length + "ALL names are here " + nameUpload.toString().split("#").length);

        userContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When this method is called from onPostExecute, the static adapter and the
                // adapters parameter are the same object, so the reset and the filter call act on
                // one adapter.
                adapter.searcherFiltered = originalLoad;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("========We are listening");
                // Filters on the whole current text after each change. Clearing the box passes an
                // empty string to the filter.
                adapters.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * Requests SEND_SMS only when it is not already held. When it is held, no callback arrives,
     * and onCreate starts the contacts step itself.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. finishAffinity ends this activity and the ones below
        // it in the task that share its affinity, so back leads to a new CheckIn screen instead of
        // the previous one.
        finishAffinity();
        CheckInContacts.this.finish();
        // CheckIn is started after the finishing calls. The slide-right transition is applied to
        // this switch.
        startActivity(new Intent(CheckInContacts.this, CheckIn.class));
        Animatoo.animateSlideRight(CheckInContacts.this);
    }
}
