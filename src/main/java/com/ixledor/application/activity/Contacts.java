/*
 * Lets the user pick one of the device's phone contacts as an emergency contact, save it locally,
 * report it to a server and notify the contact by SMS. onCreate picks the theme from shared
 * preferences, wires the navigation buttons and asks for SEND_SMS, then showContacts opens a
 * contacts cursor that LoadContact reads in the background into the static selectUsers list and
 * hands to a ContactsAdapter. A tapped card (onCardClicked) opens a confirmation dialog, and
 * confirming runs InsertTask, whose completion calls setResult to either delete the replaced row
 * or upload the new one, then send the SMS and finish. A server-assigned id is written back
 * through GetUID and UpdateUsalamaIdTask. Views, lists, the cursor and the database are static
 * fields, so the static nested tasks share them with whichever Contacts instance last assigned
 * them.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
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
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.ContactsAdapter;
import com.ixledor.application.beans.Contact;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.iobserver.ContactsIObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContactsIObserver so the adapter can report a tapped contact through onCardClicked.
 */
public class Contacts extends AppCompatActivity implements ContactsIObserver {
    ImageView menu;
    CustomDialogClassMessage cdd;
    /**
     * Stays null until LoadContact.onPostExecute builds it, which is why the search watcher checks
     * it before use.
     */
    static ContactsAdapter adapter;
    private static ListView contactsListView;
    /**
     * Static so the static AsyncTask subclasses can reach the database without going through their
     * weak activity reference; it is set in onCreate, before any of those tasks is started.
     */
    public static AppDatabase db;
    private SharedPreferences.Editor credentialsEditor;
    static TextView userContact;
    ShadowLayout shadowbutton;
    private LoadContact loadContact;
    ImageView profile_pic;
    ImageView notificationNews;
    /**
     * Opened by showContacts and read to the end, then closed, by LoadContact.doInBackground; each
     * showContacts call replaces it with a fresh cursor.
     */
    static Cursor phones;
    static LottieAnimationView loader;
    static TextView text_contacts_status;
    static RelativeLayout relative_empty;
    /**
     * Read from the launching intent; when true, delete_id is parsed as the integer id of the
     * stored contact that the new pick replaces.
     */
    public boolean is_edit;
    public String delete_id;
    static ImageView muted_logo;

    /**
     * The two request codes let onRequestPermissionsResult tell the SMS and contacts permission
     * callbacks apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    private Drawable yourDrawable;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private EmergencyContact emergencyContact;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * originalLoad ends up holding the list in cursor order, while selectUsers is swapped for the
     * reordered list that the adapter shows.
     */
    static ArrayList<Contact> originalLoad;
    static ArrayList<Contact> selectUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before setContentView because the theme has to be applied before
        // the layout is inflated, or the views would take the default theme.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.DarkTheme);
        }else{
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_contacts);
        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check; a shadow colour of 0 is fully transparent ARGB, so the profile button casts no
        // visible shadow in dark mode.
        if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores the bar colours set
                // next.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
                // update shadow color
                shadowbutton.setShadowColor(0);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Light mode recolours only the status bar and leaves the navigation bar at the
                // theme's colour.
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
                // update shadow color
                shadowbutton.setShadowColor(ResourcesCompat.getColor(getResources(), R.color.other_shadow_color,
                        null));

            }
        }
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        contactsListView = findViewById(R.id.contacts_list);
        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        loader = findViewById(R.id.loader);
        text_contacts_status = findViewById(R.id.text_contacts_status);
        // Opens the emergency contact list on top of this screen without finishing it.
        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Contacts.this,
                        EmergencyContactActivity.class);
                startActivity(i);
            }
        });


        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(v -> {
            System.out.println("Yaay Finished");
            startActivity(new Intent(this, MyProfileActivity.class).putExtra("FROM", "Contacts"));
            Animatoo.animateFade(this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            startActivity(new Intent(this, TabbedNewsLogsHome.class).putExtra("FROM", "Contacts"));
            Animatoo.animateSlideLeft(this);
        });
        // A stored user_pic URL takes priority; otherwise the image URL is built from the stored
        // user_id followed by ".JPG".
        if(!Constants.credentialsSharedPreferences.getString("user_pic", "").equals("")){
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", "")).fit().centerCrop().placeholder(yourDrawable).into(profile_pic);
        }else {
            Picasso.get().load("https://safeguard-app.example/android/client/userProfileImages/"+Constants.credentialsSharedPreferences.getString("user_id", "")+".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }

        // The database is fetched before showContacts, so it is already set when any background
        // task that uses it runs.
        db = AppDatabase.getInstance(this);
        // Absent extras give false and null, which selects the plain add path in setResult.
        is_edit = getIntent().getBooleanExtra("is_edit", false);
        delete_id = getIntent().getStringExtra("delete_id");
        checkForSmsPermission();
        // The list has to exist before showContacts, because LoadContact appends to it rather than
        // creating it.
        selectUsers = new ArrayList<>();
        showContacts();
        userContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each text change, points the adapter's searcherFiltered back at the full
                // loaded list, so the filter that onTextChanged starts is not limited to the
                // previous search's result.
                if (adapter != null) {
                    if(originalLoad != null){
                        adapter.searcherFiltered = originalLoad;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null && s != null) {
                    // Runs one filter pass per keystroke; android.widget.Filter performs it
                    // asynchronously and publishes the result on the main thread.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Below API 23, permissions are granted at install time, so the runtime check is skipped.
     * Otherwise a missing permission only triggers the request and returns, and
     * onRequestPermissionsResult calls back here once it is granted.
     */
    private void showContacts() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            // Passing a null projection, selection and arguments returns every phone row with
            // every column. Sorting by display_name places a contact's numbers next to each other,
            // which the adjacent-duplicate check in LoadContact depends on.
            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, "display_name ASC");
            loadContact = new LoadContact(this);
            loadContact.execute();
        }
    }

    /**
     * Both request codes are checked independently. grantResults can be empty when the request is
     * interrupted, so its length is tested before index 0 is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            } else {
                Toast.makeText(this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT).show();
            }
        }


        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Until you grant the permission, we cannot add emergency contacts", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Until you grant the permission, we cannot display the names", Toast.LENGTH_SHORT).show();
            }


        }
    }


    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> contacts) {
        // The dialog receives only the picked name and phone; the empty string fills its id slot.
        // Nothing is stored until the user confirms.
        cdd = new CustomDialogClassMessage("Confirmation", "ADD_CONTACT", this,"" ,name, phone);
        // The animation style is set on the window before show, so it applies to this showing;
        // requireNonNull fails fast if the dialog has no window.
        Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
        if (!cdd.isShowing()) {
            cdd.show();
        }
    }

    /**
     * The local write happens on InsertTask's background thread, and everything that follows
     * continues from InsertTask.onPostExecute.
     */
    private void saveIntoDb(String name, String phone_number) {
        emergencyContact = new EmergencyContact();
        emergencyContact.name = name;
        emergencyContact.phone_number = phone_number;
        new InsertTask(Contacts.this, emergencyContact).execute();
    }



    private void checkForSmsPermission()
    {
        // Asks only when the permission is not held yet; the answer arrives in
        // onRequestPermissionsResult with code 1.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG",
                    "Permission not yet granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * The text goes out only if SEND_SMS is already held at call time; otherwise this call just
     * asks for the permission and sends nothing.
     */
    public void smsSendMessage(String number)
    {
        SmsManager smsManager =
                SmsManager.getDefault();

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG",
                    "Permission not yet granted");
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.SEND_SMS },
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
        else{
            // The sent and delivery intents are null, so no result of the send is reported back to
            // the app.
            smsManager.sendTextMessage(
                    number, null,
                    "I have added you as an emergency contact on the Safeguard App, please download it and add me as an emergency contact as well http://safeguard-app.example/download",
                    null, null);
        }
    }


    /**
     * Runs only after InsertTask has written the row. An edit deletes the row named by delete_id
     * (here and on the server), while a new contact is uploaded. Both then text the contact and close this screen.
     */
    private void setResult(EmergencyContact note) {
        // Result code 1 equals Activity.RESULT_FIRST_USER, and the "note" extra carries the
        // entity's toString text.
        setResult(1, new Intent()
                .putExtra("note", note.toString()));

        // The edit path deletes the replaced row and does not call uploadEmergencyContact for the
        // new one; only the add path uploads.
        if (is_edit) {
            new DeleteTask(Contacts.this, delete_id).execute();
            FBCustomToast toasty;
            (toasty = new FBCustomToast(getApplication())).setMsg("Successfully Edited");
            toasty.setIcon(ContextCompat.getDrawable(getApplication(), R.drawable.ic_info));
            toasty.setBackgroundDrawable(ContextCompat.getDrawable(getApplication(), R.drawable.home_roundedbutton_green));
            toasty.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/century-gothic.ttf"));
            toasty.show();
        }else{
            FBCustomToast toasty;
            (toasty = new FBCustomToast(getApplication())).setMsg("Successfully Added Contacts");
            toasty.setIcon(ContextCompat.getDrawable(getApplication(), R.drawable.ic_info));
            toasty.setBackgroundDrawable(ContextCompat.getDrawable(getApplication(), R.drawable.home_roundedbutton_green));
            toasty.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/century-gothic.ttf"));
            toasty.show();
            // The server's id for this contact is stored later, through GetUID, which finds the
            // local row by phone number.
            uploadEmergencyContact(note.name, note.phone_number, note.uid, note);

        }
        // Both paths end here. The tasks started above hold only weak references and use the
        // static db, so they keep running after finish.
        smsSendMessage(note.phone_number);
        finish();
    }



    /**
     * Sends name, phone and the stored user_id ("0" when none is stored) as form parameters. The
     * reply is expected as JSON holding a "sign_results" array of objects with "error",
     * "usalama_id" and "message".
     */
    public void uploadEmergencyContact(final String userName, final String user_phone_number, final int note_uid, EmergencyContact note){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_emergency_contact,
                response -> {
                    // An empty reply, a missing array, or an empty array stores nothing; malformed
                    // JSON is only printed as a stack trace.
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("sign_results");

                            if (jsonArray.length() > 0) {
                                String error = "";
                                String message = "";
                                String usalama_id = "";
                                // The loop overwrites the three values on each pass, so only the
                                // last array element counts: with two entries, the second entry's
                                // usalama_id is the one stored.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    error = jsonObject1.getString("error");
                                    usalama_id = jsonObject1.getString("usalama_id");
                                    message = jsonObject1.getString("message");

                                }

                                System.out.println("Whaaaaaaaaaaaaaaaaaaaaaaat "+usalama_id);
                                // Runs in the Volley response callback on the main thread, so the
                                // lookup and update are moved to background tasks.
                                new GetUID(Contacts.this, user_phone_number, usalama_id).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                volleyError -> System.out.println("volleyError response "+volleyError.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values, so a null name or phone throws
                // NullPointerException here; requireNonNull does the same for user_id.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("name", userName);
                params.put("phone", user_phone_number);
                params.put("user_id", Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_id", "0")));
                return params;
            }
        };
        // Uses the queue shared through Constants rather than creating a new queue for each
        // upload.
        RequestQueue requestQueue = Constants.getRequestQueue(getApplicationContext());
        //setting up retry policy for the given string request
        //3000 is the time in milliseconds to define the timeout field for the given request
        // 10 is the maximum number of retries
        // 1f is the backoff multiplier used to determine the timeout of the next retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }


    /**
     * Wraps UpdateUsalamaIdTask, turning the numeric row id into the string form that the task
     * takes.
     */
    private void setResultUid(Integer note_id, String usalama_id) {
        new UpdateUsalamaIdTask(Contacts.this,usalama_id, String.valueOf(note_id)).execute();
    }

    private void setResultUid(ContactsAdapter adapters) {

    }


    /**
     * Writes a server-assigned usalama_id onto the stored row whose id is u_id, on a background
     * thread, using the static db.
     */
    private static class UpdateUsalamaIdTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Contacts> activityReference;
        String u_id;
        String usalama_id;
        // only retain a weak reference to the activity
        UpdateUsalamaIdTask(Contacts context, String usalama_id, String u_id) {
            activityReference = new WeakReference<>(context);
            this.u_id = u_id;
            this.usalama_id = usalama_id;
        }

        @Override
        protected Boolean doInBackground(Void... contacts) {
            Contacts context = activityReference.get();
            System.out.println("usalama_id "+usalama_id+" u_id "+u_id);
            db.emergencyContactDao().updateUsalamaId(usalama_id, u_id);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {

            System.out.println("success");
        }
    }

    /**
     * Finds the local row id for a phone number in the background, then starts UpdateUsalamaIdTask
     * from onPostExecute on the main thread.
     */
    private static class GetUID extends AsyncTask<Void, Void, Integer> {

        private WeakReference<Contacts> activityReference;
        String phone;
        String usalama_id;
        // only retain a weak reference to the activity
        GetUID(Contacts context, String phone, String usalama_id) {
            activityReference = new WeakReference<>(context);
            this.phone = phone;
            this.usalama_id = usalama_id;
        }

        @Override
        protected Integer doInBackground(Void... contacts) {
            Contacts context = activityReference.get();

            // If no row matches, a null Integer comes back, and String.valueOf on it passes the
            // text "null" on as the id.
            return db.emergencyContactDao().loadByIdPhone(phone);
        }

        @Override
        protected void onPostExecute(Integer uid) {

            Contacts context = activityReference.get();
            // The activity may already be gone, so context can be null. UpdateUsalamaIdTask never
            // reads its reference, so the update still runs.
            new UpdateUsalamaIdTask(context, usalama_id, String.valueOf(uid)).execute();

        }
    }

    /**
     * Removes the stored contact named by delete_id and keeps its phone number for the server-side
     * update in onPostExecute.
     */
    private static class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Contacts> activityReference;
        String delete_id;
        String phone;
        // only retain a weak reference to the activity
        DeleteTask(Contacts context, String delete_id) {
            activityReference = new WeakReference<>(context);
            this.delete_id = delete_id;
        }

        @Override
        protected Boolean doInBackground(Void... n) {
            Contacts context = activityReference.get();

            // Integer.parseInt requires delete_id to be a decimal integer string; null or other
            // text throws NumberFormatException on the background thread.
            EmergencyContact emergencyContact =  db.emergencyContactDao().loadById(Integer.parseInt(delete_id));
            // The number is copied into a field before the delete, so onPostExecute on the main
            // thread can still pass it on.
            phone = emergencyContact.phone_number;
            db.emergencyContactDao().delete(emergencyContact);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {

            System.out.println("success");
            // the server drops the replaced contact too, as it does on a delete
            EmergencyContactActivity.updateDelete(activityReference.get(), delete_id, phone);
        }
    }

    /**
     * Stores one new contact in the background. onPostExecute continues with setResult only while
     * the activity is still reachable; otherwise the row stays saved, but no upload or SMS
     * follows.
     */
    public static class InsertTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Contacts> activityReference;
        private EmergencyContact note;

        // only retain a weak reference to the activity
        InsertTask(Contacts context, EmergencyContact note) {
            activityReference = new WeakReference<>(context);
            this.note = note;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Contacts context = activityReference.get();

            db.emergencyContactDao().insertAll(note);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // doInBackground returns true whenever insertAll returns normally, so this branch runs
            // after each completed insert.
            if (bool) {
                Contacts context = activityReference.get();

                if (context != null) {
                    context.setResult(note);
                }
                System.out.println("Note string "+note.toString());
            }
        }
    }

    /**
     * An inner, non-static class, so its buttons can call the enclosing activity's saveIntoDb and
     * assign its credentialsEditor.
     */
    class CustomDialogClassMessage extends Dialog implements
            View.OnClickListener {

        public ImageView cancel;
        public RelativeLayout thumbs_up;
        public Activity c;
        public Dialog d;
        TextView textViewParagraph;
        public String title;
        public String action;
        public String id;
        public String name;
        public String phone;

        TextView textViewTitle;

        /**
         * Used by onCardClicked. The title becomes the heading and the name fills the question
         * text; the phone is only passed on to saveIntoDb.
         */
        public CustomDialogClassMessage(String title, String action, Activity a, String id, String name, String phone) {
            super(a);
            c = a;
            this.id = id;
            this.name = name;
            this.action = action;
            this.title = title;
            this.phone = phone;
        }

        /**
         * Leaves title, name and phone null. If this dialog were shown, String.format would print
         * "null" in place of the name.
         */
        public CustomDialogClassMessage(ContextThemeWrapper contextThemeWrapper, Activity a) {
            super(contextThemeWrapper);
            c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reassigns the shared preferences in Constants and the enclosing activity's editor
            // from the dialog's activity.
            Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
            credentialsEditor = Constants.credentialsSharedPreferences.edit();
            // requestWindowFeature must come before setContentView; Android throws once content
            // has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.generic_dialog_layout);
            thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
            cancel = (ImageView) findViewById(R.id.cancel_action);

            textViewTitle = (TextView) findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);
            textViewParagraph = (TextView) findViewById(R.id.textViewParagraph);
            textViewParagraph.setText(String.format("Are you sure, you want to add %s as your emergency contact?", name));
            thumbs_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes at once, while the insert keeps running in InsertTask,
                    // which ends by finishing the activity.
                    saveIntoDb(name, phone);
                    dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });



        }

        @Override
        public void onClick(View v) {
            // Handles the same two ids with the same actions as the listeners set in onCreate.
            switch (v.getId()) {
                case R.id.thumb_up:
                    saveIntoDb(name, phone);
                    dismiss();
                    break;
                case R.id.cancel_action:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    }


    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity. A fresh EmergencyContactActivity is then started, so back always lands there
        // with a slide-right transition rather than on the previous screen.
        finishAffinity();
        finish();
        startActivity(new Intent(Contacts.this, EmergencyContactActivity.class));
        Animatoo.animateSlideRight(Contacts.this);
    }

    /**
     * onPreExecute shows a looping loader on the main thread, doInBackground reads the cursor into
     * selectUsers, and onPostExecute reorders the list, builds the adapter and switches between
     * the list and the empty state.
     */
    public static class LoadContact extends AsyncTask<Void, Void, Void> {

        private WeakReference<Contacts> activityReference;
        // only retain a weak reference to the activity
        LoadContact(Contacts context) {
            activityReference = new WeakReference<>(context);
        }
        /**
         * Returns the static list, which holds the reordered contacts only after onPostExecute has
         * run.
         */
        public ArrayList<Contact> getSelectUsers(){
            return selectUsers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);
            if(Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
                // Picks the Lottie asset that matches the dark or light theme.
                loader.setAnimation("usalama_large_white.json");
            }else{
                loader.setAnimation("usalama_large.json");
            }
            loader.playAnimation();
            // Infinite repeats in REVERSE mode play the animation forward, then backward, until
            // onPostExecute cancels it.
            loader.setRepeatCount(ValueAnimator.INFINITE);
            loader.setRepeatMode(ValueAnimator.REVERSE);
            text_contacts_status.setText("Loading Contacts");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cursor is null if the query returned none, so nothing is added and the empty
            // state follows.
            if (phones != null) {
                Log.e("count", "" + phones.getCount());
                phones.getCount();

                // Only consecutive rows are compared. For rows "555 1234" then "5551234", both
                // become "5551234" and the second is skipped, while the same number appearing
                // later, after a different one, is kept.
                String previous_phone_number = "0";
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    System.out.println("selectUserContact " + name);

                    // Only whitespace is removed: "555-1234" and "5551234" still count as
                    // different numbers.
                    String phoneNumber = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s","");
                    // skip a number repeated right after itself
                    if (phoneNumber.equals(previous_phone_number)) {
                        continue;
                    }
                    Contact contact = new Contact(name, phoneNumber);
                    selectUsers.add(contact);

                    contact.addNumber(name, phoneNumber);
                    previous_phone_number = phoneNumber;

                }
                // The cursor is closed after a full pass, so it cannot be read again; a new load
                // needs a new query from showContacts.
                phones.close();

            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LayoutInflater layoutInflater = (LayoutInflater) activityReference.get().getSystemService(LAYOUT_INFLATER_SERVICE);
            // Captures the list before reordering, so originalLoad stays in cursor order
            // (alphabetical by display name) while the adapter shows the reordered list.
            originalLoad = selectUsers;
            System.out.println("originalLoad "+originalLoad.size());
            int selectUsersSize = selectUsers.size();
            System.out.println("selectUsers+++ " + selectUsersSize);
            ArrayList<Contact> selectUserCopy = new ArrayList<Contact>();
            ArrayList<Contact> selectUserRegCopy = new ArrayList<Contact>();
            // contacts with numeric or blank names go to the end of the list
            for(int x =0; x < selectUsers.size();x++) {
                Contact contact = selectUsers.get(x);
                // The pattern matches whole digit strings with an optional decimal part, such as
                // "12345" or "3.14", but not "+254 700" or "12-34". trim() also routes "" and "
                // " to the tail group.
                if (contact.getName().matches("\\d+(?:\\.\\d+)?") || contact.getName().trim().length() == 0) {
                    selectUserCopy.add(contact);
                    Gson gson = new Gson();
                    String json = gson.toJson(contact);
                    Log.d("Removed Contact", json);


                } else {
                    selectUserRegCopy.add(contact);

                }

            }
            // Each group keeps its original relative order, and the named contacts come first.
            selectUserRegCopy.addAll(selectUserCopy);
            selectUsers = selectUserRegCopy;

            adapter = new ContactsAdapter(activityReference.get(), selectUsers, activityReference.get());
            contactsListView.setAdapter(adapter);
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(activityReference.get(), R.anim.layout_animation_down_to_up);
            // scheduleLayoutAnimation makes the down-to-up animation run once, on the list's next
            // layout pass.
            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();


            adapter.setListener(activityReference.get());
            activityReference.get().setResultUid(adapter);
            // Both branches stop the loader and show the muted logo; only a non-empty result shows
            // the list and the search field, while an empty one shows the empty view.
            if(selectUsers.size() > 0) {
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
    }
}
