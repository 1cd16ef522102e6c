package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.activity.WalkerContacts;
import com.ixledor.application.services.WalkWithMeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Walk with me, as the walker who asks and as the contact who follows. */
public class WalkWithMeTest extends AppTestBase {

    private WalkWithMeService walkService;

    @Test
    public void walkerAsksAContactAndEndsTheWalk() throws Exception {
        String bob = server.addActiveUser("Bob Mwangi", "bob@example.com", "+254722000000", "secret12");
        addPhoneContact("Bob Mwangi", "0722 000 000");
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        WalkWithMeHome walk = askToWalk("Bob Mwangi");

        Text request = texts.get(0);
        assertEquals("0722000000", request.to);
        String walkId = prefs().getString("walk_with_me_id", "");
        assertTrue(request.body, request.body.endsWith("/walk_with_me/Ann&Doe,+254712345678," + bob + "," + walkId));
        request.sent.get(0).send(app, Activity.RESULT_OK, null);
        request.delivered.get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Request delivered to:", text(walk, R.id.request_sent));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.2821, 36.8219);
        waitFor(() -> server.requests("update_walk_with_me_location").stream().anyMatch(p -> p.get("my_latitude").equals("-1.2821")));
        waitFor(() -> text(walk, R.id.walker_last_seen_active).equals("Last seen never"));

        walk.findViewById(R.id.endWalk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> prefs().getString("walk_with_me_id", "x").isEmpty());
        assertEquals(walkId, server.requests("upload_end_walk").get(0).get("walk_with_me_id"));
        Intent stop = shadowOf(app).getNextStartedService();
        while (!"STOP".equals(stop.getAction())) {
            stop = shadowOf(app).getNextStartedService();
        }
        walkService.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(walkService).isStoppedBySelf());
    }

    @Test
    public void recipientFollowsTheWalkerUntilTheWalkEnds() throws Exception {
        onPhoneOf("Bob");
        String bob = logInNewUser("Bob Mwangi", "bob@example.com", "+254722000000");
        onPhoneOf("Ann");
        addPhoneContact("Bob Mwangi", "0722 000 000");
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        WalkWithMeHome annWalk = askToWalk("Bob Mwangi");
        String walkId = prefs().getString("walk_with_me_id", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.2821, 36.8219);
        waitFor(() -> server.requests("update_walk_with_me_location").size() > 0);

        onPhoneOf("Bob");
        String link = texts.get(0).body.substring(texts.get(0).body.indexOf("https://"));
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(WalkWithMeHome.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        assertEquals("Ann Doe", text(Robolectric.buildActivity(WalkWithMeHome.class, tapped).setup().get(), R.id.walking_with));
        assertEquals(walkId, prefs().getString("walk_with_me_id_recipient", ""));
        deliverPushes(bob);
        Notification request = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(shown -> "Ann Doe-Walk with me request".equals(shown.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Intent[] opened = shadowOf(request.contentIntent).getSavedIntents();
        assertTrue(opened[opened.length - 1].getStringExtra("data").endsWith("," + walkId));
        WalkWithMeHome bobWalk = Robolectric.buildActivity(WalkWithMeHome.class, opened[opened.length - 1]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.3000, 36.8000);
        waitFor(() -> text(bobWalk, R.id.value_accuracy).equals("10.0m"));
        assertEquals(walkId, server.requests("get_walker_location").get(0).get("walk_with_me_id"));
        List<GoogleMap> followed = new ArrayList<>();
        ((SupportMapFragment) bobWalk.getSupportFragmentManager().findFragmentById(R.id.map_Recipent)).getMapAsync(followed::add);
        waitFor(() -> !followed.isEmpty() && !followed.get(0).getMarkers().isEmpty());
        assertEquals(new LatLng(-1.2821, 36.8219), followed.get(0).getMarkers().get(0).getPosition());

        onPhoneOf("Ann");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.2822, 36.8219);
        waitFor(() -> text(annWalk, R.id.walker_last_seen_active).equals("Last seen just now"));
        annWalk.findViewById(R.id.endWalk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> prefs().getString("walk_with_me_id", "x").isEmpty());

        onPhoneOf("Bob");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.3010, 36.8000);
        waitFor(() -> prefs().getString("currently_walking_with_user", "x").isEmpty());
        assertEquals("This walk has ended or you are no longer walking with Ann Doe.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewParagraph)).getText().toString());
    }

    @Test
    public void aSecondWalkTextsOnlyItsOwnWalker() throws Exception {
        WalkWithMeHome firstWalk = askBobAndCarol("Ann Doe");
        texts.get(0).sent.get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0722000000", "0733000000"), texts.stream().map(sent -> sent.to).collect(Collectors.toList()));
        firstWalk.findViewById(R.id.endWalk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> prefs().getString("walk_with_me_id", "x").isEmpty());

        WalkWithMeHome again = next(firstWalk, WalkWithMeHome.class);
        RecyclerView pastWalkers = again.findViewById(R.id.rv);
        waitFor(() -> pastWalkers.getAdapter() != null && pastWalkers.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder carol = pastWalkers.getAdapter().createViewHolder(pastWalkers, 0);
        pastWalkers.getAdapter().bindViewHolder(carol, 1);
        carol.itemView.findViewById(R.id.name).performClick();
        texts.clear();
        sendRequest(again);
        assertEquals("+254733000000", texts.get(0).to);
        assertEquals(1, texts.size());
    }

    @Test
    public void eachWalkerShowsTheResultOfTheirOwnTextThoughTheRequestTakesTwoParts() throws Exception {
        WalkWithMeHome walk = askBobAndCarol("Ann Wanjiru Achieng Doe");
        assertEquals(2, texts.get(0).sent.size());
        for (PendingIntent part : texts.get(0).sent) {
            part.send(app, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (PendingIntent part : texts.get(1).sent) {
            part.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        }
        waitFor(() -> text(walk, R.id.walker_last_seen2).equals("Failed"));
        assertEquals("Sent", text(walk, R.id.walker_last_seen));
    }

    @Test
    public void withGpsOffTheWalkScreenStillTakesWalkersAndFollowsOnceGpsIsOn() throws Exception {
        grantPermissions();
        hostPhone();
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Home home = startAppToHome();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        home.findViewById(R.id.walk_button).performClick();
        WalkWithMeHome walk = next(home, WalkWithMeHome.class);
        Intent gpsSettings = shadowOf(walk).getNextStartedActivity();
        walk.findViewById(R.id.walkWithMeContacts).performClick();
        next(walk, WalkerContacts.class);
        shadowOf(walk).receiveResult(gpsSettings, Activity.RESULT_OK, null);
        setLocation(-1.2821, 36.8219);
        assertEquals("-1.2821", prefs().getString("latitude", ""));
    }

    @Test
    public void aWalkReplyWithoutAWalkClosesTheLoaderAndSaysSo() throws Exception {
        addPhoneContact("Bob Mwangi", "0722 000 000");
        server.addActiveUser("Bob Mwangi", "bob@example.com", "+254722000000", "secret12");
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        WalkWithMeHome walk = pickWalkers("Bob Mwangi");
        walk.findViewById(R.id.sendRequest).performClick();
        Dialog setUp = ShadowDialog.getLatestDialog();
        setUp.findViewById(R.id.button1hr).performClick();
        HttpServer failing = serverAnswering("Error");
        setUp.findViewById(R.id.walk_with_me_done).performClick();
        waitFor(() -> "Could not start the walk, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failing.stop(0);
    }

    /**
     * A trip timer (arrival at 12:00 near Kenyatta Avenue, two contacts) is running when a walk
     * starts; the walk's countdown reads 11:59:30, then 12:00:05, while the walker is 5 km away.
     */
    @Test
    public void aTripTimerMissedDuringAWalkTextsEachTimerContactOnce() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        grantPermissions();
        prefs().edit().putString("active_timer", "true").putString("hour", "12").putString("minute", "0").putString("timer_time", "12:00")
                .putString("timer_set", String.valueOf(System.currentTimeMillis())).putString("first_timer_location", "Near Kenyatta Avenue")
                .putString("first_timer_location_lat", "-1.2921").putString("first_timer_location_long", "36.8219")
                .putString("first_timer_phone", "0722000000").putString("second_timer_phone", "0733000000").commit();
        try {
            TripTest.clock(System.currentTimeMillis(), LocalTime.of(11, 59, 30));
            walkService = Robolectric.setupService(WalkWithMeService.class);
            walkService.startTracking();
            setLocation(-1.25, 36.81);
            TripTest.clock(System.currentTimeMillis(), LocalTime.of(12, 0, 5));
            waitFor(() -> texts.size() > 0);
            texts.get(0).sent.get(0).send(app, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1100);
            assertEquals(List.of("0722000000", "0733000000"), texts.stream().map(sent -> sent.to).collect(Collectors.toList()));
            assertEquals("Hi, I failed to arrive at my destination  Kenyatta Avenue at 12:00 HRS .My current exact location is: "
                    + "https://maps.google.com/?q=-1.25,36.81", texts.get(1).body);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Bob and Carol, on the app and in the phone's contacts, are asked to walk with this user. */
    private WalkWithMeHome askBobAndCarol(String user) throws Exception {
        addPhoneContact("Bob Mwangi", "0722 000 000");
        addPhoneContact("Carol Njeri", "0733 000 000");
        server.addActiveUser("Bob Mwangi", "bob@example.com", "+254722000000", "secret12");
        server.addActiveUser("Carol Njeri", "carol@example.com", "+254733000000", "secret12");
        logInNewUser(user, "ann@example.com", "+254712345678");
        return askToWalk("Bob Mwangi", "Carol Njeri");
    }

    /** From Home: Walk with me, the contact picked in WalkerContacts, one hour, Send; returns the walk screen that texts the request. */
    private WalkWithMeHome askToWalk(String... walkers) throws Exception {
        return sendRequest(pickWalkers(walkers));
    }

    /** From Home: Walk with me and the contacts picked in WalkerContacts; returns the walk screen they are picked on. */
    private WalkWithMeHome pickWalkers(String... walkers) throws Exception {
        grantPermissions();
        hostPhone();
        setLocation(-1.2921, 36.8219);
        Home home = startAppToHome();
        home.findViewById(R.id.walk_button).performClick();
        WalkWithMeHome first = next(home, WalkWithMeHome.class);
        first.findViewById(R.id.walkWithMeContacts).performClick();
        WalkerContacts contacts = next(first, WalkerContacts.class);
        for (String walker : walkers) {
            tapContact(contacts, walker);
        }
        contacts.findViewById(R.id.selectWalkUsers).performClick();
        return next(contacts, WalkWithMeHome.class);
    }

    /** Send, one hour, Done: returns the walk screen the set-up dialog opens. */
    private static WalkWithMeHome sendRequest(WalkWithMeHome walk) throws InterruptedException {
        walk.findViewById(R.id.sendRequest).performClick();
        Dialog setUp = ShadowDialog.getLatestDialog();
        setUp.findViewById(R.id.button1hr).performClick();
        setUp.findViewById(R.id.walk_with_me_done).performClick();
        waitFor(() -> shadowOf(walk).peekNextStartedActivity() != null);
        return next(walk, WalkWithMeHome.class);
    }

    /**
     * The host's part: the services WalkWithMeHome and WalkWithMeSetUp bind, created with their
     * binders handed over.
     */
    private void hostPhone() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WalkWithMeHome.WalkerService.class),
                Robolectric.setupService(WalkWithMeHome.WalkerService.class).onBind(null));
        walkService = Robolectric.setupService(WalkWithMeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WalkWithMeService.class).setAction("START"),
                new ComponentName(app, WalkWithMeService.class), walkService.onBind(null));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
