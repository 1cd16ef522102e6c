/*
 * Lets the user pick one or two phone contacts and hands them to WalkWithMeHome. onCreate applies
 * the dark-mode theme, wires the navigation buttons and loads the profile picture. It then
 * requests SEND_SMS, and the contacts load starts either at once when that permission is already
 * granted or later from onRequestPermissionsResult. showContacts may first ask for READ_CONTACTS,
 * then queries phone rows into the static cursor. LoadContact reads that cursor on a background
 * thread into the static selectUsers list, then on the UI thread reorders the list, builds the
 * ContactsAdapter and attaches the search watcher. Tapping a contact card adds a chip, and the
 * select button checks the chip count, saves the chosen contacts and opens WalkWithMeHome.
 */
package com.ixledor.application.activity;

import android.Manifest;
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

public class WalkerContacts extends AppCompatActivity implements ContactsIObserver {

    ChipsInput chipsInput;
    /**
     * These views are static so the static nested LoadContact can reach them without holding the
     * activity. Each onCreate assigns them again.
     */
    static RelativeLayout relative_empty;
    static LottieAnimationView loader;
    ShadowLayout selectWalkUsers;
    ShadowLayout shadowbutton;
    private static ListView contactsListView;
    private LoaderDialogGeneral loaderDialogGeneral;
    public boolean is_edit;

    static TextView userContact;
    static TextView text_contacts_status;

    private EmergencyContact emergencyContact;
    public String delete_id;
    /**
     * showContacts sets this just before it creates a LoadContact. The task copies the reference
     * in its constructor and closes the cursor once it has read it.
     */
    static Cursor phones;
    private SharedPreferences.Editor credentialsEditor;
    private Drawable yourDrawable;
    static ImageView muted_logo;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView notificationNews;
    /**
     * The two request codes only need to differ from each other. In onRequestPermissionsResult the
     * SEND_SMS result starts the contacts load and the READ_CONTACTS result loads the contacts.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =  1;
    ImageView menu;
    ImageView profile_pic;

    public static AppDatabase db;
    /**
     * Starts as the empty list that LoadContact fills. onPostExecute then replaces it with the
     * reordered list that backs the adapter.
     */
    static ArrayList<Contact> selectUsers;
    /**
     * Holds the list in query order. It is copied into the adapter's searcherFiltered before each
     * search edit, so every search starts from the full set.
     */
    static ArrayList<Contact> originalLoad;
    static ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.DarkTheme);
        }else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_walk_contacts);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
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

        contactsListView = findViewById(R.id.contacts_list);
        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        loader = findViewById(R.id.loader);
        selectWalkUsers = findViewById(R.id.selectWalkUsers);
        text_contacts_status = findViewById(R.id.text_contacts_status);
        chipsInput = (ChipsInput) findViewById(R.id.chips_input);


        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        // The select handler uses this editor. Its writes go through apply, so they are saved
        // asynchronously.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews =findViewById(R.id.notificationNews);
        profile_pic =findViewById(R.id.profile_pic);

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalkerContacts.this, Home.class);
                startActivity(intent);

            }
        });



        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(WalkerContacts.this, MyProfileActivity.class);
            intent.putExtra("FROM","WalkerContacts");
            startActivity(intent);
            Animatoo.animateFade(WalkerContacts.this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(WalkerContacts.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM","WalkerContacts");
            startActivity(intent);
            Animatoo.animateSlideLeft(WalkerContacts.this);
        });

        String userPic = Constants.credentialsSharedPreferences.getString("user_pic", "");
        // When user_pic is empty, the picture is loaded from a URL built from the stored user_id
        // instead.
        if (!Objects.requireNonNull(userPic).equals("")) {
            Picasso.get()
                    .load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);
        }else {
            Picasso.get()
                    .load("https://photos.example/android/client/userProfileImages/"+Constants.credentialsSharedPreferences.getString("user_id", "")+".JPG")
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }


        PushDownAnim.setPushDownAnimTo(selectWalkUsers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Chips are added only through onCardClicked, because the chip input itself is
                // disabled there.
                List<? extends ChipInterface> selectedChipList =  chipsInput.getSelectedChipList();

                // Only one or two chips are accepted. With zero or three or more, a toast is shown
                // and the screen stays as it is; for example, three chips show the "only select 2"
                // message.
                if (selectedChipList.size() <= 0) {
                    FBCustomToast toast = new FBCustomToast(WalkerContacts.this);
                    toast.setMsg("Please select at least one user");
                    toast.setIcon(ContextCompat.getDrawable(WalkerContacts.this, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(WalkerContacts.this, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                } else if (selectedChipList.size() > 2) {
                    FBCustomToast toast = new FBCustomToast(WalkerContacts.this);
                    toast.setMsg("You can only select 2 users");
                    toast.setIcon(ContextCompat.getDrawable(WalkerContacts.this, R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(WalkerContacts.this, R.drawable.home_roundedbutton_black));
                    toast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                    toast.show();
                }else{
                    for (ChipInterface myData : selectedChipList) {
                        System.out.println("ChipInterface### "+myData.getLabel());
                    }

                    // The first chip's label and info are the name and phone that onCardClicked
                    // added. They go into the extras and also into the walker_one_* preferences.
                    Intent intent = new Intent(WalkerContacts.this, WalkWithMeHome.class);
                    intent.putExtra("name", selectedChipList.get(0).getLabel());
                    intent.putExtra("phone", selectedChipList.get(0).getInfo());

                    credentialsEditor.putString("walker_one_name", selectedChipList.get(0).getLabel());
                    credentialsEditor.putString("walker_one_phone", selectedChipList.get(0).getInfo());
                    credentialsEditor.apply();

                    // With one chip, the second walker's extras are empty strings, and the
                    // walker_two_* preferences keep whatever values they already had.
                    if (selectedChipList.size() == 2){
                        intent.putExtra("nameTwo", selectedChipList.get(1).getLabel());
                        intent.putExtra("phoneTwo", selectedChipList.get(1).getInfo());

                        credentialsEditor.putString("walker_two_name", selectedChipList.get(1).getLabel());
                        credentialsEditor.putString("walker_two_phone", selectedChipList.get(1).getInfo());
                        credentialsEditor.apply();

                    }else{
                        intent.putExtra("nameTwo", "");
                        intent.putExtra("phoneTwo", "");
                    }


                    intent.putExtra("has_contact", true);
                    startActivity(intent);
                    Animatoo.animateSlideDown(WalkerContacts.this);
                    // finish takes this screen off the back stack after WalkWithMeHome has been
                    // started.
                    finish();
                }
            }
        });

        db = AppDatabase.getInstance(this);


        // The SMS permission is requested up front. While that request is pending, contacts load
        // from its result in onRequestPermissionsResult.
        checkForSmsPermission();
        // The list must exist before any LoadContact is built, because the task copies this
        // reference in its constructor. When the SMS request is pending, that happens later from
        // the permission callback.
        selectUsers = new ArrayList<>();
        // If SEND_SMS is already granted, no request dialog is pending, so contacts load now.
        // Otherwise the SEND_SMS callback starts the load, whether the permission was granted or
        // denied.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) ==
                PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
    }

    private void showContacts() {

        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission
                        .READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);
            //After this point you wait for callback in onRequestPermissionsResult(int, String[], int[]) overriden method
        } else {

            // Android version is lesser than 6.0 or the permission is already granted.
             phones = this.getApplicationContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" ASC");
            new LoadContact(this).execute();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        // A granted READ_CONTACTS calls showContacts again, which now takes the query branch. A
        // denial shows a toast and no contacts are loaded.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            } else {
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS) {
            showContacts();
        }
    }

    @Override
    public void onCardClicked(int pos, String selectUserContact, String selectUserPhone, ArrayList<Contact> mContacts) {

        // Each tap adds a chip with the contact name as its label and the phone as its info. The
        // input is then disabled and focus moves to the search field, so chips can only be added
        // through cards.
        selectWalkUsers.setVisibility(View.VISIBLE);
        chipsInput.setVisibility(View.VISIBLE);
        chipsInput.addChip(selectUserContact, selectUserPhone);
        chipsInput.clearFocus();
        chipsInput.setClickable(false);
        chipsInput.setFocusable(false);
        chipsInput.setEnabled(false);
        userContact.requestFocus();

    }

    /**
     * Before each edit, the shared adapter's searcherFiltered is reset to originalLoad, so the
     * filter runs over the full loaded list and not over the previous result. The current text is
     * then filtered as a whole; the parameter and the static adapter are the same object when this
     * is called from onPostExecute.
     */
    private void addSearchListener(final ContactsAdapter adapters) {
        userContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                adapter.searcherFiltered = originalLoad;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("========We are listening");
                adapters.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public static class LoadContact extends AsyncTask<Void,Void,Void>
    {
        /**
         * The weak reference lets a destroyed activity be collected during the load. onPostExecute
         * returns early when the reference has been cleared.
         */
        private WeakReference<WalkerContacts> activityReference;
        private final Cursor cursor;
        private final ArrayList<Contact> users;
        // only retain a weak reference to the activity
        LoadContact(WalkerContacts context) {
            activityReference = new WeakReference<>(context);
            // Both references are taken when the task is constructed, so phones and selectUsers
            // must already be set by then.
            cursor = phones;
            users = selectUsers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread. It shows a looping Lottie loader, choosing the
            // animation file to match the theme.
            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
                loader.setAnimation("usalama_large_white.json");
            }else{
                loader.setAnimation("usalama_large.json");
            }
            loader.playAnimation();
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);
            text_contacts_status.setText("Loading Contacts");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (cursor!=null) {
                Log.e("count", ""+cursor.getCount());
                cursor.getCount();
                // Only the last kept number is remembered, so only back-to-back duplicates are
                // skipped. For example, the rows "555 1234" and "5551234" keep one entry, but the
                // same number repeated later with another number in between is kept twice. A first
                // row whose number is exactly "0" is also skipped.
                String phoneNumberPrev="0";
                while (cursor.moveToNext())
                {
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    System.out.println("selectUserContact "+name);
                    // All whitespace is stripped, so numbers that differ only in spacing compare
                    // as equal.
                    String phoneNumber = (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).replaceAll("\\s", "");
                    // Skip a number identical to the one just added
                    if (!phoneNumber.equals(phoneNumberPrev)) {
                        Contact selectUser = new Contact(name, phoneNumber);
                        users.add(selectUser);
                        selectUser.addNumber(name,phoneNumber);
                        phoneNumberPrev = phoneNumber;
                    }
                }
                // When the cursor is null, nothing is added, users stays empty and onPostExecute
                // shows the empty state.
                cursor.close();
            }
            else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            WalkerContacts activity = activityReference.get();
            if (activity == null) {
                return;
            }
            final LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ArrayList<Contact> withEmptyName = new ArrayList<>();
            ArrayList<Contact> listWithoutEmptyName = new ArrayList<>();
            // originalLoad keeps the list in query order. selectUsers is reassigned below, so the
            // two then refer to different lists.
            originalLoad = users;
            System.out.println("selectUsers+++ " +users.size());

            // Contacts whose name is empty or only a number go to the end of the list
            for (int i = 0; i < users.size(); i++) {
                Contact contact = users.get(i);
                // A name counts as empty if it is blank or only a number, such as "12345" or "3.5"
                // with one optional decimal part. These contacts move to the end and keep their
                // order, so [Ann, "0712", Bob] becomes [Ann, Bob, "0712"].
                if (contact.getName().matches("\\d+(?:\\.\\d+)?") || contact.getName().trim().length() == 0) {
                    withEmptyName.add(contact);
                    Log.d("Removed Contact", new Gson().toJson(contact));
                }else{
                    listWithoutEmptyName.add(contact);
                }
            }

            listWithoutEmptyName.addAll(withEmptyName);
            selectUsers = listWithoutEmptyName;

            adapter = new ContactsAdapter(activity, selectUsers, activity);
            contactsListView.setAdapter(adapter);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,R.anim.layout_animation_down_to_up);
            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();

            // The activity is registered as the ContactsIObserver, so card taps arrive in
            // onCardClicked.
            adapter.setListener(activity);
            activity.addSearchListener(adapter);

            // Either way the loader is stopped. With contacts, the list and search field are
            // shown; with none, the empty-state layout replaces the list.
            if (selectUsers.size() > 0){
                muted_logo.setVisibility(View.VISIBLE);
                loader.setVisibility(View.INVISIBLE);
                loader.cancelAnimation();
                loader.setImageResource(R.drawable.ic_usalama_muted);
                relative_empty.setVisibility(View.GONE);
                contactsListView.setVisibility(View.VISIBLE);
                userContact.setVisibility(View.VISIBLE);
            }else{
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
         * Returns whatever the static list holds at the moment of the call, which after
         * onPostExecute is the reordered list.
         */
        public ArrayList<Contact> getSelectUsers() {
            return selectUsers;
        }

    }


    private void checkForSmsPermission() {
        // A request is made only when SEND_SMS is missing. The answer comes back in
        // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_SEND_SMS.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }


    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so WalkWithMeHome
        // starts without this screen beneath it.
        finishAffinity();
        finish();
        Intent intent = new Intent(WalkerContacts.this, WalkWithMeHome.class);
        startActivity(intent);
        Animatoo.animateSlideRight(WalkerContacts.this);
    }

}
