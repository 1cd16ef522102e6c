/*
 * Loads the phone's contacts into a searchable list, lets the user pick some of them as chips,
 * posts the picked names and numbers to the server, and texts an invitation to each number the
 * server sends back. onCreate checks permissions and calls showContacts, which runs LoadContact to
 * read the contacts cursor in the background and fill the list. Taps on the list come back through
 * onCardClicked and become chips. The save button sends one POST and splits the reply into two
 * number lists. Each list then feeds its own SMS chain: one number at a time, moving on when a
 * broadcast receiver has counted every sent part of the current message. The activity and the
 * static LoadContact task share state through static fields.
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements ContactsIObserver so the contacts adapter can report taps to this screen through
 * onCardClicked.
 */
public class CircleContacts extends AppCompatActivity implements ContactsIObserver{

    public static AppDatabase db;

    private BroadcastReceiver receiver;
    public String delete_id;
    private BroadcastReceiver receiverTwo;
    private BroadcastReceiver receiverTwo1;
    /**
     * These views are static because the nested LoadContact class is static and reaches them only
     * through these fields. onCreate must assign them before LoadContact runs.
     */
    private static ListView contactsListView;
    static ContactsAdapter adapter;
    /**
     * selectUsers is the list LoadContact appends to and then replaces with a reordered copy.
     * originalLoad keeps the list in cursor order, and the search listener filters from it.
     */
    static ArrayList<Contact> selectUsers, originalLoad;
    /**
     * The cursor is opened on the main thread in showContacts, then read and closed in
     * LoadContact.doInBackground.
     */
    static Cursor phones;
    static LottieAnimationView loader;
    static TextView text_contacts_status;
    static RelativeLayout relative_empty;
    private EmergencyContact emergencyContact;
    private SharedPreferences.Editor credentialsEditor;
    private LoaderDialogGeneral loaderDialogGeneral;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestQueue requestQueue;
    static TextView userContact;
    ImageView notificationNews, profile_pic;
    ShadowLayout addUsersToCircle, shadowbutton;
    ImageView menu;
    LinearLayout contactTags;
    static ImageView muted_logo;
    ChipsInput chipsInput;
    public boolean is_edit;
    boolean sent = false;
    boolean sent1 = false;

    /**
     * State for the chain that texts existing users: parts reported for the current message, total
     * parts of that message, and the index of the current number in allPhoneNumbers.
     */
    private int mMessageSentParts;
    private int mMessageSentTotalParts;
    private int mMessageSentCount;
    String currentPhoneNumber;

    /**
     * Same three counters for the chain that texts new users through allPhoneNumbers1.
     */
    private int mMessageSentParts1;
    private int mMessageSentTotalParts1;
    private int mMessageSentCount1;
    String currentPhoneNumber1;
    private String txtBody1;
    private Drawable yourDrawable;
    private String txtBody;


    /**
     * Number of messages actually handed to SmsManager by each chain. sendSMS and sendSMS1 only
     * send while the count is at most the size of the matching list.
     */
    private int count, count1;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    /**
     * These lists are static; each save empties them before adding the numbers the server returned.
     */
    public static ArrayList<String> allPhoneNumbers = new ArrayList<>();
    /**
     * sendSMS does nothing while this is true.
     */
    static boolean stop = false;
    public static ArrayList<String> allPhoneNumbers1 = new ArrayList<>();
    static boolean stop1 = false;
    /**
     * The response handler fills these, and sendNextMessage and sendNextMessage1 read them again
     * for every number after the first.
     */
    String text_message = "";
    String text_message1 = "";
    public static String message;
    public static String message1;

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences are put in a shared Constants field because LoadContact and the request
        // code read them through it.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        // The theme is chosen before setContentView so the layout inflates with the matching
        // style.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.circle_contacts);
        contactsListView = findViewById(R.id.contacts_list);

        View mMainLayout = (View) findViewById(R.id.mainLayout);

        // Gives the root layout the first focus instead of the first focusable child, such as the
        // search field.
        mMainLayout.requestFocus();
        //get the Firebase  Analytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Setting the status and navigation bar colours needs API 21, so older devices keep their
        // default bars.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        menu = (ImageView) findViewById(R.id.menu);
        shadowbutton = (ShadowLayout) findViewById(R.id.shadowbutton);
        notificationNews = (ImageView) findViewById(R.id.notificationNews);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);

        // Opens Home on top of this screen without finishing it.
        PushDownAnim.setPushDownAnimTo(menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent homeIntent = new Intent(CircleContacts.this, Home.class);
                        startActivity(homeIntent);
                    }
                });

        PushDownAnim.setPushDownAnimTo(shadowbutton)
                .setOnClickListener(v -> {
                    System.out.println("Yaay Finished");
                    Intent profileIntent = new Intent(CircleContacts.this, MyProfileActivity.class);

                    profileIntent.putExtra("FROM", "CircleContacts");
                    startActivity(profileIntent);
                    //animate
                    Animatoo.animateFade(CircleContacts.this);
                });

        PushDownAnim.setPushDownAnimTo(notificationNews)
                .setOnClickListener(v -> {
                    Intent newsIntent = new Intent(CircleContacts.this, TabbedNewsLogsHome.class);

                    newsIntent.putExtra("FROM", "CircleContacts");
                    startActivity(newsIntent);
                    //animate
                    Animatoo.animateSlideLeft(CircleContacts.this);
                });

        // A stored picture URL is used when present. Otherwise the URL is built from the user id,
        // so a missing picture depends on the server having an image under that id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {

            Picasso.get()
                    .load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")))
                    .fit()
                    .centerCrop()
                    .placeholder(yourDrawable)
                    .into(profile_pic);

        } else {
            String image = "https://app.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG";
            Picasso.get()
                    .load(image)
                    .placeholder(yourDrawable)
                    .fit()
                    .centerCrop()
                    .into(profile_pic);
        }

        chipsInput = findViewById(R.id.chips_input);
        addUsersToCircle = findViewById(R.id.addUsersToCircle);

        // Asks for SEND_SMS early so the prompt appears before any invitation has to be sent.
        checkForSmsPermission();

        addUsersToCircle.setOnClickListener(v -> {

            // The list of chosen chips is captured here and read again in getParams when Volley
            // builds the request body.
            List mSelectedChip = chipsInput.getSelectedChipList();

            for (ChipInterface i : (List<ChipInterface>) mSelectedChip) {
                System.out.println("ChipInterface### " + i.getLabel());
            }

            // The dialog cannot be cancelled, which blocks the screen while the save is in flight.
            // Both the success handler and the error handler dismiss it.
            loaderDialogGeneral = new LoaderDialogGeneral(CircleContacts.this, "Saving...");
            Window window = loaderDialogGeneral.getWindow();
            Objects.requireNonNull(window).getAttributes().windowAnimations = R.style.DialogAnimation;
            loaderDialogGeneral.show();
            loaderDialogGeneral.setCancelable(false);


            System.out.println("//////upload_circle_members");

            // Volley calls the success and error lambdas on the main thread, so they can touch
            // views and start sends directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.upload_circle_members,
                    s -> {
                        System.out.println("//////upload_circle called " + s);

                        // Response is "<numbers of existing users>#<numbers of new users>"
                        String users_free = s.split("#")[0];
                        // The reply needs non-empty text after '#'. String.split drops trailing
                        // empty strings, so for "0711#" it returns one element and index 1 is out
                        // of range.
                        String users_new = s.split("#")[1];
                        allPhoneNumbers.clear();
                        allPhoneNumbers1.clear();

                        // Existing users get a join link made of the circle id, the circle name
                        // with spaces turned into '&', and the user id, joined by commas. For
                        // example, the name "My Family" becomes "My&Family".
                        if (!users_free.equals("")) {


                            text_message = "Hi, I have invited you to join my circle on the Safety App. Click here to join: https://circles.example/mycircles/" +
                                    Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "") + "," +
                                    Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_name, "").replace(" ", "&") + "," +
                                    Constants.credentialsSharedPreferences.getString("user_id", "");

                            // split drops a trailing empty entry, so "0711,0722," gives two
                            // numbers. Empty entries from doubled commas are filtered out below.
                            String[] splitNumbers = users_free.split(",");

                            for (int i = 0; i < splitNumbers.length; i++) {

                                if (!splitNumbers[i].equals("") && !splitNumbers[i].equals(",")) {
                                    allPhoneNumbers.add(splitNumbers[i]);
                                }

                            }

                            if (allPhoneNumbers.size() > 0) {
                                startSendMessages(text_message);
                            }

                        }

                        // Any value other than a lone comma gets here. An empty string still gives
                        // no sends: split("") returns [""], that entry is skipped, the list stays
                        // empty and no chain starts.
                        if (!users_new.equals(",")) {

                            text_message1 = "Hi, I have invited you to join my circle on the Safety App. Click here to download and join:" +
                                    "http://download.example/app";

                            String[] splitNumbers1 = users_new.split(",");

                            for (int i = 0; i < splitNumbers1.length; i++) {

                                if (!splitNumbers1[i].equals("") && !splitNumbers1[i].equals(",")) {
                                    allPhoneNumbers1.add(splitNumbers1[i]);
                                }

                            }

                            // The two chains can run at the same time. Each has its own counters,
                            // list, receiver and broadcast action.
                            if (allPhoneNumbers1.size() > 0) {
                                startSendMessages1(text_message1);
                            }

                        }

                        // The activity finishes right after the chains start. Sending carries on
                        // because both receivers are registered on the application context and
                        // keep using this instance's fields.
                        loaderDialogGeneral.dismiss();

                        FBCustomToast fbCustomToast = new FBCustomToast(CircleContacts.this);
                        fbCustomToast.setMsg("Successfully Added Members");
                        fbCustomToast.setIcon(ContextCompat.getDrawable(CircleContacts.this, R.drawable.ic_info));
                        fbCustomToast.setBackgroundDrawable(ContextCompat.getDrawable(CircleContacts.this, R.drawable.home_roundedbutton_green));
                        fbCustomToast.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));
                        fbCustomToast.show();

                        // Success moves to the circles screen. After an error the user stays here
                        // and can press save again.
                        startActivity(new Intent(CircleContacts.this, MyCirclesActivity.class));
                        Animatoo.animateSlideUp(CircleContacts.this);
                        finish();

                    },

                    error -> {
                        loaderDialogGeneral.dismiss();
                        Toast.makeText(CircleContacts.this, "Could not save members, please try again", Toast.LENGTH_SHORT).show();
                    }) {

                // Names and numbers are joined with a trailing comma in the same order, so the
                // server can pair them by position. For example, chips ("Ann","0711") and
                // ("Bob","0722") give name "Ann,Bob," and phone "0711,0722,".
                @Override
                protected Map<String, String> getParams() {
                    // Where you put your attributes to the API
                    Map<String, String> params = new HashMap<>();
                    params.put("creator_id", Constants.credentialsSharedPreferences.getString("user_id", ""));
                    params.put("current_active_circle", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, ""));

                    StringBuilder name = new StringBuilder();
                    StringBuilder phone = new StringBuilder();
                    for (ChipInterface i : (List<ChipInterface>) mSelectedChip) {
                        name.append(i.getLabel() + ",");
                        phone.append(i.getInfo() + ",");
                    }

                    System.out.println("name.toString() " + name.toString());

                    params.put("name", name.toString());
                    params.put("phone", phone.toString());

                    return params;
                }
            };

            // The queue is created once on first save and reused after that. onDestroy stops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            // This gives a 3 s timeout and no retries, so a slow answer does not add the same
            // members again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT));
            requestQueue.add(stringRequest);

        });

        muted_logo = findViewById(R.id.muted_logo);
        userContact = findViewById(R.id.userContact);
        relative_empty = findViewById(R.id.relative_empty);
        loader = findViewById(R.id.loader);

        text_contacts_status = findViewById(R.id.text_contacts_status);

        // Fetches the database instance once per creation and keeps it in the static db field.
        db = AppDatabase.getInstance(CircleContacts.this);

        checkForSmsPermission();

        // The list must exist before showContacts, because doInBackground appends to it.
        selectUsers = new ArrayList<>();
        showContacts();

    }

    /**
     * Starts the existing-users chain at index 0 after swapping in a fresh receiver. Only the
     * first number is compared with the user's own phone; sendNextMessage sends the rest without
     * that check.
     */
    private void startSendMessages(String message) {
        registerBroadCastReceivers();

        mMessageSentCount = 0;

        if (message != null && allPhoneNumbers.size() > mMessageSentCount) {

            String user_phone = Constants.credentialsSharedPreferences.getString("phone", "");


            String phone = allPhoneNumbers.get(mMessageSentCount).replace(" ", "");

            // A 10-character number loses its first character before the comparison. For example,
            // "0712345678" becomes "712345678", which a stored "254712345678" contains, so that
            // number is skipped as the user's own.
            if (phone.length() == 10) {
                phone = phone.substring(1);
            }

            boolean contains = user_phone.contains(phone);

            if (contains) {
                System.out.println("Creator is owner");
                // Skipping the user's own number moves the index forward by hand. If that was the
                // only number, sendNextMessage finds nothing left and unregisters the receiver.
                mMessageSentCount++;
                sendNextMessage();
            } else {
                // The number is sent as the server returned it, spaces included. Only the copy
                // used for the comparison has spaces removed.
                sendSMS(allPhoneNumbers.get(mMessageSentCount), message);

            }

        }

    }

    /**
     * Called after every part of the current message has reported, or after the owner's number is
     * skipped. It sends to the number at mMessageSentCount. When the index passes the end, it
     * unregisters the receiver, which ends the chain.
     */
    private void sendNextMessage() {

        if (thereAreSmsToSend()) {

            if (text_message != null) {
                checkForSmsPermission();
            }

            currentPhoneNumber = allPhoneNumbers.get(mMessageSentCount);
            sendSMS(allPhoneNumbers.get(mMessageSentCount), text_message);

        } else {
            getApplicationContext().unregisterReceiver(receiverTwo);
        }
    }

    private boolean thereAreSmsToSend() {
        return mMessageSentCount < allPhoneNumbers.size();
    }

    /**
     * The old receiver is removed so two receivers never advance the same counters. The exception
     * is caught because unregisterReceiver throws if the chain's end has already unregistered it.
     */
    private void registerBroadCastReceivers() {
        if (receiverTwo != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        receiverTwo = null;

        // The local class reads and updates the activity's counters directly, so the chain's
        // progress lives in this activity instance.
        class myReceiverTwo extends BroadcastReceiver {

            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // A message is done when every one of its parts has reported, sent or failed, so a
                // failed part does not stop the chain at that number.
                if(count <= allPhoneNumbers.size()) {
                    // For example, a message split into 3 parts sets mMessageSentTotalParts to 3.
                    // Three broadcasts take mMessageSentParts to 1, 2 and 3, and only at 3 does
                    // the index advance and the next number get sent.
                    mMessageSentParts++;
                    if (mMessageSentParts == mMessageSentTotalParts) {
                        mMessageSentCount++;

                        sendNextMessage();

                    }

                }

                senter++;

            }
        }

        receiverTwo = new myReceiverTwo();
        // The action matches the Intent inside sentPI in sendSMS, so each sent part of that chain
        // reaches this receiver.
        getApplicationContext().registerReceiver(receiverTwo, new IntentFilter("SMS_SENT"));
    }

    /**
     * Sends one possibly multipart SMS and records its part count for the receiver. If any
     * condition in the final check fails, nothing is sent, no "SMS_SENT" broadcast follows, and
     * the chain does not move past this number.
     */
    private void sendSMS(final String phoneNumber, String message) {

        checkForSmsPermission();

        if (!stop) {

            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> parts = sms.divideMessage(message);
            // The total is set before sending so the receiver has the right target when the first
            // part reports.
            mMessageSentTotalParts = parts.size();

            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";

            Log.i("Message Count", "Message Count: " + mMessageSentTotalParts);
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            // getBroadcast with the same request code and action returns the same PendingIntent,
            // so every part fires the same "SMS_SENT" broadcast.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

            for (int j = 0; j < mMessageSentTotalParts; j++) {
                sentIntents.add(sentPI);
                deliveryIntents.add(deliveredPI);
            }

            // The part counter is reset before sending. Broadcasts arrive later on the main
            // thread, so they count from zero for this message.
            mMessageSentParts = 0;

            if (!phoneNumber.equals("") && count <= allPhoneNumbers.size()
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("phoneNumber " + phoneNumber);
                currentPhoneNumber = phoneNumber;
                sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);

                // Incremented only when a message is actually handed to SmsManager.
                count++;
            }

        }

    }

    /**
     * Starts the new-users chain at index 0. Unlike the first chain, it does not compare numbers
     * with the user's own phone.
     */
    private void startSendMessages1(String message) {
        registerBroadCastReceivers1();

        mMessageSentCount1 = 0;

        if (message != null && allPhoneNumbers1.size() > mMessageSentCount1) {
            sendSMS1(allPhoneNumbers1.get(mMessageSentCount1), message);
        }

    }

    /**
     * Same as sendNextMessage, but works on allPhoneNumbers1 and its counters. When the list is
     * used up it unregisters receiverTwo1.
     */
    private void sendNextMessage1() {

        if (thereAreSmsToSend1()) {

            if (text_message1 != null) {
                checkForSmsPermission();
            }

            currentPhoneNumber1 = allPhoneNumbers1.get(mMessageSentCount1);
            sendSMS1(allPhoneNumbers1.get(mMessageSentCount1), text_message1);

        } else {
            getApplicationContext().unregisterReceiver(receiverTwo1);
        }
    }

    private boolean thereAreSmsToSend1() {
        return mMessageSentCount1 < allPhoneNumbers1.size();
    }

    /**
     * Swaps in a fresh receiver for the new-users chain. Registration is wrapped in a try block
     * here as well.
     */
    private void registerBroadCastReceivers1() {
        if (receiverTwo1 != null) {
            try {
                getApplicationContext().unregisterReceiver(receiverTwo1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        receiverTwo1 = null;

        class myReceiverTwo extends BroadcastReceiver {

            int senter = 0;

            @Override
            public void onReceive(Context arg0, Intent arg1) {


                // Counts sent parts of the current new-user message and advances to the next
                // number once every part has reported, as the first chain does.
                if(count1 <= allPhoneNumbers1.size()) {
                    mMessageSentParts1++;
                    if (mMessageSentParts1 == mMessageSentTotalParts1) {
                        mMessageSentCount1++;

                        sendNextMessage1();

                    }

                }

                senter++;

            }
        }

        receiverTwo1 = new myReceiverTwo();

        try {
            getApplicationContext().registerReceiver(receiverTwo1, new IntentFilter("SMS_SENT_1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as sendSMS, but with no stop check and with its own counters and "SMS_SENT_1"
     * action.
     */
    private void sendSMS1(final String phoneNumber, String message) {

        checkForSmsPermission();

        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message);
        mMessageSentTotalParts1 = parts.size();

        String SENT = "SMS_SENT_1";
        String DELIVERED = "SMS_DELIVERED";

        Log.i("Message Count", "Message Count: " + mMessageSentTotalParts1);
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        // This chain broadcasts its own "SMS_SENT_1" action, so its receiver sees only this
        // chain's results.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        for (int j = 0; j < mMessageSentTotalParts1; j++) {
            sentIntents.add(sentPI);
            deliveryIntents.add(deliveredPI);
        }

        // Reset before sending so the receiver counts this message's parts from zero.
        mMessageSentParts1 = 0;

        if (!phoneNumber.equals("") && count1 <= allPhoneNumbers1.size()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("phoneNumber " + phoneNumber);
            currentPhoneNumber1 = phoneNumber;
            sms.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);

            count1++;

        }

    }


    /**
     * On API 23 and up without READ_CONTACTS, this only requests the permission.
     * onRequestPermissionsResult calls back here once it is granted. Below API 23 the permission
     * is granted at install, so the query runs at once.
     */
    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        }


        else {
            // Android version is lesser than 6.0 or the permission is already granted.

            phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,

                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");


            new CircleContacts.LoadContact(CircleContacts.this).execute();

        }

    }

    /**
     * Only the contacts request is handled. The result of the SEND_SMS request goes through with
     * no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showContacts();

            } else {

                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * Static so a running task holds no strong reference to the activity. It reaches the activity
     * through a WeakReference and the views through static fields.
     */
    public static class LoadContact extends AsyncTask<Void, Void, Void> {

        private WeakReference<CircleContacts> activityReference;

        LoadContact(CircleContacts context){
            activityReference = new WeakReference<>(context);
        }

        /**
         * Runs on the UI thread before loading. It hides the muted logo and loops the loader
         * animation that matches the theme.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            muted_logo.setVisibility(View.INVISIBLE);
            loader.setVisibility(View.VISIBLE);

            if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                loader.setAnimation("usalama_large_white.json");
            }else {
                loader.setAnimation("usalama_large.json");
            }

            loader.playAnimation();
            loader.setRepeatCount(LottieDrawable.INFINITE);
            loader.setRepeatMode(LottieDrawable.REVERSE);

            text_contacts_status.setText("Loading Contacts");

        }


        /**
         * Reads every cursor row, strips whitespace from the number, and skips a row whose number
         * equals the previous row's. For rows Ann "071 1", Ann "0711", Bob "0711", only the first
         * is added. Because lastNumber starts at "0", a first row whose number is exactly "0" is
         * also skipped.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            String lastNumber = "0";
            if (phones != null) {
                Log.e("count", "" + phones.getCount());

                int phonesCount = phones.getCount();


                while (phones.moveToNext()) {

                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String selectUserContact = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    System.out.println("selectUserContact " + selectUserContact);

                    String phoneNumber = phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)).replaceAll("\\s","" );

                    // Skip consecutive duplicate numbers
                    if (!phoneNumber.equals(lastNumber)) {

                  Contact contact = new Contact(selectUserContact, phoneNumber);

                    selectUsers.add(contact);
                    // The contact is already in selectUsers when its number is added to it, so the
                    // list holds this same object.
                    contact.addNumber(selectUserContact, phoneNumber);


                    }

                    lastNumber = phoneNumber;

                }

                // The cursor is closed after one pass, so loading again needs a new query from
                // showContacts.
                phones.close();
            } else {
                Log.e("Cursor close 1", "----------------");
            }

            return null;

        }


        /**
         * Runs on the UI thread. Contacts whose name is only digits (with an optional decimal
         * part) or is blank are moved to the end, and each group keeps its order. For example,
         * "Ann", "12345", "Bob", " " becomes "Ann", "Bob", "12345", " ".
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            LayoutInflater inflater = (LayoutInflater) activityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Assigned before selectUsers is replaced, so originalLoad stays in cursor order.
            originalLoad = selectUsers;

            int selUs = selectUsers.size();

            System.out.println("selectUsers+++ " + selUs);

            ArrayList<Contact> legitimate = new ArrayList<>();
            ArrayList<Contact> wasteland = new ArrayList<>();

            // Contacts whose name is numeric or blank are moved to the end of the list
            for (int i = 0; i < selectUsers.size(); i++) {

                Contact contact = selectUsers.get(i);

                if (contact.getName().matches("\\d+(?:\\.\\d+)?") || contact.getName().trim().length() == 0) {

                    wasteland.add(contact);

                    Gson gson = new Gson();
                    String json = gson.toJson(contact);

                    Log.d("Removed Contact", json);

                } else {
                    legitimate.add(contact);
                }

            }

            legitimate.addAll(wasteland);

            selectUsers = legitimate;

            // The activity is passed as both adapter arguments. setListener below then registers
            // it as the adapter's ContactsIObserver.
            adapter = new ContactsAdapter(activityReference.get(), selectUsers, activityReference.get());

            contactsListView.setAdapter(adapter);

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activityReference.get(), R.anim.layout_animation_down_to_up);

            contactsListView.setLayoutAnimation(controller);
            contactsListView.scheduleLayoutAnimation();

            adapter.setListener((ContactsIObserver) activityReference.get());

            // The search listener is attached only after the adapter exists, because it filters
            // through that adapter.
            activityReference.get().addSearchListener(adapter);

            // Both branches stop the loader and show the muted logo. They differ only in whether
            // the list or the empty view is shown.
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
         * Returns the shared static list, which after onPostExecute is the reordered one.
         */
        public ArrayList<Contact> getSelectUsers(){
            return selectUsers;
        }

    }

    /**
     * Each tap adds one chip with the contact's name as label and phone as info, which getParams
     * reads. The chips field is disabled, so chips come only from list taps, and focus goes back
     * to the search field.
     */
    @Override
    public void onCardClicked(int pos, String name, String phone, ArrayList<Contact> contacts) {
        chipsInput.setVisibility(View.VISIBLE);
        chipsInput.addChip(name, phone);
        chipsInput.clearFocus();
        chipsInput.setClickable(false);
        chipsInput.setFocusable(false);
        chipsInput.setEnabled(false);

        userContact.requestFocus();
    }

    /**
     * Before each change, the adapter's searcherFiltered is reset to the full cursor-order list.
     * Every filter pass then starts from all contacts instead of the previous result, and
     * onTextChanged filters with the whole current text.
     */
    private void addSearchListener(ContactsAdapter adapters){

        userContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                adapters.searcherFiltered = originalLoad;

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



    /**
     * Asks only when SEND_SMS is not granted yet. The send methods check the permission again and
     * send nothing without it.
     */
    private void checkForSmsPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG", "Permission not yet granted");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }


    /**
     * Stops the request queue's dispatch threads before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * finishAffinity closes this task's stack, then the circles screen is opened, so Back from
     * here always lands there.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        finish();

        Intent intent = new Intent(CircleContacts.this, MyCirclesActivity.class);
        startActivity(intent);
        Animatoo.animateSlideRight(this);
    }
}
