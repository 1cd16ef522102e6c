package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixledor.application.activity.DistressDetails;
import com.ixledor.application.activity.DistressStatus;
import com.ixledor.application.activity.DistressTimer;
import com.ixledor.application.activity.EmergencyContactActivity;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.InfoHubActivity;
import com.ixledor.application.activity.LogIn;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.activity.MyProfileActivity;
import com.ixledor.application.activity.Settings;
import com.ixledor.application.activity.Subscriptions;
import com.ixledor.application.activity.TabbedNewsLogsHome;
import com.ixledor.application.activity.TripCompanion;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.DistressLogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Home, raising a distress, the active distress, the alert logs and receiving an alert.
 * Ann's two emergency contacts are Bob, who uses the app, and Cy, who does not.
 */
public class DistressTest extends AppTestBase {

    private static final String BOB_PHONE = "+254700000002";
    private String ann;
    private String bob;

    /** Each test runs in a new process: DistressTimer's statics start as first loaded. */
    @Before
    public void newProcessForAnnWithTwoContacts() throws Exception {
        newProcess();
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        bob = server.addActiveUser("Bob Roe", "bob@example.com", BOB_PHONE, "secret12");
        post("upload_emergency_contact", "user_id", ann, "name", "Bob Roe", "phone", "0700000002");
        post("upload_emergency_contact", "user_id", ann, "name", "Cy Lee", "phone", "0711000003");
        grantPermissions();
    }

    @After
    public void defaultTimeZone() {
        TimeZone.setDefault(null);
    }

    // ---- Home ----

    @Test
    public void homeChecksTheAccountUploadsTheTokenAndFetchesTheContactsOnce() throws Exception {
        Home home = startAppToHome();
        waitFor(() -> server.requests("upload_token").size() == 1 && server.requests("check_contacts").size() == 1
                && storedContacts().size() == 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(ann, server.requests("upload_token").get(0).get("user_id"));
        assertFalse(server.requests("upload_token").get(0).get("token").isEmpty());
        assertEquals(ann, server.requests("check_active_user").get(0).get("user_id"));
        assertEquals(List.of("Bob Roe 0700000002", "Cy Lee 0711000003"), storedContacts());
        startAppToHome();
        waitFor(() -> server.requests("check_active_user").size() == 2);
        idle(Duration.ofSeconds(1));
        assertEquals(1, server.requests("check_contacts").size());
    }

    @Test
    public void anInactiveAccountIsSentBackToLogIn() throws Exception {
        server.setStatus(ann, "Inactive");
        Home home = startAppToHome();
        waitFor(() -> "false".equals(prefs().getString("logged_in", "")));
        next(home, LogIn.class);
    }

    /** Check-in and share my location are opened from Home in their own tests; they are left out here. */
    @Test
    public void eachEntryOfHomeOpensItsScreen() throws Exception {
        Home home = startAppToHome();
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.trip_timer, TripCompanion.class);
        entries.put(R.id.packages, Subscriptions.class);
        entries.put(R.id.distressLogs, TabbedNewsLogsHome.class);
        entries.put(R.id.infohub, InfoHubActivity.class);
        entries.put(R.id.emergencyContacts, EmergencyContactActivity.class);
        entries.put(R.id.settings, Settings.class);
        entries.put(R.id.notificationNews, TabbedNewsLogsHome.class);
        entries.put(R.id.shadowbutton, MyProfileActivity.class);
        entries.put(R.id.myCirclesButton, MyCirclesActivity.class);
        entries.put(R.id.walk_button, WalkWithMeHome.class);
        entries.put(R.id.logout, LogIn.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            home.findViewById(entry.getKey()).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(home.getResources().getResourceEntryName(entry.getKey()),
                    entry.getValue().getName(), started == null ? null : started.getComponent().getClassName());
        }
        assertEquals("false", prefs().getString("logged_in", ""));
    }

    @Test
    public void testModeSwitchesOnAndOff() throws Exception {
        Home home = startAppToHome();
        home.findViewById(R.id.testModeContainer).performClick();
        home.findViewById(R.id.testMode).performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(prefs().getBoolean("is_testmode", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.inner_circle_test).getVisibility());
        assertEquals("You are in test mode. Distress not sent", snackbarText(home));
        home.findViewById(R.id.testMode).performClick();
        idle(Duration.ofSeconds(2));
        assertFalse(prefs().getBoolean("is_testmode", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.inner_circle).getVisibility());
    }

    /** A new install reaching Home (no name stored) goes to LogIn. */
    @Test
    public void homeWithNoAccountOpensLogIn() throws Exception {
        prefs().edit().clear().commit();
        next(Robolectric.buildActivity(Home.class).setup().get(), LogIn.class);
    }

    // ---- Raise a distress ----

    @Test
    public void aMedicalDistressTextsEachContactTheLinkAndOpensItsStatus() throws Exception {
        DistressTimer timer = raise(R.id.ambulanceRelative).get();
        Map<String, String> upload = server.requests("upload_distress").get(0);
        assertEquals("1", upload.get("typeNo"));
        assertEquals("-1.2921", upload.get("latitude"));
        assertEquals("36.8219", upload.get("longitude"));
        assertEquals("#0700000002#0711000003", upload.get("recipients"));
        playCarrier();
        String distressId = prefs().getString("current_distress_id", "");
        assertEquals(List.of("0700000002", "0711000003"), texts.stream().map(text -> text.to).collect(Collectors.toList()));
        assertTrue(texts.get(1).body, texts.get(1).body.startsWith("Emergency Alert - Medical. Urgent Assistance Required. View here "
                + "https://www.distress-links.example/android/-1.2921,36.8219,10.0,1,Ann&Doe,"));
        assertTrue(texts.get(1).body.endsWith("," + ann + "," + distressId));
        waitFor(() -> statuses().size() == 4);
        assertEquals(Set.of("0700000002 SENT", "0700000002 DELIVERED", "0711000003 SENT", "0711000003 DELIVERED"), statuses());
        List<DistressLogs> logs = onBackground(() -> AppDatabase.getInstance(app).distressLogsDao().getAllSent(ann));
        assertEquals(distressId + " Medical -1.2921,36.8219", logs.get(0).distress_id + " " + logs.get(0).type + " "
                + logs.get(0).latitude + "," + logs.get(0).longitude);
        assertEquals("Active Distress", notificationTitle());
        DistressStatus status = next(timer, DistressStatus.class);
        assertEquals("Medical", ((TextView) status.findViewById(R.id.distress_type)).getText().toString());
        assertEquals(List.of("Bob Roe 0700000002 Delivered", "Cy Lee 0711000003 Delivered"), contactRows(status));
    }

    /** The longer text goes in two parts to each contact; each contact's statuses stay its own (Cy's text is not delivered). */
    @Test
    public void otherTakesATextThatGoesInTheMessage() throws Exception {
        DistressTimer timer = raise(R.id.other).get();
        String message = "Emergency Alert. Urgent Assistance Required. At the north gate of the market.";
        assertEquals(message, server.requests("upload_distress").get(0).get("message"));
        assertEquals("3", server.requests("upload_distress").get(0).get("typeNo"));
        playCarrier("0700000002");
        assertEquals(2, texts.size());
        assertEquals(2, texts.get(0).sent.size());
        assertTrue(texts.get(0).body.endsWith("," + message.replace(" ", "&")));
        waitFor(() -> statuses().size() == 3);
        idle(Duration.ofSeconds(1));
        assertEquals(Set.of("0700000002 SENT", "0700000002 DELIVERED", "0711000003 SENT"), statuses());
        assertEquals(List.of("Bob Roe 0700000002 Delivered", "Cy Lee 0711000003 Sent"),
                contactRows(next(timer, DistressStatus.class)));
    }

    /** The text to the first contact fails for want of service; the second contact is still texted. */
    @Test
    public void aFailedTextToTheFirstContactStillTextsTheNext() throws Exception {
        raise(R.id.shadowCrime);
        waitFor(() -> !texts.isEmpty());
        for (PendingIntent sent : texts.get(0).sent) {
            sent.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
            idle(Duration.ZERO);
        }
        waitFor(() -> texts.size() == 2);
        assertEquals("0711000003", texts.get(1).to);
    }

    /**
     * A test distress texts each contact once, marked as a test, even after a real distress ended in
     * its first minutes and after a cancelled countdown.
     */
    @Test
    public void inTestModeTheContactsGetOneTestTextAndNoAlert() throws Exception {
        prefs().edit().putBoolean("is_testmode", true).putString("is_first_distress", "true").commit();
        next(cancelCountdown(), Home.class);
        raise(R.id.shadowCrime);
        playCarrier();
        idle(Duration.ofSeconds(1));
        assertEquals(List.of("0700000002", "0711000003"), texts.stream().map(text -> text.to).collect(Collectors.toList()));
        assertTrue(texts.stream().allMatch(text -> text.body.startsWith("THIS IS A TEST! Emergency Alert - Crime.")));
        assertTrue(server.requests("upload_distress").get(0).get("message").startsWith("THIS IS A TEST!"));
        assertTrue(server.takePushes(bob).isEmpty());
    }

    @Test
    public void cancelDuringTheCountdownSendsNothing() throws Exception {
        next(cancelCountdown(), Home.class);
        assertTrue(texts.isEmpty());
        assertTrue(server.requests("upload_distress").isEmpty());
    }

    // ---- Active distress ----

    @Test
    public void theActiveDistressShowsWhoSawItReopensFromHomeAndEndsWithIAmOkay() throws Exception {
        DistressTimer timer = raise(R.id.shadowCrime).get();
        playCarrier();
        DistressStatus status = next(timer, DistressStatus.class);
        post("upload_distress_status", "distress_id", prefs().getString("current_distress_id", ""), "sender_id", ann,
                "recipient_id", bob);
        deliverPushes(ann);
        assertEquals("Alert Seen", notificationTitle());
        Intent tapped = lastIntentOf(notification().contentIntent);
        assertEquals(DistressStatus.class.getName(), tapped.getComponent().getClassName());
        status = Robolectric.buildActivity(DistressStatus.class, tapped).setup().get();
        assertEquals("Bob Roe 0700000002 Seen", contactRows(status).get(0));

        newProcess();
        texts.clear();
        Home home = startAppToHome();
        ActivityController<DistressStatus> reopened = Robolectric.buildActivity(DistressStatus.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> contactRows(reopened.get()).size() == 2);
        assertEquals(List.of("Bob Roe 0700000002 Not Available", "Cy Lee 0711000003 Not Available"), contactRows(reopened.get()));
        reopened.get().findViewById(R.id.end_distress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        assertTrue(reopened.get().isFinishing());
        reopened.pause().stop().destroy();
        playCarrier();
        assertEquals(List.of("0700000002", "0711000003"), texts.stream().map(text -> text.to).collect(Collectors.toList()));
        assertTrue(texts.get(1).body.startsWith("I am now okay."));
        assertEquals("false", prefs().getString("is_active_distress", ""));
        next(reopened.get(), Home.class);
    }

    @Test
    public void theNotificationsCancelEndsTheDistress() throws Exception {
        DistressTimer timer = raise(R.id.shadowCrime).get();
        next(timer, DistressStatus.class);
        assertEquals("true", prefs().getString("is_active_distress", ""));
        notification().actions[0].actionIntent.send();
        idle(Duration.ofSeconds(1));
        assertEquals("false", prefs().getString("is_active_distress", ""));
        assertNull(notification());
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- Alert logs ----

    /** Kenya's time zone, the app's own: the day headers count days from midnight there. */
    @Test
    public void alertLogsShowSentAndReceivedByDayAndOpenTheirDetails() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Nairobi"));
        long now = System.currentTimeMillis() / 1000;
        storeLog("Ann Doe", "Medical", "Emergency Alert - Medical. Urgent Assistance Required.", ann, "201", now);
        storeLog("Bob&Roe", "Other", "Emergency Alert. Urgent Assistance Required. By the river.", bob, "202", now - 86400);
        Home home = homeWithContacts();
        home.findViewById(R.id.distressLogs).performClick();
        TabbedNewsLogsHome logs = next(home, TabbedNewsLogsHome.class);
        assertEquals(List.of("Today", "Ann Doe", "Yesterday", "Bob Roe"), logRows(logs));

        logs.findViewById(R.id.buttonSent).performClick();
        assertEquals(List.of("Today", "Ann Doe"), logRows(next(logs, TabbedNewsLogsHome.class)));
        logs.findViewById(R.id.buttonReceived).performClick();
        logs = next(logs, TabbedNewsLogsHome.class);
        assertEquals(List.of("Yesterday", "Bob Roe"), logRows(logs));

        logRow(logs.findViewById(R.id.recyclerview), 1).findViewById(R.id.cardViewContent).performClick();
        DistressDetails details = next(logs, DistressDetails.class);
        assertEquals("Bob Roe", text(details, R.id.userName));
        assertEquals("Other", text(details, R.id.emergencytype));
        assertEquals("Emergency Alert. Urgent Assistance Required. By the river.", text(details, R.id.emergencyExtraMessage));
        assertEquals(new SimpleDateFormat("dd MMM, h:mm a").format(new Date((now - 86400) * 1000)), text(details, R.id.dateDistress));
        waitFor(() -> !server.requests("upload_distress_status").isEmpty());
        assertEquals(Map.of("distress_id", "202", "sender_id", bob, "recipient_id", ann), server.requests("upload_distress_status").get(0));
    }

    /** The details screen opened with no alert (as the back from the profile does) logs no blank alert. */
    @Test
    public void detailsOpenedWithNoAlertLogNothing() throws Exception {
        Robolectric.buildActivity(DistressDetails.class).setup();
        idle(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertEquals(0, (int) onBackground(() -> AppDatabase.getInstance(app).distressLogsDao().getAll().size()));
    }

    // ---- Receive an alert ----

    @Test
    public void aContactWhoUsesTheAppGetsTheAlertByPushAndByTheLink() throws Exception {
        raise(R.id.other);
        playCarrier();
        String distressId = prefs().getString("current_distress_id", "");
        String link = texts.get(0).body.substring(texts.get(0).body.indexOf("https://"));

        onBobsPhone();
        setLocation(-1.3000, 36.8000);
        deliverPushes(bob);
        assertEquals("Emergency Alert", notificationTitle());
        assertEquals("Ann Doe has sent an emergency alert", notification().extras.getString(Notification.EXTRA_TEXT));
        DistressDetails fromPush = Robolectric.buildActivity(DistressDetails.class, lastIntentOf(notification().contentIntent))
                .setup().get();
        assertEquals("Ann Doe", text(fromPush, R.id.userName));
        assertEquals("Other", text(fromPush, R.id.emergencytype));
        assertEquals("Emergency Alert. Urgent Assistance Required. At the north gate of the market.",
                text(fromPush, R.id.emergencyExtraMessage));
        waitFor(() -> server.takePushes(ann).stream().anyMatch(push -> push.get("data").contains(BOB_PHONE)));
        setLocation(-1.3001, 36.8001);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fromPush.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(shown -> map[0] = shown);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        List<LatLng> markers = map[0].getMarkers().stream().map(Marker::getPosition).collect(Collectors.toList());
        assertTrue(markers.toString(), markers.contains(new LatLng(-1.2921, 36.8219)));

        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DistressDetails.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        DistressDetails details = Robolectric.buildActivity(DistressDetails.class, opened).setup().get();
        assertEquals("Ann Doe", text(details, R.id.userName));
        assertEquals("Other", text(details, R.id.emergencytype));
        String sentAt = link.substring(link.lastIndexOf('/') + 1).split(",")[5];
        assertEquals(new SimpleDateFormat("dd MMM, h:mm a").format(new Date(Long.parseLong(sentAt) * 1000)), text(details, R.id.dateDistress));
        waitFor(() -> server.requests("upload_distress_status").size() == 2);
        assertEquals(distressId, server.requests("upload_distress_status").get(1).get("distress_id"));
    }

    // ---- helpers ----

    /** The countdown from Home's long press, cancelled after three seconds. */
    private DistressTimer cancelCountdown() throws Exception {
        Home home = homeWithContacts();
        setLocation(-1.2921, 36.8219);
        home.findViewById(R.id.generalCircle).performLongClick();
        ShadowChoreographer.setPaused(true);
        ActivityController<DistressTimer> timer = Robolectric.buildActivity(DistressTimer.class,
                shadowOf(home).getNextStartedActivity()).setup();
        timer.windowFocusChanged(true);
        idle(Duration.ofSeconds(3));
        timer.get().findViewById(R.id.cancel).performClick();
        idle(Duration.ofSeconds(10));
        assertEquals("Distress cancelled", ShadowToast.getTextOfLatestToast());
        ShadowChoreographer.setPaused(false);
        return timer.get();
    }

    /**
     * Home with the contacts fetched, a long press on the circle, a GPS fix, the type picked (Other
     * with its text typed) and the countdown run out; returns the DistressTimer once the upload is made.
     * Frames are paused, so that the countdown takes its eight seconds rather than one idle of the
     * looper; the window's focus, which then comes with no frame, is given by hand.
     */
    private ActivityController<DistressTimer> raise(int type) throws Exception {
        Home home = homeWithContacts();
        setLocation(-1.2921, 36.8219);
        home.findViewById(R.id.generalCircle).performLongClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DistressTimer.class.getName(), intent.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        ActivityController<DistressTimer> timer = Robolectric.buildActivity(DistressTimer.class, intent).setup();
        // The alert goes to the contacts the screen has loaded (in the background) when the countdown ends.
        waitFor(() -> DistressTimer.allPhoneNumbers.size() == 2);
        timer.windowFocusChanged(true);
        setLocation(-1.2921, 36.8219);
        timer.get().findViewById(type).performClick();
        if (type == R.id.other) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.extra_info)).setText("At the north gate of the market");
            ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        }
        idle(Duration.ofSeconds(9));
        ShadowChoreographer.setPaused(false);
        waitFor(() -> server.requests("upload_distress").size() == 1);
        return timer;
    }

    private Home homeWithContacts() throws Exception {
        Home home = startAppToHome();
        waitFor(() -> storedContacts().size() == 2);
        return home;
    }

    /**
     * The carrier sends every part of each text as the app hands them over, and delivers them to the
     * phones given (to all when none is given).
     */
    private void playCarrier(String... deliveredTo) throws Exception {
        waitFor(() -> !texts.isEmpty());
        // Registered after the screen's own SMS_SENT receiver, so it hears each result after the screen has.
        AtomicInteger heard = new AtomicInteger();
        BroadcastReceiver afterTheScreen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.incrementAndGet();
            }
        };
        app.registerReceiver(afterTheScreen, new IntentFilter("SMS_SENT"));
        for (int i = 0; i < texts.size(); i++) {
            for (PendingIntent sent : texts.get(i).sent) {
                int played = heard.get() + 1;
                sent.send(app, Activity.RESULT_OK, null);
                waitFor(() -> heard.get() == played);
            }
            for (PendingIntent delivered : texts.get(i).delivered) {
                if (delivered != null && (deliveredTo.length == 0 || List.of(deliveredTo).contains(texts.get(i).to))) {
                    delivered.send(app, Activity.RESULT_OK, null);
                    idle(Duration.ZERO);
                }
            }
        }
        app.unregisterReceiver(afterTheScreen);
    }

    /** Bob's phone: his profile stored by his log-in, no contacts, nothing of Ann's phone. */
    private void onBobsPhone() throws Exception {
        prefs().edit().clear().putString("user_id", bob).putString("name", "Bob Roe").putString("email", "bob@example.com")
                .putString("phone", BOB_PHONE).putString("logged_in", "true").commit();
        app.getSystemService(NotificationManager.class).cancelAll();
        newProcess();
        app.deleteDatabase(Constants.DB_NAME);
    }

    /** The app's process starts anew: no Room instance open, DistressTimer's lists and flags as first loaded. */
    private static void newProcess() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DistressTimer.allPhoneNumbers.clear();
        DistressTimer.allPhoneNames.clear();
        DistressTimer.allUsalamaIds.clear();
        DistressTimer.is_other = false;
        DistressTimer.statusEmerg1 = DistressTimer.statusEmerg2 = "Not Available";
        Field stop = DistressTimer.class.getDeclaredField("stop");
        stop.setAccessible(true);
        stop.set(null, false);
    }

    private void storeLog(String name, String type, String message, String senderId, String distressId, long time) throws Exception {
        DistressLogs log = new DistressLogs();
        log.name = name;
        log.type = type;
        log.message = message;
        log.sender_id = senderId;
        log.distress_id = distressId;
        log.time = (int) time;
        log.latitude = -1.2921;
        log.longitude = 36.8219;
        log.status = "1";
        onBackground(() -> {
            AppDatabase.getInstance(app).distressLogsDao().insertAll(log);
            return null;
        });
    }

    private List<String> storedContacts() {
        return onBackground(() -> AppDatabase.getInstance(app).emergencyContactDao().getAll().stream()
                .map(contact -> contact.name + " " + contact.phone_number).collect(Collectors.toList()));
    }

    /** Room refuses queries on the main thread. */
    private static <T> T onBackground(Callable<T> query) {
        try {
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Set<String> statuses() {
        return server.requests("upload_status").stream().map(p -> p.get("phone") + " " + p.get("status"))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Each contact's row on DistressStatus: name, phone and status, without the time. */
    private static List<String> contactRows(DistressStatus status) {
        ViewGroup list = status.findViewById(R.id.status_list);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            String row = ((TextView) list.getChildAt(i)).getText().toString();
            rows.add(row.substring(0, row.indexOf(" at ")).replace('\n', ' '));
        }
        return rows;
    }

    /** The day headers and sender names of the Alert Logs tab, top to bottom, as its adapter shows them once loaded. */
    private static List<String> logRows(TabbedNewsLogsHome logs) throws Exception {
        RecyclerView list = logs.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = logRow(list, i);
            TextView text = row.findViewById(R.id.dateText) != null ? row.findViewById(R.id.dateText) : row.findViewById(R.id.userName);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** The view the Alert Logs adapter makes for this row. */
    @SuppressWarnings("unchecked")
    private static View logRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
    }

    /** The app's one notification slot (id 1000), or null. */
    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
    }

    private String notificationTitle() {
        return notification().extras.getString(Notification.EXTRA_TITLE);
    }

    /** The screen a tap on the notification opens, on top of its parent stack. */
    private static Intent lastIntentOf(PendingIntent tap) {
        Intent[] intents = shadowOf(tap).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
