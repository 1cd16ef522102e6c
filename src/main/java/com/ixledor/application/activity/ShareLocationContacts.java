/*
 * Lets the user pick one to five phone contacts, shown as chips, and saves each pick's name and
 * number into five numbered slots in shared preferences before opening ShareMyLocation. onCreate
 * applies the saved theme, wires the toolbar and confirm buttons, asks for SMS permission when
 * contacts access is already held, and then calls showContacts. showContacts opens a cursor over
 * the contacts provider's phone rows and hands it, through a static field, to the LoadContact
 * task. That task reads the rows off the main thread, then builds the ContactsAdapter and the
 * search listener and shows either the list or the empty panel. A tap on a card comes back through
 * onCardClicked, which adds a chip; the views, cursor and lists are static so the static task can
 * reach them without holding the activity.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.ValueAnimator;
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
 * Acts as the ContactsIObserver for its own list, so a tap on a contact card arrives at
 * onCardClicked. LoadContact passes this activity to the ContactsAdapter constructor and to
 * setListener once loading finishes.
 */
public class ShareLocationContacts extends AppCompatActivity implements ContactsIObserver {
    /**
     * selectUsers starts as the empty list that LoadContact fills, and is then replaced by a
     * reordered copy with named contacts first, which the adapter shows. originalLoad keeps the
     * list in cursor order, and the search watcher hands it back to the adapter before each text
     * change.
     */
    static ArrayList<Contact> selectUsers, originalLoad;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Static so that both the search TextWatcher and the task can reach the current adapter. It is
     * replaced with a new adapter each time a LoadContact run finishes.
     */
    static ContactsAdapter adapter;
    /**
     * userContact is the search field whose text filters the list. text_contacts_status holds the
     * message shown while loading.
     */
    static TextView userContact, text_contacts_status;
    /**
     * selectWalkUsers is the confirm button, made visible when the first chip is added.
     * relative_empty is the panel shown when loading yields no contacts.
     */
    static RelativeLayout selectWalkUsers, relative_empty;
    /**
     * Lottie view that loops while contacts load and is switched to a still drawable once loading
     * ends.
     */
    static LottieAnimationView loader;
    static ImageView muted_logo;
    private static ListView contactsListView;
    /**
     * Handle from AppDatabase.getInstance, set in onCreate. It is public and static, so it can be
     * reached through the class name.
     */
    public static AppDatabase db;
    ChipsInput chipsInput;
    /**
     * Cursor over the phone rows, sorted by display name. It is set in showContacts just before a
     * LoadContact is created, because the task copies this field into its own field when it is
     * constructed. The task closes the cursor after reading it, so each load needs a new query.
     */
    static Cursor phones;
    /**
     * Single editor on the CredentialsPrefs file, reused for every write in the confirm handler.
     * apply() on it updates the in-memory preferences at once, and the slot-filling chain depends
     * on that.
     */
    private SharedPreferences.Editor credentialsEditor;
    public String delete_id;
    public boolean is_edit;
    private EmergencyContact emergencyContact;
    ImageView menu;
    private LoaderDialogGeneral loaderDialogGeneral;
    ImageView notificationNews;
    ShadowLayout shadowbutton;
    private Drawable yourDrawable;
    ImageView profile_pic;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in Constants so LoadContact, which has no activity in onPreExecute, can read
        // is_dark_mode from the same preferences file.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        // The theme must be set before setContentView. Otherwise the layout is inflated with the
        // theme from the manifest, not the one chosen here.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        // Every findViewById below needs this layout to be inflated first.
        setContentView(R.layout.activity_share_location_contacts);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Bar colours can only be set from Lollipop on, so on older releases the bars keep
            // their defaults. In dark mode both the status bar and the navigation bar get the same
            // dark colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be on for setStatusBarColor and
                // setNavigationBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {

            // In light mode only the status bar is recoloured. The navigation bar is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));


            }
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Views are stored in static fields so the static LoadContact task can change them without
        // a reference to this activity.
        contactsListView = findViewById(R.id.contacts_list);
        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        loader = findViewById(R.id.loader);
        selectWalkUsers = findViewById(R.id.selectWalkUsers);
        text_contacts_status = findViewById(R.id.text_contacts_status);
        chipsInput = findViewById(R.id.chips_input);
        // Created once here and reused for all slot writes in the confirm handler.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        menu = (ImageView) findViewById(R.id.menu);
        shadowbutton = (ShadowLayout) findViewById(R.id.shadowbutton);

        notificationNews = (ImageView) findViewById(R.id.notificationNews);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);

        // PushDownAnim adds its press animation and forwards the click. The menu button opens Home
        // without finishing this screen, so Back from Home returns here.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent j = new Intent(ShareLocationContacts.this, Home.class);
                        startActivity(j);
                    }
                });

        // The profile button opens MyProfileActivity with a FROM extra naming this screen, and
        // fades between the two. This screen stays on the back stack.
        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(view -> {
                    System.out.println("Yaay Finished");
                    Intent i = new Intent(ShareLocationContacts.this, MyProfileActivity.class);
                    i.putExtra("FROM", "ShareLocationContacts");
                    startActivity(i);

                    Animatoo.animateFade(ShareLocationContacts.this);

                });

        // The news button opens TabbedNewsLogsHome with the same FROM extra and a left slide,
        // again without finishing this screen.
        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(view -> {

                    Intent i = new Intent(ShareLocationContacts.this, TabbedNewsLogsHome.class);
                    i.putExtra("FROM", "ShareLocationContacts");
                    startActivity(i);
                    Animatoo.animateSlideLeft(ShareLocationContacts.this);
                });

        // A stored user_pic value is loaded as the image path when it is not empty. fit() with
        // centerCrop() scales the image to fill profile_pic's bounds and crops what overflows.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        } else {
            // Fallback when user_pic is empty: the image path is built from the stored user_id
            // plus a .JPG suffix. If user_id is missing, the path ends in just the suffix.
            Picasso.get()
                    .load("https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }
        // Confirm handler. It accepts one to five chips and writes each chip's label and info into
        // the first free of five name/phone preference slot pairs. It then starts ShareMyLocation
        // and finishes this screen.
        PushDownAnim.setPushDownAnimTo(selectWalkUsers)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chips are added only by onCardClicked. Each chip's label is therefore a
                        // contact name and its info is that contact's phone number.
                        List<? extends ChipInterface> selectedChipList = chipsInput.getSelectedChipList();
                        // With no chip chosen, a custom toast is shown and nothing is stored. The
                        // screen stays open.
                        if (selectedChipList.size() <= 0) {

                            // FBCustomToast is built from an icon, a rounded background and a
                            // typeface loaded from the app's font asset, then shown.
                            FBCustomToast toast = new FBCustomToast(ShareLocationContacts.this);
                            toast.setMsg("Please select at least one user");
                            toast.setIcon(ContextCompat.getDrawable(ShareLocationContacts.this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(ShareLocationContacts.this, R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();

                        } else if (selectedChipList.size() > 5) {
                            // More than five chips is rejected outright, since only five slots
                            // exist. No slot is written and the screen stays open.
                            FBCustomToast toast = new FBCustomToast(ShareLocationContacts.this);
                            toast.setMsg("You can only select 5 users");
                            toast.setIcon(ContextCompat.getDrawable(ShareLocationContacts.this, R.drawable.ic_cancel_white));
                            toast.setBackgroundDrawable(ContextCompat.getDrawable(ShareLocationContacts.this, R.drawable.home_roundedbutton_black));
                            toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                            toast.show();
                        } else {

                            for (ChipInterface s : selectedChipList) {
                                System.out.println("ChipInterface###" + " " + s.getLabel());
                            }
                            System.out.println("ChipInterface###" + " " + selectedChipList.size());

                            // The intent carries no extras. The chosen contacts are saved only in
                            // the preferences written below.
                            Intent i = new Intent(ShareLocationContacts.this, ShareMyLocation.class);

                            // Each size block below walks its chips in list order and puts each
                            // one into the first slot, from first to fifth, whose name is still
                            // empty. Example: if first and second already hold names and one chip
                            // is chosen, the chip goes to third.
                            if (selectedChipList.size() == 1) {
                                // A slot counts as free when its name key is missing or empty. The
                                // phone key is never checked; it is written together with the
                                // name.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    // getLabel supplies the contact name and getInfo the phone
                                    // number, matching the arguments of addChip in onCardClicked.
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(0).getInfo());
                                    // apply() updates the in-memory preferences before it returns.
                                    // The next getString in this handler therefore already sees
                                    // this slot as taken.
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }
                            }
                            // Two chips: the same first-free-slot chain runs for chip 0 and then
                            // again for chip 1. Example: with all slots empty, chip 0 lands in
                            // first, the re-check finds first taken, and chip 1 lands in second.
                            if (selectedChipList.size() == 2) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }
                                // The slots are read again after chip 0 was stored, so chip 1 goes
                                // to the next free slot instead of overwriting chip 0.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                            }
                            // Three chips, handled the same way for indices 0, 1 and 2. Example:
                            // with first to third already filled, chip 0 goes to fourth and chip 1
                            // to fifth. Chip 2 then finds no empty slot, so nothing is written for
                            // it.
                            if (selectedChipList.size() == 3) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Chip 1 of three sees the slot chip 0 just took as filled.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Chip 2 of three is checked after both earlier chips have been
                                // applied.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }
                            }
                            // Four chips, indices 0 to 3, each going into the next free slot in
                            // turn.
                            if (selectedChipList.size() == 4) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Last of the four chips. If earlier picks left all five slots
                                // filled, no branch matches and this chip is not stored.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                }
                            }
                            // Five chips. Each chip is stored, one per slot in list order, only
                            // when all five slots were empty beforehand. With k slots already
                            // taken, only the first 5 − k chips are written.
                            if (selectedChipList.size() == 5) {
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(0).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(0).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(1).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(1).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(2).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(2).getInfo());
                                    credentialsEditor.apply();
                                }
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(3).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(3).getInfo());
                                    credentialsEditor.apply();
                                }
                                // Chip 4 of five. When every earlier chip found a slot and the
                                // slots started empty, only fifth remains free at this point.
                                if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("first_share_name", "")).equals("")) {
                                    credentialsEditor.putString("first_share_name", selectedChipList.get(4).getLabel());
                                    credentialsEditor.putString("first_share_phone", selectedChipList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("second_share_name", "")).equals("")) {
                                    credentialsEditor.putString("second_share_name", selectedChipList.get(4).getLabel());
                                    credentialsEditor.putString("second_share_phone", selectedChipList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("third_share_name", "")).equals("")) {
                                    credentialsEditor.putString("third_share_name", selectedChipList.get(4).getLabel());
                                    credentialsEditor.putString("third_share_phone", selectedChipList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fourth_share_name", "")).equals("")) {
                                    credentialsEditor.putString("fourth_share_name", selectedChipList.get(4).getLabel());
                                    credentialsEditor.putString("fourth_share_phone", selectedChipList.get(4).getInfo());
                                    credentialsEditor.apply();
                                } else if (Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("fifth_share_name", "")).equals("")) {
                                    // The fifth slot ends the chain. No branch replaces an entry
                                    // that is already stored.
                                    credentialsEditor.putString("fifth_share_name", selectedChipList.get(4).getLabel());
                                    credentialsEditor.putString("fifth_share_phone", selectedChipList.get(4).getInfo());
                                    credentialsEditor.apply();
                                }
                            }
                            // The next screen is started before finish so the slide-down
                            // transition runs between the two. finish then removes this screen
                            // from the back stack.
                            startActivity(i);
                            Animatoo.animateSlideDown(ShareLocationContacts.this);
                            finish();
                        }
                    }
                });
        // The returned handle is kept in the static db field, so it outlives this activity
        // instance.
        db = AppDatabase.getInstance(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            checkForSmsPermission();
        }
        // The list must exist before showContacts. LoadContact copies selectUsers into its own
        // field when it is created and adds rows to that same object.
        selectUsers = new ArrayList<>();
        showContacts();
    }

    /**
     * Opens the phone cursor and starts LoadContact. On Marshmallow and later, when READ_CONTACTS
     * is missing, it only requests the permission and returns. onRequestPermissionsResult calls it
     * again once the permission is granted.
     */
    private void showContacts() {
        // Before Marshmallow, permissions are granted at install time, so the query runs without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The request code 100 is how onRequestPermissionsResult tells this answer apart
                // from the SMS request.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                //After this point you wait for callback in onRequestPermissionsResult(int, String[], int[]) overriden method
            } else {
                // read contact data
                phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                // The assignment to phones just above must come before this constructor, because
                // the task's cursor field is initialised from phones at construction.
                new LoadContact(this).execute();
            }
        } else {
            // read contact data
            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            // Same order as above: the cursor is assigned before the task is constructed.
            new LoadContact(this).execute();
        }
    }

    /**
     * Acts only on the contacts request code. The answer to the SEND_SMS request, code 1, matches
     * no branch and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            //We have the permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calls showContacts again, which now passes the permission check, queries the
                // provider and starts loading.
                showContacts();
            } else {
                //The user refused to grant permissions
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
            // Runs whether contacts access was granted or refused, so the SMS prompt follows the
            // contacts prompt in both cases.
            checkForSmsPermission();

        }
    }

    /**
     * Called by the adapter when a contact card is tapped. name becomes the chip's label and phone
     * its info, and the confirm handler later stores both in a slot.
     */
    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> contacts) {
        // The confirm button and the chip row appear on the first tap and stay visible afterwards.
        selectWalkUsers.setVisibility(View.VISIBLE);
        chipsInput.setVisibility(View.VISIBLE);
        chipsInput.addChip(name, phone);
        chipsInput.clearFocus();
        // The chip field is made non-clickable, non-focusable and disabled, so chips come only
        // from card taps and cannot be typed.
        chipsInput.setClickable(false);
        chipsInput.setFocusable(false);
        chipsInput.setEnabled(false);
        // Focus returns to the search field, so the keyboard input after a tap goes to filtering,
        // not to the chip field.
        userContact.requestFocus();


    }

    /**
     * Called by LoadContact.onPostExecute each time loading finishes. The watcher filters the
     * adapter passed in, while the reset before each change goes to the static adapter field;
     * onPostExecute sets both to the same object. Each call adds another watcher to userContact.
     */
    private void addSearchListener(final ContactsAdapter adapters) {
        userContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("========We are listening");
                // Filtering runs on every text change with the whole current text. Deleting
                // characters widens the result again, because the source was reset to the full
                // list just before.
                adapters.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // reset the adapter's source to the full contact list before filtering
                adapter.searcherFiltered = originalLoad;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Request code for the SEND_SMS prompt. It is distinct from the contacts code 100, and
     * onRequestPermissionsResult acts only on 100.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;

    /**
     * Asks for SEND_SMS when the screen opens with the contacts permission held, or else once the
     * contacts request is answered, so the two requests never run together.
     */
    private void checkForSmsPermission() {
        // Asks only while SEND_SMS is not held. Once it is granted, this method does nothing.
        if (ActivityCompat.checkSelfPermission(ShareLocationContacts.this,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            // Permission not yet granted. Use requestPermissions().
            // MY_PERMISSIONS_REQUEST_SEND_SMS is an
            // app-defined int constant. The callback method gets the
            // result of the request.
            ActivityCompat.requestPermissions(ShareLocationContacts.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * Back does not return to the previous screen. finishAffinity finishes this activity and the
     * activities directly below it in the task that share its affinity. ShareMyLocation is then
     * started fresh with a right slide.
     */
    @Override
    public void onBackPressed() {

        finishAffinity();
        finish();
        // startActivity still works here, because the finish calls above take effect only after
        // this method returns.
        startActivity(new Intent(ShareLocationContacts.this, ShareMyLocation.class));
        Animatoo.animateSlideRight(ShareLocationContacts.this);

    }


    /**
     * A static nested task, so it holds no implicit reference to the activity. It reads the cursor
     * and list from the activity's static fields. It changes the static views only from
     * onPreExecute and onPostExecute, which run on the main thread.
     */
    public static class LoadContact extends AsyncTask<Void, Void, Void> {
        private WeakReference<ShareLocationContacts> activityReference;
        /**
         * Copied when the task is constructed, so it is the cursor that showContacts assigned just
         * before. A later assignment to phones does not reach a task that is already running.
         */
        private final Cursor cursor = phones;
        /**
         * The same list object that selectUsers held at construction. Rows are added to it in
         * doInBackground, and onPostExecute later points selectUsers at a reordered copy.
         */
        private final ArrayList<Contact> users = selectUsers;


        // only retain a weak reference to the activity
        LoadContact(ShareLocationContacts context) {
            // The reference is checked in onPostExecute before the activity's methods are used.
            activityReference = new WeakReference<>(context);


        }


        /**
         * Runs on the main thread before loading starts. It hides the muted logo and starts the
         * loader animation.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);

            // The white animation asset is picked in dark mode and the regular one otherwise, read
            // from the same preference key onCreate used for the theme.
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {

                loader.setAnimation("usalama_large_white.json");

            } else {

                loader.setAnimation("usalama_large.json");
            }
            // The repeat settings follow playAnimation. INFINITE with REVERSE plays forward, then
            // backward, and so on, until cancelAnimation is called in onPostExecute.
            loader.playAnimation();
            loader.setRepeatCount(ValueAnimator.INFINITE);
            loader.setRepeatMode(ValueAnimator.REVERSE);

            // This message stays in place after loading; onPostExecute changes only the visibility
            // of other views.
            text_contacts_status.setText("Loading Contacts");




        }

        /**
         * Runs off the main thread and touches no views. It walks every phone row, removes all
         * whitespace from the number and adds a Contact per kept row to users. Example: "+1 555
         * 0100" becomes "+15550100".
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // A null cursor, from a failed query, skips loading and is only logged. users then
            // stays empty and onPostExecute shows the empty panel.
            if (cursor != null) {
                Log.e("count", "" + cursor.getCount());

                // num holds the last kept number and starts at "0". A row whose cleaned number
                // equals it is skipped. Only back-to-back repeats are caught, so the same number
                // on two rows far apart in the name-sorted cursor is kept twice.
                String num = "0";
                while (cursor.moveToNext()) {
                    // The contact id is read for each row but not passed to Contact.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String selectUserContact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    System.out.println("selectUserContact " + selectUserContact);
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // \\s matches spaces, tabs and line breaks, so all of them are removed, not
                    // just the ones at the ends.
                    phoneNumber = phoneNumber.replaceAll("\\s", "");

                    Contact selectUser;
                    if (phoneNumber.equals(num)) {
                        continue;
                    } else {
                        // Each kept row becomes a new Contact with the cleaned number. addNumber
                        // is then called with the same name and number on that object, after it
                        // has been added to users.
                        selectUser = new Contact(selectUserContact, phoneNumber);
                        users.add(selectUser);
                        selectUser.addNumber(selectUserContact, phoneNumber);
                    }
                    // Reached only for kept rows, because the skip branch continues first. A
                    // skipped row leaves num equal to its own number anyway.
                    num = phoneNumber;
                }
                // Closed after the last row, so this cursor cannot be read again. A new load needs
                // a fresh query from showContacts.
                cursor.close();
            } else {
                // Logged only when the query returned no cursor.
                Log.e("Cursor close 1", "----------------");
            }


            return null;
        }




        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If the weak reference has been cleared, the method returns early and the views keep
            // their loading state.
            ShareLocationContacts activity = activityReference.get();
            if (activity == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // originalLoad keeps the list in cursor order, before the names-first reordering
            // below. The search watcher resets the adapter to this list.
            originalLoad = users;
            System.out.println("selectUsers+++ " + users.size());


            // Reorders for display. Contacts with real names come first, and those whose name is
            // only a number or is blank go last; each group keeps its cursor order.
            ArrayList<Contact> namesList = new ArrayList<>();
            ArrayList<Contact> digitsList = new ArrayList<>();
            for (int j = 0; j < users.size(); j++) {
                Contact contact = users.get(j);
                String conName = contact.getName();

                // The pattern matches digits with an optional decimal part. So "12345" and "3.5"
                // go to digitsList, while "Office 2" stays in namesList. trim().length() == 0 also
                // sends empty or space-only names to the end.
                if (conName.matches("\\d+(?:\\.\\d+)?") || conName.trim().length() == 0) {
                    digitsList.add(contact);
                    Log.d("Removed Contact", new Gson().toJson(contact));
                } else {
                    namesList.add(contact);
                }
            }
            // Appending digitsList after namesList gives the final order. No contact is dropped
            // here; the log line above records only the moved ones.
            namesList.addAll(digitsList);
            // selectUsers now points to the new list. The task's users field and originalLoad
            // still point to the list built in doInBackground.
            selectUsers = namesList;

            // The activity is passed twice: once as the context and once as the ContactsIObserver
            // that receives card taps.
            adapter = new ContactsAdapter(activity, selectUsers, activity);
            contactsListView.setAdapter(adapter);
            // The down-to-up layout animation is scheduled so it plays once for the newly set
            // rows.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_down_to_up);
            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();
            // Registers the activity as the card listener a second time, through the adapter's
            // setter.
            adapter.setListener(activity);

            // The text watcher is added only now, once an adapter exists to filter.
            activity.addSearchListener(adapter);

            // In both branches the loader stops and a still icon takes its place. The branches
            // differ in whether the list and search field are shown or the empty panel is.
            if (selectUsers.size() > 0) {


                muted_logo.setVisibility(View.VISIBLE);

                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                // The Lottie view keeps showing this still drawable after its animation is
                // cancelled.
                loader.setImageResource(R.drawable.ic_usalama_muted);

                relative_empty.setVisibility(View.GONE);
                contactsListView.setVisibility(View.VISIBLE);




                // The search field is made visible only when there is something to search.
                userContact.setVisibility(View.VISIBLE);
            } else {
                // With no contacts, the empty panel replaces the list. The search field keeps the
                // visibility it had.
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
         * Returns the static selectUsers, which after onPostExecute is the names-first list, not
         * this task's users field.
         */
        public ArrayList<Contact> getSelectUsers() {
            return selectUsers;
        }

    }


}
