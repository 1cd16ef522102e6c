/*
 * Shows the help questions for one topic, picked by the "title" extra, and opens a detail screen
 * for whichever question the user taps. onCreate first reads the dark-mode flag from the
 * "CredentialsPrefs" preferences to pick the theme and bar colours. It then runs at most one of
 * eleven topic branches. Each branch sets the heading, shows its own section and gives each
 * question row a click handler. Those handlers start ParagraphHelp with a "title" and "content"
 * extra. The "FROM" extra decides whether a contact link to ContactUs appears and where the menu
 * button and Back lead. The toolbar also opens the profile and news screens and loads the user's
 * picture with Picasso.
 */
package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

/**
 * Topic-based help list screen. All of its setup runs once in onCreate, and its only other entry
 * point is the overridden Back handling.
 */
public class ListHelp extends AppCompatActivity {
   /**
    * Topic key from the "title" extra. It is compared with fixed keys such as "raise_alert" or
    * "payment_sub" to choose which section to show.
    */
   private  String title;
   TextView need_help, help_title;
   /**
    * Marks the screen that launched this one. It starts as "" in onCreate, and topic branches and
    * click handlers overwrite it with the "FROM" extra, which can be null. Its value at any moment
    * depends on which of those ran last.
    */
   String  from;
   private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One scrollable section per help topic, all in the same layout. Each topic branch sets the
     * first ten explicitly, but about_usalama is only touched by the "about_usalama" branch, so
     * elsewhere it keeps its layout visibility.
     */
    ScrollView raising_an_alert, payment, shortcuts, my_circles, walk_with_me, my_emergency_contact, info_hub, trip_companion, my_account, about_usalama, check_in;
    /**
     * Toolbar views: menu handles up-navigation, notificationNews opens the news logs and
     * profile_pic receives the Picasso-loaded avatar.
     */
    ImageView menu,notificationNews, profile_pic;
    /**
     * Clickable wrapper around the avatar that opens the profile screen.
     */
    ShadowLayout shadowbutton;
   private SharedPreferences.Editor credentialsEditor;
    /**
     * Placeholder drawable that both Picasso requests at the end of onCreate show while the
     * picture loads.
     */
    private Drawable yourDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first, because AppCompatActivity sets up its delegate
        // there before any theme or view calls.
        super.onCreate(savedInstanceState);
        // Reset to an empty string so that branches without a "FROM" lookup, such as "shortcuts"
        // or "my_account", leave a known non-null value.
        from = "";
        // The preferences handle is stored in the shared Constants field before anything reads it.
        // The theme check, the bar colours, the editor and the profile-picture lookup below all go
        // through this reference.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
        // The flag defaults to false, so a missing key gives the light theme. setTheme has to run
        // before setContentView, or the inflated views would not pick up the chosen theme's
        // attributes.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.DarkTheme);
        }
        else{
            setTheme(R.style.LightTheme);
        }
        // Inflates the layout. Every findViewById call below depends on this having run first.
        setContentView(R.layout.activity_list_help);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Contact-us link. It is only made visible, and given a click handler, when the launcher
        // passed "FROM" = "ContactUs" in a topic branch that checks for it.
        need_help = findViewById(R.id.need_help);
        // The dark-mode flag is read a second time to colour the system bars so they match the
        // theme chosen above.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // setStatusBarColor and setNavigationBarColor exist only from API 21 (Lollipop). On
            // older devices the bars keep their system colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The window only paints custom bar colours when it is flagged to draw the system
                // bar backgrounds itself.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Dark mode paints both the status bar and the navigation bar the same dark grey.
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            // Light mode recolours only the status bar, so the navigation bar keeps whatever
            // colour the light theme gives it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }
        menu = findViewById(R.id.menu);
        help_title = findViewById(R.id.help_title);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        // Editor over the same credentials preferences. Edits made through it only persist after
        // apply or commit.
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        raising_an_alert = findViewById(R.id.raising_an_alert);
        payment = findViewById(R.id.payment);
        shortcuts = findViewById(R.id.shortcuts);
        my_circles = findViewById(R.id.my_circles);
        walk_with_me = findViewById(R.id.walk_with_me);
        my_emergency_contact = findViewById(R.id.my_emergency_contact);
        info_hub = findViewById(R.id.info_hub);
        trip_companion = findViewById(R.id.trip_companion);
        check_in = findViewById(R.id.check_in);
        my_account = findViewById(R.id.my_account);
        about_usalama = findViewById(R.id.about_usalama);
        // getExtras returns null when the intent carries no extras. In that case no topic branch
        // runs, and only the toolbar handlers and the picture load are set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The branches below are separate if statements, not else-if. Their keys are all
            // different, so at most one matches. An unknown key leaves the heading and every
            // section as the layout defines them.
            title = extras.getString("title");

            // Alert topic: shows only raising_an_alert out of the ten sections and wires three
            // question rows. It ends with the optional contact-us link.
            if (title.equals("raise_alert")) {
                help_title.setText("Raising an alert");
                raising_an_alert.setVisibility(View.VISIBLE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                // PushDownAnim adds a press-shrink animation to the row and returns a builder for
                // setting the click handler. Each handler builds an Intent for ParagraphHelp with
                // the question as "title" and the answer text as "content".
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_happens) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What happens when I raise an alert?");
                            intent.putExtra("content","Usalama creates a message describing the nature of emergency and your coordinates then sends it to your emergency contacts. This alert will be sent both as an SMS and as an Usalama notification. It is also logged into the Usalama online database.\n\nOnce this process has begun the app starts a 5 minutes timer that sends updates with latest details to your emergency contacts. You can also cancel the distress on your own will once your have gotten the help they need.\n\nThe recipients of the alert can see your alert through clicking on the link on the SMS or tapping on the alert notification.\n");
                    startActivity(intent);
                    // Animatoo overrides the transition of the activity that was just started, so
                    // it has to come right after startActivity. This slide-left call recurs in
                    // every question handler.
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.cancel_alert ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I cancel an alert?");
                    intent.putExtra("content","To cancel an alert, tap on the End Alert button in the alert status screen." +
                            "\n\nThis will also inform the alert recipients via SMS and notification that you are no longer in need of help.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Its answer describes two shortcuts and the activation steps. It partly overlaps
                // the "What shortcuts are available?" entry, which adds a third shortcut, so
                // changes to one may need mirroring in the other.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.shortcuts_to_raising ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","Shortcuts to raising an alert");
                    intent.putExtra("content","Usalama has added a variety of shortcuts to make raising an alert in the app much easier.\n" +
                            " \n" +
                            "The first shortcut is one that helps you immediately raise an alert without having to unlock your phone or opening the app. To use it; long press the volume button for a period of 5s, and the app automatically sends an alert to your emergency contact. You feel the phone vibrate when it sends successfully.\n" +
                            " \n" +
                            "The second shortcut allows you to quickly open the Usalama app. To use it; shake your phone and this opens the home screen of the app immediately.\n" +
                            " \n" +
                            "To use these shortcuts, you have to activate them first. In order to do so follow these steps; While on Home Screen swipe left to open the menu> Click on the gear icon on the bottom of the screen > Select Shortcut> Tap on the switch icon on the shortcut you want to activate.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Read inside the branch, so the contact link only exists for topics that repeat
                // this block. getString returns null when "FROM" is absent.
                from = extras.getString("FROM");
                // The null check is needed because calling equals on a null from would throw. Any
                // value other than "ContactUs" leaves need_help in its layout state.
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        // Opens ContactUs with a readable topic name as "title" and "FROM" =
                        // "ListHelp". That tells the contact screen where the request came from,
                        // mirroring the "FROM" convention this screen reads.
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Raising an Alert");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Payment topic: shows only the payment section, wires two question rows and adds the
            // same optional contact-us link as the alert topic.
            if (title.equals("payment_sub")) {
                help_title.setText("Payment & Subscriptions");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.VISIBLE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                // Each tap builds a new Intent. Nothing is cached, so the answer text lives only
                // in these string literals.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_payment ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What payment method does Usalama accept?");
                    intent.putExtra("content","Usalama offers an array of options provided by our partners to help you make your payments. The following payment methods are available for use: Mpesa, Visa, Mastercard, American Express, Airtel Money, Equity, Co-operative, KCB, Chase, CBA, mVisa, ABC, PesaPap, eWallet Pesapal.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.when_am_I_charged ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","When am I charged for my subscription?");
                    intent.putExtra("content","Typically, subscription renewal will happen monthly unless you choose quarterly or annual subscription. First time users have access to premium features for a period of 14 days after which they are downgraded to Lite if they don’t pay the required amount to sustain premium.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Same contact-link pattern as the alert topic. Only the "title" sent to ContactUs
                // differs, here "Payment and Subscriptions".
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Payment and Subscriptions");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Shortcuts topic: shows only the shortcuts section with two question rows. It has no
            // "FROM" lookup, so need_help is never set up here and from stays "".
            if (title.equals("shortcuts")) {
                help_title.setText("Shortcuts");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.VISIBLE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                // This answer lists three shortcuts, the floating icon being the third, where the
                // alert-topic entry lists two.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_shortcuts ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What shortcuts are available?");
                    intent.putExtra("content","Usalama has added a variety of shortcuts to make raising an alert in the app much easier.\n" +
                            " \n" +
                            "The first shortcut is one that helps you immediately raise an alert without having to unlock your phone or opening the app. To use it; long press the volume button for a period of 5s, and the app automatically sends an alert to your emergency contact. You feel the phone vibrate when it sends successfully.\n" +
                            " \n" +
                            "The second shortcut allows you to quickly open the Usalama app. To use it; shake your phone. This opens the home screen of the app immediately.\n" +
                            " \n" +
                            "Finally, you can float an Usalama icon on your screen which opens the app upon tapping on it.\n" +
                            " \n" +
                            "To use these shortcuts, you have to activate them first. In order to do so follow these steps; While on Home Screen swipe left to open the menu> Click on the gear icon on the bottom of the screen > Select Shortcut> Tap on the switch icon on the shortcut you want to activate.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Describes turning a shortcut off, using the same menu path as the activation
                // steps above with deactivate in place of activate.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.turn_off ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","Turn off a shortcut");
                    intent.putExtra("content","You can also deactivate a shortcut in case you don’t need it. In order to do so follow these steps; While on Home Screen swipe left to open the menu> Click on the gear icon on the bottom of the screen > Select Shortcut> Tap on the switch icon for the shortcut you want to deactivate.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
            }

            // Account topic: shows only my_account with two question rows. Like the shortcuts
            // topic it has no contact-us link.
            if (title.equals("my_account")) {
                help_title.setText("My Account");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.VISIBLE);
                // Both account answers point to the avatar at the top left of the screen as the
                // entry point for editing.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.editing_my_account ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","Editing my account");
                    intent.putExtra("content","To edit your account details; tap on your image or letter avatar on the top left of your screen>edit profile.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.changing_my_profile ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","Changing my profile picture");
                    intent.putExtra("content","To change your profile picture; tap on your image of a letter avatar on the top left of your screen> Tap on that image again > upload your profile image.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
            }

            // Circles topic, the largest: it shows only my_circles and wires six question rows,
            // then adds the optional contact-us link.
            if (title.equals("my_circles")) {
                help_title.setText("My Circles");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.VISIBLE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                // Each of the six rows follows the same pattern: its own view id, its own question
                // as "title" and its own answer as "content".
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_is_circle ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is a circle?");
                    intent.putExtra("content","A circle is a virtual community created between friends, colleagues or family for work or leisure. Users stay safe together with live locations, chat and SOS alerts. It is perfect for outdoors and on the move. Each circle has an expiry and allows for one or multiple admins.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.how_do_I ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I create a circle?");
                    intent.putExtra("content","To create a circle, tap on the My Circles button under Safety Features while on home screen> Tap on Create a Circle > Provide a name of the circle (max 20 characters) and set expiry date > Finally select contacts to add to your circle and that’s it.\n" +
                            " \n" +
                            "Each circle member gets an SMS and a notification with a link. If they click on the link or notification, they have an option to join or decline the invitation to join the circle. You will only see the live location of circle members who agree to join.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_are_the_roles ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What are the roles of circle admins?");
                    intent.putExtra("content","The original creator of a circle is the circle admin. They remain as the main circle admin until the circle expires or they exit the circle. As circle admins, they have multiple responsibilities; they can add or remove new users, they can create/remove secondary admins (s. admins) and they can close the circle.\n" +
                            " \n" +
                            "If an admin leaves a circle, the circle is closed and everyone is removed.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.who_are_secondary ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","Who are secondary admins (s. admin)?");
                    intent.putExtra("content","These are admins created by the original circle creator. They only have one role; to add new members to the circle. If they exit a circle the circle does not close.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_does_it_mean ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What does it mean when a circle expires?");
                    intent.putExtra("content","Each circle must have an expiry time/date. When the time elapses everyone is removed from the circle and it is closed. All the privileges of being in a circle cease to exist for everyone including live location.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_happens_when_I ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What happens when I SOS my circles?");
                    intent.putExtra("content","Circle members get a notification within chat requesting them to check up on you.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Contact-link block for circles, sending "My Circles" as the topic name.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "My Circles");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Walk With Me topic: shows only walk_with_me, wires three question rows and adds the
            // optional contact-us link.
            if (title.equals("walk_with_me")) {
                help_title.setText("Walk With Me");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.VISIBLE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.whats_walk_with_me ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is Walk With Me?");
                    intent.putExtra("content","Walk with me lets you share your live location with up to two trusted contacts. Your trusted contact is able to see your location on a map until you terminate the session or its expiry time elapses. Expiry time is only within a 24-hour period.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_happens_when_someone_walks ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What happens when someone walks with me?");
                    intent.putExtra("content","When someone intends to walk with you, you will get an SMS and an Usalama notification informing you of their intentions. If you open the notification or tap on the link in the SMS you will be able to see their live location. Your location will not be visible on their side.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.how_do_I_end_a_Walk_With_Me ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I end a Walk With Me session");
                    intent.putExtra("content","To end a Walk With Me session tap on the End Walk button on your screen. Once you do this, your live location will no longer be shared. In addition, if the expiry time that you set elapses the session is automatically terminated.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Contact-link block for Walk With Me, sending "Walk With Me" as the topic name.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Walk With Me");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Emergency-contact topic: shows only my_emergency_contact with two question rows and
            // the optional contact-us link.
            if (title.equals("my_emergency_contact")) {
                help_title.setText("My Emergency Contact");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.VISIBLE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.how_do_I_add_emergency_contacts ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I add emergency contacts?");
                    intent.putExtra("content","From the Home Screen swipe left to open menu> Select My Emergency Contacts> Tap on the + icon to add emergency contacts. This opens your phone book where you may select your emergency contacts.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_happens_when_I_add_an ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What happens when I add an emergency contact?");
                    intent.putExtra("content","The contact you add will receive an SMS informing of them of your decision to add them as an emergency contact on the app. Whenever you raise an alert the contacts listed as emergency will receive an SMS with your alert message. In case you choose to delete an emergency contact they are not informed of your decision to do so.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // The ContactUs title sent here is the plural "My Emergency Contacts", while the
                // heading set above is singular. Other screens see only the sent string.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "My Emergency Contacts");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Check-in topic: shows only check_in with two question rows and the optional
            // contact-us link.
            if (title.equals("check_in")) {
                help_title.setText("Check In");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.VISIBLE);
                my_account.setVisibility(View.GONE);
                // This answer covers both manual check-in and automatic pre-check-in with up to
                // three destinations. The second row repeats the automatic part on its own.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.whats_check_in ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is Check In?");
                    intent.putExtra("content","Check in lets you notify your family, friends and colleagues when you safely arrive at a preferred destination. They will not see your live location but they will receive an SMS informing them that you got to your destination safely.\n" +
                            " \n" +
                            "Usalama gives you two options with Check In. You can either Check In yourself when you arrive at your destination or you can let Usalama detect your arrival and check in for you. To use the second option, turn on the switch next to pre check in, then you may be able to put destinations (up to 3) that you intend to check in. Usalama will automatically check you in immediately when you get to your destination.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.pre_check_in ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is Pre-Check In?");
                    intent.putExtra("content","Pre-Check In lets you set more than one destination that you may wish to check in at some point in the future. Then once you arrive at that destination, Usalama will automatically check you in.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Contact-link block for check-in, sending "Check In" as the topic name.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Check In");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Info hub topic: shows only info_hub with a single question row, plus the optional
            // contact-us link.
            if (title.equals("info_hub")) {
                help_title.setText("Info Hub");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.VISIBLE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.whats_info_hub ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is info hub?");
                    intent.putExtra("content","Info hub is a place where you may get quick access to important nearby places like police stations, hospitals, Chemists and Filling Stations. You may also get phone contacts of a place and direction to the specific place upon tapping on its icon on the map.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Contact-link block for the info hub, sending "Info Hub" as the topic name.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Info Hub");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Trip companion topic: shows only trip_companion with three question rows and the
            // optional contact-us link.
            if (title.equals("trip_companion")) {
                help_title.setText("Trip companion");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.VISIBLE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.what_is_trip ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","What is Trip Companion?");
                    intent.putExtra("content","Trip Companion lets you time your trip to a specific destination with some trusted contacts as companions. Your companions will not see your live location but they will be automatically informed the moment you get to the specified destination in the time you set. In case you get there earlier they will be told you got within the expected time of arrival.\n" +
                            " \n" +
                            "However, if you fail to arrive on time, they will be alerted to check on you as you didn’t get there on time. The alert will also allow them to see your current location. You can also cancel a trip companion session before it terminates and your companion mate will be promptly informed.\n");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.how_to_add_trip ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I add trip companions?");
                    intent.putExtra("content","Click on the + icon next to the title Contacts. This will open your phone book where you may select a maximum of 5 users as your companions. Once you start an active session the contacts will be alerted that they are your trip companions to your preferred decision and your expected time of arrival.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.how_do_I_remove ) ).setOnClickListener( view -> {
                    final Intent intent=new Intent(ListHelp.this,ParagraphHelp.class);
                    intent.putExtra("title","How do I remove trip companions?");
                    intent.putExtra("content","Click on the red X icon next to a contact you want to remove. They will be informed that they are no longer your companion mates. This will only happen if you have an active session running.");
                    startActivity(intent);
                    Animatoo.animateSlideLeft( ListHelp.this);
                } );
                // Contact-link block for trip companion. The sent name capitalises "Companion"
                // while the heading does not.
                from = extras.getString("FROM");
                if(from != null) {
                    if (from.equals("ContactUs")) {
                        need_help.setVisibility(View.VISIBLE);
                        need_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ListHelp.this, ContactUs.class);
                                intent.putExtra("title", "Trip Companion");
                                intent.putExtra("FROM", "ListHelp");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            // About topic: it also hides the ten question sections, then shows about_usalama. This
            // is the only branch that changes about_usalama and the website link.
            if (title.equals("about_usalama")) {
                help_title.setText("About Usalama");
                raising_an_alert.setVisibility(View.GONE);
                payment.setVisibility(View.GONE);
                shortcuts.setVisibility(View.GONE);
                my_circles.setVisibility(View.GONE);
                walk_with_me.setVisibility(View.GONE);
                my_emergency_contact.setVisibility(View.GONE);
                info_hub.setVisibility(View.GONE);
                trip_companion.setVisibility(View.GONE);
                check_in.setVisibility(View.GONE);
                my_account.setVisibility(View.GONE);
                about_usalama.setVisibility(View.VISIBLE);
                // The website link is made visible only here, so in every other topic it keeps its
                // layout visibility.
                findViewById(R.id.visit_website).setVisibility(View.VISIBLE);
                // Unlike the question rows, this handler hands the URL to whichever app handles
                // ACTION_VIEW, and it sets no custom transition.
                PushDownAnim.setPushDownAnimTo( findViewById( R.id.visit_website ) ).setOnClickListener( view -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/")); //Web Site
                    startActivity( browserIntent );
                } );
            }
        }

        //------------------- OnClicks ------------------ //

        //MENU
        PushDownAnim.setPushDownAnimTo( menu ).setOnClickListener( view -> {
            // extras is captured by the lambda and "FROM" is read again at tap time, so the result
            // does not depend on what the topic branches stored. If extras is null, from becomes
            // null.
            from = extras != null ? extras.getString("FROM") : null;
            if(from != null) {
                // Only "Home" leads back to Home. Any other value, for example "ContactUs", and
                // also a missing value, lead to HelpCenter. No finish call follows, so this screen
                // stays on the back stack under the new one.
                if (from.equals("Home")) {
                    final Intent intent = new Intent(ListHelp.this, Home.class);
                    startActivity(intent);
                }
                else{
                    final Intent intent = new Intent(ListHelp.this, HelpCenter.class);
                    startActivity(intent);
                }
            }
            else{
                final Intent intent = new Intent(ListHelp.this, HelpCenter.class);
                startActivity(intent);
            }
        } );

        //PROFILE
        PushDownAnim.setPushDownAnimTo( shadowbutton ).setOnClickListener( view -> {
            // Writes a fixed message to standard output before opening the profile screen.
            System.out.println("Yaay Finished");
            // The profile screen gets "FROM" = "ListHelp", the same origin convention this screen
            // reads from its own launchers.
            Intent profile = new Intent(ListHelp.this, MyProfileActivity.class);
            profile.putExtra("FROM", "ListHelp");
            startActivity(profile);
            // Fade transition, unlike the slide-left transition used for the other forward
            // navigations here.
            Animatoo.animateFade(ListHelp.this);
        } );

        //NOTIFICATION
        PushDownAnim.setPushDownAnimTo( notificationNews ).setOnClickListener( view -> {
            // Opens the tabbed news and logs screen, tagged with "ListHelp" as its origin, and
            // slides it in from the right like the question rows.
            Intent newsLogs = new Intent(ListHelp.this, TabbedNewsLogsHome.class);
            newsLogs.putExtra("FROM", "ListHelp");
            startActivity(newsLogs);
            Animatoo.animateSlideLeft(ListHelp.this);
        } );
        // A stored "user_pic" URL takes priority. When the key is absent or empty, the picture URL
        // is built from "user_id" instead.
        String profilePic = Constants.credentialsSharedPreferences.getString("user_pic", "");
        if (!profilePic.equals("")){
            // Picasso only allows centerCrop together with fit or resize. fit delays the request
            // until profile_pic has been measured, then scales the image to fill it with cropping.
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", "")).fit().centerCrop()
                    .placeholder(yourDrawable).into(profile_pic);
        }
        else{
            // Fallback address: the user_id followed by ".JPG", so user_id "42" requests the path
            // ending ".../42.JPG". The builder calls are in a different order than above, but
            // Picasso applies them the same way.
            Picasso.get().load("https://api.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences
                    .getString("user_id", "")+ ".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }
    }

    /**
     * Replaces the default Back behaviour with a navigation based on "FROM". super is not called,
     * so Back never simply pops this screen. getStringExtra returns null when the intent has no
     * such extra.
     */
    @Override
    public void onBackPressed() {
        from = getIntent().getStringExtra("FROM");
        if(from != null) {
            // Coming from Home rebuilds the stack around a new Home instead of returning to
            // whatever was underneath.
            if (from.equals("Home")) {
                // finishAffinity finishes this activity and every activity below it in the task
                // that shares its affinity. The finish call then has no further effect, and
                // starting Home afterwards still works from a finishing activity.
                finishAffinity();
                finish();
                startActivity(new Intent(ListHelp.this, Home.class));
            }
            else{
                // Any other origin, including "ContactUs", goes to HelpCenter. This screen is not
                // finished, so it stays on the back stack beneath the new HelpCenter.
                final Intent intent = new Intent(ListHelp.this, HelpCenter.class);
                startActivity(intent);
                // Slide-right is the reverse of the slide-left used for forward navigation, so the
                // move reads as going back.
                Animatoo.animateSlideRight(ListHelp.this);
            }
        }
        else{
            // With no "FROM" extra, the default destination is HelpCenter, the same as for any
            // origin other than "Home".
            final Intent intent = new Intent(ListHelp.this, HelpCenter.class);
            startActivity(intent);
            Animatoo.animateSlideRight(ListHelp.this);
        }
    }
}
