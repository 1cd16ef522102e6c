package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.LocationSetter;
import com.ixledor.application.activity.Subscriptions;
import com.ixledor.application.activity.TimerContacts;
import com.ixledor.application.activity.TripCompanion;
import com.ixledor.application.activity.TripTimerLocation;
import com.ixledor.application.services.TimerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.backend.Payments;

/**
 * Trip companion, from Home's trip timer. TripCompanion and TimerService each count down on a
 * thread of their own, once a second, against the phone's clock; the test sets that clock (by the
 * phone's time zone) so that a chosen tick reads a chosen time of day. The screen's ticks run when
 * the main looper does; the test keeps it busy for a second when the service is to decide alone.
 */
public class TripTest extends AppTestBase {
    private static final String BOB = "+254700000011";
    private static final String CY = "+254700000012";
    private static final LocalTime ETA = LocalTime.of(12, 0);
    private static final LatLng KENYATTA_AVENUE = new LatLng(-1.2921, 36.8219);
    private final TimeZone zone = TimeZone.getDefault();
    private String userId;
    private ServiceController<TimerService> service;
    private long setAt;
    private long serviceAt;
    private int reported;

    /** The app's process ends with the test: the phone's clock goes back and the countdown threads stop. */
    @After
    public void endProcess() {
        TimeZone.setDefault(zone);
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("$CountDownRunner"))) {
                thread.interrupt();
            }
        });
    }

    @Test
    public void setTimerTextsEachCompanionUploadsTheTripAndRunsTheCountdownAndTheService() throws Exception {
        TripCompanion trip = chooseCompanions(chooseCurrentPosition(openTripCompanion("Premium")));
        setTimer(trip, 0, ETA.minusMinutes(5));
        for (String phone : List.of(BOB, CY)) {
            assertEquals(List.of("Hi, I have put you as my Trip companion on the Saferoute App to time my trip to my destination "
                    + "Near Kenyatta Avenue(https://maps.google.com/?q=-1.2921,36.8219). My expected time of arrival is 12:00 HRS"), textsTo(phone));
        }
        waitFor(() -> server.requests("upload_timer").size() == 1);
        Map<String, String> upload = server.requests("upload_timer").get(0);
        assertEquals(List.of(userId, "Bob Otieno", BOB, "Cy Wanjiru", CY, "", "12", "0", "Near Kenyatta Avenue", "2", "-1.25", "36.8"),
                Arrays.asList(upload.get("my_id"), upload.get("first_timer_name"), upload.get("first_timer_phone"), upload.get("second_timer_name"),
                        upload.get("second_timer_phone"), upload.get("third_timer_phone"), upload.get("hour"), upload.get("minutes"),
                        upload.get("location"), upload.get("number_size"), upload.get("latitude"), upload.get("longitude")));
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Trip Companion is running", running.extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> ((TextView) trip.findViewById(R.id.digitalTimer)).getText().toString().startsWith("00:0"));
        assertEquals("Expected Arrival Time", ((TextView) trip.findViewById(R.id.textSwitch)).getText().toString());
    }

    @Test
    public void arrivalWithinAKilometreAtATwoMinuteMarkTextsArrivedSafely() throws Exception {
        TripCompanion trip = chooseCompanions(chooseTappedPoint(openTripCompanion("Premium"), KENYATTA_AVENUE));
        setTimer(trip, 2000, ETA.minusMinutes(4));
        setLocation(-1.2822, 36.8219);
        waitFor(() -> System.currentTimeMillis() > serviceAt + 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(-1.2840, 36.8219);
        serviceDecidesAt(ETA.minusMinutes(2));
        waitForTexts(4);
        for (String phone : List.of(BOB, CY)) {
            assertEquals("Hi, I arrived safely at my destination  Kenyatta Avenue at 11:58 AM .My current exact location is: "
                    + "https://maps.google.com/?q=-1.2921,36.8219", textsTo(phone).get(1));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent shown = shadowOf(app).getNextStartedActivity();
        TripCompanion cleared = Robolectric.buildActivity(TripCompanion.class, shown).setup().get();
        assertEquals("Set Timer", ((TextView) cleared.findViewById(R.id.textSwitch)).getText().toString());
    }

    @Test
    public void missedArrivalTextsThePositionOnceToEachCompanion() throws Exception {
        TripCompanion trip = chooseCompanions(chooseHome(openTripCompanion("Premium"), KENYATTA_AVENUE));
        setTimer(trip, 2980, ETA);
        waitFor(() -> System.currentTimeMillis() > setAt + 4500);
        waitForTexts(4);
        for (String phone : List.of(BOB, CY)) {
            assertEquals("Hi, I failed to arrive at my destination Home at 12:00 HRS as planned.My current exact location is: "
                    + "https://maps.google.com/?q=-1.25,36.8", textsTo(phone).get(1));
        }
        assertEquals(4, texts.size());
    }

    @Test
    public void missedArrivalSeenFirstByTheServiceTextsOnceToEachCompanion() throws Exception {
        TripCompanion trip = chooseCompanions(chooseTappedPoint(openTripCompanion("Premium"), KENYATTA_AVENUE));
        setTimer(trip, 2000, ETA.minusMinutes(1));
        setLocation(-1.25, 36.81);
        serviceDecidesAt(ETA);
        waitForTexts(4);
        assertEachCompanionGotOnlyTheMissedArrivalAfterTheStart();
    }

    @Test
    public void missedArrivalWhenTheServiceTickSkipsTheEtaSecondStillTextsEachCompanion() throws Exception {
        TripCompanion trip = chooseCompanions(chooseTappedPoint(openTripCompanion("Premium"), KENYATTA_AVENUE));
        setTimer(trip, 2000, ETA.minusMinutes(1));
        setLocation(-1.25, 36.81);
        long second = serviceAt + 1000 * ((System.currentTimeMillis() - serviceAt) / 1000 + 2) - 20;
        Thread.sleep(Math.max(0, second - 500 - System.currentTimeMillis()));
        clock(second, ETA.plusSeconds(1));
        Thread.sleep(Math.max(0, second + 1100 - System.currentTimeMillis()));
        waitForTexts(4);
        assertEachCompanionGotOnlyTheMissedArrivalAfterTheStart();
    }

    /** After the start text, each companion got one text more: the missed arrival at Kenyatta Avenue, from -1.25, 36.81. */
    private void assertEachCompanionGotOnlyTheMissedArrivalAfterTheStart() {
        for (String phone : List.of(BOB, CY)) {
            assertEquals(List.of("Hi, I failed to arrive at my destination  Kenyatta Avenue at 12:00 HRS .My current exact location is: "
                    + "https://maps.google.com/?q=-1.25,36.81"), textsTo(phone).subList(1, textsTo(phone).size()));
        }
    }

    /** A check-in on the way (its contacts and point as CheckIn stores them) has texted both companions first. */
    @Test
    public void missedArrivalAfterACheckInTextsEachCompanionToo() throws Exception {
        TripCompanion trip = chooseCompanions(chooseTappedPoint(openTripCompanion("Premium"), KENYATTA_AVENUE));
        app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).edit().putString("active_pre_check_in", "true")
                .putString("first_check_phone", BOB).putString("second_check_phone", CY).putString("first_check_location", "Near Westlands")
                .putString("first_check_latitude", "-1.25").putString("first_check_longitude", "36.81").commit();
        setTimer(trip, 2000, ETA.minusMinutes(1));
        setLocation(-1.25, 36.81);
        waitForTexts(4);
        serviceDecidesAt(ETA);
        waitForTexts(6);
        for (String phone : List.of(BOB, CY)) {
            assertTrue(textsTo(phone).get(1).startsWith("Hi, I am checking in with you"));
            assertTrue(textsTo(phone).get(2).startsWith("Hi, I failed to arrive at my destination"));
        }
    }

    @Test
    public void stopAfterComingBackTextsACancelToEachCompanionAndStopsTheService() throws Exception {
        reopenARunningTimer().findViewById(R.id.stopTimer).performClick();
        waitForTexts(4);
        for (String phone : List.of(BOB, CY)) {
            assertEquals(List.of("I have cancelled my trip to the destination:  Kenyatta Avenue"), textsTo(phone).subList(1, textsTo(phone).size()));
        }
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(List.of(TimerService.class.getName(), "STOP"), List.of(stop.getComponent().getClassName(), stop.getAction()));
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedCancelTextToTheFirstCompanionStillTextsTheNext() throws Exception {
        reopenARunningTimer().findViewById(R.id.stopTimer).performClick();
        waitFor(() -> texts.size() == 3);
        for (PendingIntent sent : texts.get(2).sent) {
            sent.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, texts.size());
        assertEquals(CY, texts.get(3).to);
    }

    @Test
    public void cancelOnTheFifteenSecondWarningClearsTheTimer() throws Exception {
        TripCompanion trip = chooseCompanions(chooseCurrentPosition(openTripCompanion("Premium")));
        setTimer(trip, 1980, ETA.minusSeconds(15));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(1000) != null);
        Notification.Action cancel = shadowOf(notifications).getNotification(1000).actions[0];
        assertEquals("Cancel", cancel.title.toString());
        cancel.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Timer cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(1000));
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        long now = System.currentTimeMillis();
        clock(now + 1000, ETA);
        waitFor(() -> System.currentTimeMillis() > now + 3000);
        waitForTexts(2);
        assertEquals(2, texts.size());
    }

    @Test
    public void setTimerAsksForAPlanWithTripCompanionThenADestinationACompanionAndATimeAhead() throws Exception {
        TripCompanion lite = openTripCompanion("Lite");
        lite.findViewById(R.id.setTimer).performClick();
        waitFor(() -> snackbarText(lite) != null);
        assertEquals("Upgrade to premium to use Trip Companion", snackbarText(lite).getText().toString());
        ((View) snackbarText(lite).getParent()).findViewById(R.id.snackbar_action).performClick();
        assertEquals(Subscriptions.class.getName(), shadowOf(lite).getNextStartedActivity().getComponent().getClassName());
        Payments.setPackage(server, userId, "Premium");
        lite.findViewById(R.id.ic_cancel).performClick();
        Home home = next(lite, Home.class);
        home.findViewById(R.id.trip_timer).performClick();
        TripCompanion premium = next(home, TripCompanion.class);
        waitFor(() -> "true".equals(app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("trip_companion", "")));
        premium.findViewById(R.id.setTimer).performClick();
        assertEquals("Please the destination location", ShadowToast.getTextOfLatestToast());
        TripCompanion withDestination = chooseCurrentPosition(premium);
        withDestination.findViewById(R.id.setTimer).performClick();
        assertEquals("Please add at least one contact", ShadowToast.getTextOfLatestToast());
        TripCompanion ready = chooseCompanions(withDestination);
        clock(System.currentTimeMillis(), ETA.plusMinutes(1));
        pickTime(ready, ETA);
        ready.findViewById(R.id.setTimer).performClick();
        assertEquals("Time of destination must be in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(0, texts.size());
    }

    /** Home → trip timer for a logged-in user on this plan, who is at (-1.25, 36.8) with two contacts on the phone. */
    private TripCompanion openTripCompanion(String plan) throws Exception {
        userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Payments.setPackage(server, userId, plan);
        grantPermissions();
        addPhoneContact("Bob Otieno", BOB);
        addPhoneContact("Cy Wanjiru", CY);
        setLocation(-1.25, 36.8);
        Home home = startAppToHome();
        home.findViewById(R.id.trip_timer).performClick();
        TripCompanion trip = next(home, TripCompanion.class);
        waitFor(() -> plan.equals(app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("package_name", "")));
        return trip;
    }

    /** The destination: where the phone is now (a fix on Kenyatta Avenue). */
    private TripCompanion chooseCurrentPosition(TripCompanion trip) throws InterruptedException {
        trip.findViewById(R.id.add_location).performClick();
        TripTimerLocation where = next(trip, TripTimerLocation.class);
        setLocation(KENYATTA_AVENUE.latitude, KENYATTA_AVENUE.longitude);
        waitForPlace(where);
        where.findViewById(R.id.save_location).performClick();
        return next(where, TripCompanion.class);
    }

    /** The destination: a point tapped on TripTimerLocation's map. */
    private TripCompanion chooseTappedPoint(TripCompanion trip, LatLng point) throws InterruptedException {
        trip.findViewById(R.id.add_location).performClick();
        TripTimerLocation where = next(trip, TripTimerLocation.class);
        tapMap(where, point);
        where.findViewById(R.id.save_location).performClick();
        return next(where, TripCompanion.class);
    }

    /** The destination: Home, first set through LocationSetter by tapping its point on the map. */
    private TripCompanion chooseHome(TripCompanion trip, LatLng home) throws InterruptedException {
        trip.findViewById(R.id.add_location).performClick();
        TripTimerLocation where = next(trip, TripTimerLocation.class);
        where.findViewById(R.id.home).performClick();
        LocationSetter setter = next(where, LocationSetter.class);
        tapMap(setter, home);
        setter.findViewById(R.id.save_location).performClick();
        TripTimerLocation back = next(setter, TripTimerLocation.class);
        back.findViewById(R.id.home).performClick();
        back.findViewById(R.id.save_location).performClick();
        return next(back, TripCompanion.class);
    }

    private static void tapMap(FragmentActivity activity, LatLng point) throws InterruptedException {
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.getOnMapClickListener().onMapClick(point));
        waitForPlace(activity);
    }

    /** The geocoder's answer shown as the chosen place. */
    private static void waitForPlace(Activity activity) throws InterruptedException {
        waitFor(() -> "Near Kenyatta Avenue".equals(((TextView) activity.findViewById(R.id.cardTimerWords)).getText().toString()));
    }

    /** Both phone contacts, tapped in TimerContacts; back on TripCompanion, the phone has a fix at (-1.25, 36.8). */
    private TripCompanion chooseCompanions(TripCompanion trip) throws InterruptedException {
        trip.findViewById(R.id.add_contact).performClick();
        TimerContacts who = next(trip, TimerContacts.class);
        tapContact(who, "Bob Otieno");
        tapContact(who, "Cy Wanjiru");
        who.findViewById(R.id.addUsersToCircle).performClick();
        TripCompanion back = next(who, TripCompanion.class);
        setLocation(-1.25, 36.8);
        return back;
    }

    /** The arrival time picked in the dialog. */
    private static void pickTime(TripCompanion trip, LocalTime time) {
        trip.findViewById(R.id.switch_key).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Arrival at 12:00, then Set Timer with the clock reading this time of day that many
     * milliseconds later; the host starts TimerService and the screen's binding to it, and the
     * carrier reports the start texts.
     */
    private void setTimer(TripCompanion trip, long millis, LocalTime time) throws InterruptedException {
        pickTime(trip, ETA);
        service = Robolectric.buildService(TimerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), service.get().onBind(null));
        shadowOf(app).clearStartedServices();
        setAt = System.currentTimeMillis();
        clock(setAt + millis, time);
        trip.findViewById(R.id.setTimer).performClick();
        serviceAt = System.currentTimeMillis();
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        waitForTexts(2);
    }

    /**
     * The service's countdown, started during create() (after serviceAt), reads this time a few
     * seconds on, while the main looper, and with it the screen's countdown, waits.
     */
    private void serviceDecidesAt(LocalTime time) throws InterruptedException {
        long second = serviceAt + 1000 * ((System.currentTimeMillis() - serviceAt) / 1000 + 2) - 20;
        clock(second, time);
        Thread.sleep(Math.max(0, second + 1100 - System.currentTimeMillis()));
    }

    /** Sets the phone's clock (by its time zone) to read this time of day at that moment. */
    static void clock(long moment, LocalTime time) {
        long offset = Math.floorMod(time.toNanoOfDay() / 1_000_000 - moment, 86_400_000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43_200_000 ? offset - 86_400_000 : offset), "Phone"));
    }

    /** Plays the carrier (each part of every text reported as sent, so the app goes on to its next number) until this many texts went out. */
    private void waitForTexts(int count) throws InterruptedException {
        waitFor(() -> {
            while (reported < texts.size()) {
                for (PendingIntent sent : texts.get(reported++).sent) {
                    try {
                        sent.send(app, Activity.RESULT_OK, null);
                    } catch (PendingIntent.CanceledException e) {
                        throw new AssertionError(e);
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            return texts.size() >= count;
        });
    }

    private static List<String> textsTo(String phone) {
        List<String> bodies = new ArrayList<>();
        for (Text text : new ArrayList<>(texts)) {
            if (text.to.equals(phone)) {
                bodies.add(text.body);
            }
        }
        return bodies;
    }

    private static TextView snackbarText(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    }

    /** Starts a timer, leaves its screen and opens it again from Home. */
    private TripCompanion reopenARunningTimer() throws Exception {
        TripCompanion trip = chooseCompanions(chooseCurrentPosition(openTripCompanion("Premium")));
        setTimer(trip, 0, LocalTime.of(11, 50, 30));
        trip.findViewById(R.id.ic_cancel).performClick();
        Home home = next(trip, Home.class);
        home.findViewById(R.id.trip_timer).performClick();
        return next(home, TripCompanion.class);
    }

}
