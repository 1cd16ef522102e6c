/*
 * Loads the device's phone contacts off the main thread and shows them as a searchable list.
 * Tapping a row adds that person as a chip. The save button writes the chips into five numbered
 * name and phone slots in the "CredentialsPrefs" preferences, then moves on to TripCompanion.
 * onCreate applies the theme, wires the header and save buttons, and calls showContacts.
 * showContacts either asks for READ_CONTACTS or opens a phone cursor and starts LoadContact. The
 * static nested LoadContact reads and writes this activity's static fields (cursor, lists,
 * adapter, views), so phones and selectUsers must be assigned before the task is constructed.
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

import androidx.annotation.RequiresApi;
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

/**
 * Implements ContactsIObserver so the adapter built in LoadContact.onPostExecute can report tapped
 * rows back to onCardClicked.
 */
public class TimerContacts extends AppCompatActivity implements ContactsIObserver {

    /**
     * Assigned in onCreate from AppDatabase.getInstance and kept static; no other method in this
     * class reads it.
     */
    public static AppDatabase db;
    private FirebaseAnalytics mFirebaseAnalytics;

    //Emergency Contacts Variables
    private EmergencyContact emergencyContact;

    /**
     * Request code for the contacts permission. onRequestPermissionsResult reacts only to this
     * value, so it decides which permission answers get handled.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Editor taken from Constants.credentialsSharedPreferences in onCreate. The save handler
     * writes every timer slot through it with apply().
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Static so the static LoadContact task can attach the adapter and the layout animation
     * without holding the activity itself.
     */
    private static ListView contactsListView;
    private Drawable yourDrawable;

    public String delete_id;
    /**
     * Cursor over the device phone rows. showContacts opens it, and LoadContact copies it into its
     * own field when constructed. The task closes it after reading.
     */
    static Cursor phones;
    static LottieAnimationView loader;
    /**
     * onCreate resets this to a new empty list, which LoadContact captures as its users list.
     * onPostExecute later replaces it with the reordered list that the adapter shows.
     */
    static ArrayList<Contact> selectUsers = null;
    /**
     * onPostExecute sets this to the task's list in load order, before blank and numeric names are
     * moved to the end. The search watcher hands it back to the adapter before each text change.
     */
    static ArrayList<Contact> originalLoad = null;
    ImageView menu,notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    /**
     * Request code sent with the SEND_SMS request; no branch in onRequestPermissionsResult
     * compares against it.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    /**
     * userContact is the search field that the text watcher listens on and that takes focus after
     * a chip is added. text_contacts_status shows the loading label while the task runs.
     */
    static TextView userContact, text_contacts_status;
    /**
     * Static so LoadContact can create it and the search watcher can reach it. A new instance is
     * built every time onPostExecute runs.
     */
    static ContactsAdapter adapter;
    ShadowLayout addUsersToCircle;
    /**
     * Layout shown in place of the list when the load produced no contacts.
     */
    static RelativeLayout relative_empty;
    static ImageView muted_logo;
    private LoaderDialogGeneral loaderDialogGeneral;

    public boolean is_edit;


    /**
     * Holds the picked contacts as chips. Each chip's label is the contact name and its info is
     * the phone number, and the save handler copies both into preferences.
     */
    ChipsInput chipsInput;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before the theme is chosen because the choice reads
        // "is_dark_mode".
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        //SET THEME
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setTheme has to run before setContentView, since views inflated earlier would not
            // pick up the theme.
            setTheme(R.style.DarkTheme);

        } else {
            setTheme(R.style.LightTheme);
        }


        // Inflated only after the theme is set; every findViewById below depends on this layout.
        setContentView(R.layout.activity_timer_contacts);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Looked up here, but filled later by LoadContact through the static field once contacts
        // have loaded.
        contactsListView = findViewById(R.id.contacts_list);


        // The system bar colours follow the same "is_dark_mode" flag as the theme; the light
        // branch changes only the status bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor and setNavigationBarColor to take effect.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            Window window;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            Window window;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }


        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        // The loader and muted logo share a spot on screen; LoadContact switches between them at
        // the start and end of the load.
        loader = findViewById(R.id.loader);
        addUsersToCircle = findViewById(R.id.addUsersToCircle);
        text_contacts_status = findViewById(R.id.text_contacts_status);

        // Must be assigned before the save listener or onCardClicked can run, since both use it.
        chipsInput = (ChipsInput) findViewById(R.id.chips_input);


        // Reads the same "CredentialsPrefs" file again and takes the editor the save button writes
        // through. Writes made by that editor's apply() show up at once in reads from this same
        // object, which the slot checks rely on.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();


        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);

        // The menu button starts Home and leaves this activity running.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TimerContacts.this, Home.class);
                startActivity(intent);
            }
        });

        // Opens the profile screen with the "FROM" extra set to "CheckInContacts" and a fade
        // transition.
        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {

            System.out.println("Yaay Finished");

            Intent intent = new Intent(TimerContacts.this, MyProfileActivity.class);
            intent.putExtra("FROM", "CheckInContacts");
            startActivity(intent);
            Animatoo.animateFade(this);

        });
        // Passes the same "FROM" extra to the news and logs screen and slides in from the left.
        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {


            Intent intent = new Intent(TimerContacts.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "CheckInContacts");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);

        });


        // A stored "user_pic" value is loaded as the avatar.
        if(!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")){
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()  .centerCrop().placeholder(yourDrawable).into(profile_pic);
        }
        else {
            // When "user_pic" is empty, the image path is built from "user_id" plus ".JPG"
            // instead. Both requests fit and centre-crop into profile_pic, with yourDrawable as
            // the placeholder.
            Picasso.get().load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "")+".JPG")
                    .placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }


        // Save button. It checks the chip count, writes each chip into the first free timer slot,
        // then opens TripCompanion and finishes this screen. With zero chips or more than five it
        // only shows a toast and stays here.
        PushDownAnim.setPushDownAnimTo(addUsersToCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Read on every click, so the count reflects the chips present at that moment.
                List<? extends ChipInterface> listChip = chipsInput.getSelectedChipList();

                // size() cannot be negative, so this branch is simply the no-chips case.
                if(listChip.size() <= 0){

                            FBCustomToast toast = new FBCustomToast(TimerContacts.this);
                            toast.setMsg("Please select at least one user");
                            toast.setIcon(ContextCompat.getDrawable(TimerContacts.this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(TimerContacts.this, R.drawable.home_roundedbutton_black));
                            // The toast font is loaded from the app's assets on each rejected
                            // click.
                            Typeface tf = Typeface.createFromAsset(TimerContacts.this.getAssets(), "fonts/century-gothic.ttf");
                            toast.setTypeface(tf);
                            toast.show();

                }
                else if(listChip.size() > 5){
                    FBCustomToast toast = new FBCustomToast(TimerContacts.this);
                    toast.setMsg("You can only select 5 users");
                    toast.setIcon(ContextCompat.getDrawable(TimerContacts.this, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(TimerContacts.this, R.drawable.home_roundedbutton_black));
                    Typeface tf = Typeface.createFromAsset(TimerContacts.this.getAssets(), "fonts/century-gothic.ttf");
                    toast.setTypeface(tf);
                    toast.show();
                }

                else {

                    // Debug output only; labels and the count go to standard output.
                    for (int i = 0; i < listChip.size(); i++) {
                        System.out.println("ChipInterface### " + listChip.get(i).getLabel());
                    }

                    System.out.println("ChipInterface### " + listChip.size());

                    // Created before the slot writes but started only after all of them; no extras
                    // are put on it.
                    Intent intent = new Intent(TimerContacts.this, TripCompanion.class);

                    // Slot rule used by every size branch below. A chip goes into the first of
                    // first, second, third, fourth and fifth whose *_timer_name is empty, and both
                    // its name (getLabel) and phone (getInfo) are written there. If all five names
                    // are already set, the chip is not stored. For example, with first and second
                    // already filled, one chip lands in third_timer_name and third_timer_phone.
                    if (listChip.size() == 1) {


                        // Only the name key decides whether a slot is free; the matching phone key
                        // is never checked.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(0).getLabel())
                                    .putString("first_timer_phone", listChip.get(0).getInfo());
                            // apply() updates the in-memory preferences immediately and writes to
                            // disk in the background. So the next getString on
                            // Constants.credentialsSharedPreferences already sees this slot as
                            // taken.
                            credentialsEditor.apply();
                        } else {
                            // Reached only when first is taken; each deeper level means one more
                            // slot is already in use.
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(0).getLabel())
                                        .putString("second_timer_phone", listChip.get(0).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(0).getLabel())
                                            .putString("third_timer_phone", listChip.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    // Reached only when first, second and third all hold names.
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(0).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(0).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        // Last slot. If fifth_timer_name is also set there is no
                                        // else, so this chip is dropped and the flow still
                                        // continues to TripCompanion.
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(0).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(0).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Two chips are placed one after the other with the same cascade, chip 0
                    // first, so they take the two lowest free slots in chip order. Example: with
                    // only first filled, chip 0 goes to second and chip 1 goes to third.
                    if (listChip.size() == 2) {


                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(0).getLabel())
                                    .putString("first_timer_phone", listChip.get(0).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(0).getLabel())
                                        .putString("second_timer_phone", listChip.get(0).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(0).getLabel())
                                            .putString("third_timer_phone", listChip.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(0).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(0).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(0).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(0).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }


                        // This runs after chip 0's apply(), so the slot chip 0 just took no longer
                        // reads as empty. Without that in-memory update, both chips would land in
                        // the same slot.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(1).getLabel())
                                    .putString("first_timer_phone", listChip.get(1).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(1).getLabel())
                                        .putString("second_timer_phone", listChip.get(1).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(1).getLabel())
                                            .putString("third_timer_phone", listChip.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(1).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(1).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(1).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(1).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Three chips, same order. Example: with first, second and third already
                    // holding names, chip 0 goes to fourth, chip 1 goes to fifth, and chip 2 finds
                    // no empty name and is not stored.
                    if (listChip.size() == 3) {


                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(0).getLabel())
                                    .putString("first_timer_phone", listChip.get(0).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(0).getLabel())
                                        .putString("second_timer_phone", listChip.get(0).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(0).getLabel())
                                            .putString("third_timer_phone", listChip.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(0).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(0).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(0).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(0).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Every chip's check starts again at first, so a slot left empty below
                        // already used ones is filled before any higher slot.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(1).getLabel())
                                    .putString("first_timer_phone", listChip.get(1).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(1).getLabel())
                                        .putString("second_timer_phone", listChip.get(1).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(1).getLabel())
                                            .putString("third_timer_phone", listChip.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(1).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(1).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(1).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(1).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Third chip of three. By now, up to two of the slots that were free
                        // before the click have been taken by chips 0 and 1.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(2).getLabel())
                                    .putString("first_timer_phone", listChip.get(2).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(2).getLabel())
                                        .putString("second_timer_phone", listChip.get(2).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(2).getLabel())
                                            .putString("third_timer_phone", listChip.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(2).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(2).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(2).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(2).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Four chips. Example: with nothing stored yet, chips 0 to 3 fill first
                    // through fourth, and fifth stays empty for a later visit.
                    if (listChip.size() == 4) {


                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(0).getLabel())
                                    .putString("first_timer_phone", listChip.get(0).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(0).getLabel())
                                        .putString("second_timer_phone", listChip.get(0).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(0).getLabel())
                                            .putString("third_timer_phone", listChip.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(0).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(0).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(0).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(0).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Second of four; the cascade sees chip 0's write from just above.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(1).getLabel())
                                    .putString("first_timer_phone", listChip.get(1).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(1).getLabel())
                                        .putString("second_timer_phone", listChip.get(1).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(1).getLabel())
                                            .putString("third_timer_phone", listChip.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(1).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(1).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(1).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(1).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Third of four; it can only take a slot that was still empty after the
                        // two writes above.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(2).getLabel())
                                    .putString("first_timer_phone", listChip.get(2).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(2).getLabel())
                                        .putString("second_timer_phone", listChip.get(2).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(2).getLabel())
                                            .putString("third_timer_phone", listChip.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(2).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(2).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(2).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(2).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Fourth of four. It is stored only if at least four slots were empty
                        // before this click.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(3).getLabel())
                                    .putString("first_timer_phone", listChip.get(3).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(3).getLabel())
                                        .putString("second_timer_phone", listChip.get(3).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(3).getLabel())
                                            .putString("third_timer_phone", listChip.get(3).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(3).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(3).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(3).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(3).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                    }


                    // Five chips, the most the earlier check allows. With k empty slots, chips 0
                    // to k-1 take them in ascending slot order and the rest are dropped. Example:
                    // with only third taken, chips 0 and 1 take first and second, chips 2 and 3
                    // take fourth and fifth, and chip 4 is not stored.
                    if (listChip.size() == 5) {


                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(0).getLabel())
                                    .putString("first_timer_phone", listChip.get(0).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(0).getLabel())
                                        .putString("second_timer_phone", listChip.get(0).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(0).getLabel())
                                            .putString("third_timer_phone", listChip.get(0).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(0).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(0).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(0).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(0).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Second of five; chip 0's slot is already marked as taken in the
                        // in-memory preferences.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(1).getLabel())
                                    .putString("first_timer_phone", listChip.get(1).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(1).getLabel())
                                        .putString("second_timer_phone", listChip.get(1).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(1).getLabel())
                                            .putString("third_timer_phone", listChip.get(1).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(1).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(1).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(1).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(1).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Third of five; same cascade from first, after two writes.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(2).getLabel())
                                    .putString("first_timer_phone", listChip.get(2).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(2).getLabel())
                                        .putString("second_timer_phone", listChip.get(2).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(2).getLabel())
                                            .putString("third_timer_phone", listChip.get(2).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(2).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(2).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(2).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(2).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }


                        // Fourth of five. It gets a slot only when at least four were empty before
                        // the click.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(3).getLabel())
                                    .putString("first_timer_phone", listChip.get(3).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(3).getLabel())
                                        .putString("second_timer_phone", listChip.get(3).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(3).getLabel())
                                            .putString("third_timer_phone", listChip.get(3).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(3).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(3).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(3).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(3).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }

                        // Last of five. It is stored only when all five slots were empty before
                        // the click, because chips 0 to 3 each take one slot first.
                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_timer_name", "")).equals("")) {
                            credentialsEditor.putString("first_timer_name", listChip.get(4).getLabel())
                                    .putString("first_timer_phone", listChip.get(4).getInfo());
                            credentialsEditor.apply();
                        } else {
                            if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_timer_name", "")).equals("")) {

                                credentialsEditor.putString("second_timer_name", listChip.get(4).getLabel())
                                        .putString("second_timer_phone", listChip.get(4).getInfo());
                                credentialsEditor.apply();
                            } else {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_timer_name", "")).equals("")) {
                                    credentialsEditor.putString("third_timer_name", listChip.get(4).getLabel())
                                            .putString("third_timer_phone", listChip.get(4).getInfo());
                                    credentialsEditor.apply();

                                } else {
                                    if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_timer_name", "")).equals("")) {
                                        credentialsEditor.putString("fourth_timer_name", listChip.get(4).getLabel())
                                                .putString("fourth_timer_phone", listChip.get(4).getInfo());
                                        credentialsEditor.apply();

                                    } else {
                                        if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_timer_name", "")).equals("")) {
                                            credentialsEditor.putString("fifth_timer_name", listChip.get(4).getLabel())
                                                    .putString("fifth_timer_phone", listChip.get(4).getInfo());
                                            credentialsEditor.apply();

                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Reached only on the one-to-five path, after every slot write has been
                    // applied.
                    startActivity(intent);
                    // The transition is set right after startActivity so it applies to this
                    // switch.
                    Animatoo.animateSlideDown(TimerContacts.this);
                    // Removes this screen once TripCompanion has been started.
                    TimerContacts.this.finish();

                }
            }
        });

        //get the local database
        db = AppDatabase.getInstance(this);

        // The SEND_SMS request is made on creation while it is not granted, once the contacts
        // permission is held; otherwise it follows the contacts answer. Its answer is not handled
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // checkForSmsPermission itself skips the request when SEND_SMS is already granted.
            checkForSmsPermission();
        }
        // Static state outlives a single activity instance, so each creation starts from a fresh
        // list. This must happen before showContacts, because LoadContact copies selectUsers into
        // its users field when it is constructed.
        selectUsers = new ArrayList<>();
        // Either requests the contacts permission or starts the background load; the rest of the
        // screen works while contacts load.
        showContacts();
    }


    /**
     * Called from onCreate, and again from onRequestPermissionsResult after a grant. Below Android
     * M, no runtime check is made, because permissions there are granted at install.
     */
    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Asynchronous. No cursor is opened on this path, so phones keeps its earlier value
            // until a grant leads back into this method.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            //After this point you wait for callback in onRequestPermissionsResult(int, String[], int[]) overriden method
        } else {
            // Android version is lesser than 6.0 or the permission is already granted.
            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            //asyncTask call
            new LoadContact(this).execute();
        }
    }


    /**
     * Only the contacts request code is handled. An empty grantResults, as when the request is
     * interrupted, falls into the denial branch.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // After a grant the check in showContacts now passes, so this call opens the
                // cursor and starts LoadContact.
                showContacts();
            } else {
                // On denial the list stays empty, and the loader started by onPreExecute never
                // runs because no task is started.
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
            // Runs after either answer, so the SMS request always follows the contacts dialog
            // rather than overlapping it.
            checkForSmsPermission();
        }
    }


    /**
     * Called by the adapter when a row is tapped. The name and phone become the chip label and
     * info, which the save handler later reads with getLabel and getInfo. pos and contacts are not
     * used here.
     */
    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> contacts) {


        // The save button and chip row become visible on the first pick and stay visible.
        addUsersToCircle.setVisibility(View.VISIBLE);
        chipsInput.setVisibility(View.VISIBLE);

        // Chips are added in tap order, and the save handler fills slots in that same order.
        chipsInput.addChip(name, phone);

        // After each addition the chip field loses focus and is disabled, so typing continues in
        // the search field.
        chipsInput.clearFocus();
        chipsInput.setClickable(false);
        chipsInput.setFocusable(false);
        chipsInput.setEnabled(false);

        userContact.requestFocus();


    }

    /**
     * Called from onPostExecute with the adapter it just built; each call adds another watcher to
     * userContact.
     */
    private void addSearchListener(final ContactsAdapter adapters) {
        userContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                System.out.println("========We are listening");

                // Filters on the whole current text on every change, not only the typed
                // characters.
                adapters.getFilter().filter(s.toString());


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Runs before each change and points the adapter's searcherFiltered at
                // originalLoad, the list in load order, before onTextChanged filters. It writes
                // through the static adapter, which is the same instance passed in as adapters
                // when onPostExecute makes the call.
                adapter.searcherFiltered = originalLoad;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Static, so it holds no implicit reference to the activity. It reaches views and lists
     * through the static fields, and the activity only through activityReference.
     */
    public static class LoadContact extends AsyncTask<Void, Void, Void> {
        private WeakReference<TimerContacts> activityReference;
        /**
         * Field initializers run during construction, so this captures whatever phones holds when
         * new LoadContact is called. showContacts opens the cursor just before that.
         */
        private final Cursor cursor = phones;
        /**
         * The same capture for selectUsers. doInBackground fills the list onCreate created, even
         * after selectUsers is later reassigned.
         */
        private final ArrayList<Contact> users = selectUsers;
        // only retain a weak reference to the activity
        LoadContact(TimerContacts context) {
            activityReference = new WeakReference<>(context);
        }


        /**
         * Returns the static field, not users. Before onPostExecute both are the same list;
         * afterwards this is the reordered list.
         */
        public ArrayList<Contact> getSelectUsers() {

            return selectUsers;

        }


        /**
         * Runs on the main thread before the background work. It hides the muted logo and plays
         * the loader in its place.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);

            // The animation asset follows the dark mode flag.
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                loader.setAnimation("usalama_large_white.json");
            } else {
                loader.setAnimation("usalama_large.json");
            }



            loader.playAnimation();
            // Infinite reverse repeat keeps the loader running until onPostExecute cancels it.
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);
            // The status label is set here; neither branch of onPostExecute changes it.
            text_contacts_status.setText("Loading Contacts");
        }


        /**
         * Runs off the main thread and touches only the captured cursor and list, never the views.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            String name = "";
            String phoneNumber = "";
            if (cursor != null) {
                Log.e("count", "" + cursor.getCount());
                cursor.getCount();

                // Holds the previous row's whitespace-free number. Because it starts at "0", a
                // first row whose number is exactly "0" is also skipped.
                String phoneNumberPrev = "0";
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndex("contact_id"));
                    // Rows arrive sorted by display name in ascending order, as requested in
                    // showContacts.
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    System.out.println("selectUserContact "+name);
                    String phoneNumberOriginal = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    // All whitespace is removed, so "12 34" and "1234" compare as equal.
                    phoneNumber = phoneNumberOriginal.replaceAll("\\s", "");


                    // Only back-to-back repeats are dropped. Example: numbers "1234", "12 34",
                    // "5678", "1234" in that order give "1234", "5678", "1234".
                    if (phoneNumber.equals(phoneNumberPrev)) {
                        // skip a number repeated right after itself

                    } else {
                        // Each kept row becomes its own Contact, so one person with two different
                        // numbers appears twice.
                        Contact contct = new Contact(name, phoneNumber);
                        users.add(contct);


                        contct.addNumber(name, phoneNumber);


                    }

                    // Updated for skipped rows too, so a run of three equal numbers keeps only the
                    // first.
                    phoneNumberPrev = phoneNumber;

                }
                // The task closes the cursor it was handed; phones still points at it afterwards.
                cursor.close();
            } else {
                // With no cursor, users stays empty and onPostExecute shows the empty layout.
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        /**
         * Runs on the main thread after the load. It reorders the list, builds the adapter,
         * registers this activity as the card-click listener and attaches the search watcher. It
         * stops early when activityReference no longer holds the activity.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            TimerContacts activity = activityReference.get();
            if (activity == null) {
                return;
            }

            @SuppressLint("WrongConstant") LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

            // Keeps the list in load order. contacts below is a separate new list, so reordering
            // it leaves originalLoad unchanged.
            originalLoad = users;

            int usersSize = users.size();

            System.out.println("selectUsers+++ " + usersSize);

            ArrayList<Contact> contacts = new ArrayList<>();

            ArrayList<Contact> digitsList = new ArrayList<>();

            // Names made only of digits, optionally with one decimal part such as "0712" or
            // "12.5", or blank after trimming, are held back and appended after the named
            // contacts. Example: "Ann", "0712", "Bob", " " becomes "Ann", "Bob", "0712", " ",
            // keeping each group's relative order.
            for (int i = 0; i < users.size(); i++) {

                Contact contact = users.get(i);

                //If contact's name is just all numeric or empty, they will be added to digitsList
                //Otherwise, they will be directly added to contacts.
                if (contact.getName().matches("\\d+(?:\\.\\d+)?") || contact.getName().trim().length() == 0) {
                    digitsList.add(contact);
                    Log.d("Removed Contact", new Gson().toJson(contact));

                } else {
                    contacts.add(contact);

                }
            }

            //Append users from digitsList after the named contacts
            contacts.addAll(digitsList);

            //Update the list with the new data.
            selectUsers = contacts;

            // The adapter is built over the reordered list. The activity is passed in both as
            // context and, below, as the click listener.
            adapter = new ContactsAdapter(activity, selectUsers, activity);
            contactsListView.setAdapter(adapter);

            // Loads the down-to-up layout animation, which plays on the list's next layout pass.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    activity,
                    R.anim.layout_animation_down_to_up);

            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();

            // Listener and search watcher are attached only after the adapter exists, because both
            // work through it.
            adapter.setListener(activity);
            activity.addSearchListener(adapter);


            // Both branches stop the loader, switch it to the muted image and show the muted logo.
            // They differ only in whether the list or the empty layout is shown, and the search
            // field is made visible only when there is at least one contact.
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

                // The search field's visibility is left as it was in this branch.
                relative_empty.setVisibility(View.VISIBLE);
                contactsListView.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Requests SEND_SMS only when it is not yet granted; the answer carries request code 1.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);

        }
    }

    /**
     * finishAffinity finishes this activity and those below it in the task that share its
     * affinity. TripCompanion is then started, sliding in from the right.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();

        Intent intent = new Intent(TimerContacts.this, TripCompanion.class);
        startActivity(intent);
        Animatoo.animateSlideRight(this);
    }


}
