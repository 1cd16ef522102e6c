package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.ixledor.application.activity.CheckIn;
import com.ixledor.application.activity.CheckInContacts;
import com.ixledor.application.activity.CheckInHome;
import com.ixledor.application.activity.CheckInIntro;
import com.ixledor.application.activity.CheckInLocation;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.LocationSetter;
import com.ixledor.application.activity.Subscriptions;
import com.ixledor.application.beans.Contact;
import com.ixledor.application.dialogs.CustomDialogCheckIn;
import com.ixledor.application.receivers.AlarmReceiver;
import com.ixledor.application.services.CheckInService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.backend.Payments;

/** Check-in from Home: contacts, places, manual check-in, pre-check-in on arrival, cancel, the plan gate. */
public class CheckInTest extends AppTestBase {
    private static final String BEN = "+254711000001", CORA = "+254711000002", DAN = "+254711000003";
    private static final String ARRIVED = "Hi, I am checking in with you to confirm that I arrived safely near this location: ";
    private final TimeZone zone = TimeZone.getDefault();
    private int textsConfirmed;
    private ServiceController<CheckInService> service;

    /** The app's process ends with the test: the phone's clock goes back and the service goes. */
    @After
    public void endProcess() {
        TimeZone.setDefault(zone);
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void homeLeadsToCheckInWhereContactsAndTheHomeAndWorkPlacesAreAdded() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        assertEquals("Ben Otieno", ((TextView) checkIn.findViewById(R.id.firstCheckInName)).getText().toString());
        assertEquals("Cora Wanjiru", ((TextView) checkIn.findViewById(R.id.secondCheckInName)).getText().toString());
        assertEquals(CORA, prefs().getString("second_check_phone", ""));

        checkIn.findViewById(R.id.switch_key).performClick();
        checkIn.findViewById(R.id.add_location).performClick();
        CheckInLocation location = next(checkIn, CheckInLocation.class);
        location.findViewById(R.id.home).performClick();
        LocationSetter setter = next(location, LocationSetter.class);
        selectPlace(setter, "Riverside", -1.2700, 36.8000);
        setter.findViewById(R.id.save_location).performClick();
        location = next(setter, CheckInLocation.class);
        location.findViewById(R.id.home).performClick();
        location.findViewById(R.id.save_location).performClick();
        checkIn = next(location, CheckIn.class);
        assertEquals("Home", ((TextView) checkIn.findViewById(R.id.first_location)).getText().toString());
        assertEquals("-1.27", prefs().getString("first_check_latitude", ""));

        checkIn.findViewById(R.id.add_location).performClick();
        location = next(checkIn, CheckInLocation.class);
        location.findViewById(R.id.work).performClick();
        setter = next(location, LocationSetter.class);
        selectPlace(setter, "Westlands", -1.2650, 36.8030);
        setter.findViewById(R.id.save_location).performClick();
        location = next(setter, CheckInLocation.class);
        moveTo(-1.2921, 36.8219);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(new LatLng(-1.2650, 36.8030), map[0].getMarkers().get(0).getPosition());
    }

    @Test
    public void manualCheckInTextsEachContactTheAddressAndAMapsLink() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        setLocation(-1.2921, 36.8219);
        waitFor(() -> !prefs().getString("current_user_address", "").isEmpty());
        send(checkIn);
        CustomDialogCheckIn dialog = (CustomDialogCheckIn) ShadowDialog.getLatestDialog();
        String text = "Hi, I am checking in with you to confirm that I arrived safely near this location: "
                + "Kenyatta Avenue, Nairobi(https://maps.google.com/?q=-1.2921,36.8219)";
        assertEquals(text, dialog.extra_info.getText().toString());
        dialog.findViewById(R.id.thumb_up).performClick();
        carrierSendsAll();
        assertTexts(text, BEN, CORA);
        waitFor(() -> server.requests("upload_check_in").size() == 1);
        Map<String, String> upload = server.requests("upload_check_in").get(0);
        assertEquals("0", upload.get("type"));
        assertEquals("MANUAL", upload.get("check_in_type"));
        assertEquals(CORA, upload.get("second_check_in_phone"));
    }

    @Test
    public void aTextThatFailsForOneContactStillGoesToTheNext() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        send(checkIn);
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        for (PendingIntent sent : texts.get(textsConfirmed++).sent) {
            sent.send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        carrierSendsAll();
        assertEquals(2, texts.size());
        assertEquals(CORA, texts.get(1).to);
    }

    @Test
    public void aSecondSearchFindsContactsTheFirstOneLeftOut() throws Exception {
        CheckIn checkIn = openCheckIn("Premium");
        checkIn.findViewById(R.id.add_contact).performClick();
        CheckInContacts contacts = next(checkIn, CheckInContacts.class);
        ListView list = contacts.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TextView search = contacts.findViewById(R.id.userContact);
        search.setText("Cora");
        waitFor(() -> list.getAdapter().getCount() == 1);
        search.setText("Ben");
        waitFor(() -> list.getAdapter().getCount() == 1 && ((Contact) list.getAdapter().getItem(0)).getName().equals("Ben Otieno"));
    }

    @Test
    public void aRemovedContactIsNotTextedAndFreesItsSlotForTheNextPick() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        checkIn.findViewById(R.id.firstCancel).performClick();
        send(checkIn);
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        carrierSendsAll();
        assertEquals(1, texts.size());
        assertEquals(CORA, texts.get(0).to);

        checkIn = addContacts(checkIn, 2);
        assertEquals("Dan Kamau", ((TextView) checkIn.findViewById(R.id.firstCheckInName)).getText().toString());
        assertEquals(DAN, prefs().getString("first_check_phone", ""));
    }

    @Test
    public void preCheckInTextsEachContactOnArrivalWithinAKilometreOfEachPlace() throws Exception {
        armPreCheckIn();
        assertEquals("Check-in is running", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(600000, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        waitFor(() -> server.requests("upload_check_in").size() == 1);
        assertEquals("1", server.requests("upload_check_in").get(0).get("type"));

        moveTo(-1.2606, 36.8219);
        assertEquals(0, texts.size());
        moveTo(-1.2516, 36.8219);
        carrierSendsAll();
        assertEquals("checked", prefs().getString("first_check_status", ""));
        assertEquals("", prefs().getString("second_check_status", ""));
        assertTexts("Hi, I am checking in with you to confirm that I arrived safely near this location: "
                + "Office(https://maps.google.com/?q=-1.2471,36.8219)", BEN, CORA);

        texts.clear();
        textsConfirmed = 0;
        moveTo(-1.2066, 36.8219);
        carrierSendsAll();
        assertTexts("Hi, I am checking in with you to confirm that I arrived safely near this location: "
                + "Gym(https://maps.google.com/?q=-1.2021,36.8219)", BEN, CORA);
    }

    @Test
    public void theScreenTextsEachContactBothPlacesReachedOnOneFix() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        checkIn.findViewById(R.id.switch_key).performClick();
        checkIn = addPlace(checkIn, "Office", -1.2471, 36.8219);
        checkIn = addPlace(checkIn, "Cafe", -1.2491, 36.8219);
        send(checkIn);
        moveTo(-1.2516, 36.8219);
        carrierSendsAll();
        assertTexts(List.of(ARRIVED + "Office(https://maps.google.com/?q=-1.2471,36.8219)",
                ARRIVED + "Cafe(https://maps.google.com/?q=-1.2491,36.8219)"), BEN, CORA);
    }

    @Test
    public void aTimerWhoseDeadlineSecondTheCountdownSkipsTextsEachTimerContactOnce() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        long now = System.currentTimeMillis();
        prefs().edit().putString(Constants.active_timer, "true").putString(Constants.timer_hour, "12")
                .putString(Constants.timer_minute, "00").putString(Constants.timer_time, "12:00")
                .putString(Constants.timer_set, String.valueOf(now - 60000)).putString("first_timer_location", "Home")
                .putString("first_timer_location_lat", "-1.25").putString("first_timer_location_long", "36.8")
                .putString("first_timer_phone", BEN).putString("second_timer_phone", CORA).commit();
        TripTest.clock(now, LocalTime.of(11, 59));
        service = Robolectric.buildService(CheckInService.class);
        long serviceAt = System.currentTimeMillis();
        service.create().get().startTracking();
        setLocation(-1.2921, 36.8219);
        // The tick that would read 12:00:00 reads 12:00:01.
        long second = serviceAt + 1000 * ((System.currentTimeMillis() - serviceAt) / 1000 + 2) - 20;
        Thread.sleep(Math.max(0, second - 500 - System.currentTimeMillis()));
        TripTest.clock(second, LocalTime.of(12, 0, 1));
        Thread.sleep(Math.max(0, second + 1100 - System.currentTimeMillis()));
        carrierSendsAll();
        assertTexts("Hi, I failed to arrive at my destination Home at 12:00 HRS .My current exact location is: "
                + "https://maps.google.com/?q=-1.2921,36.8219", BEN, CORA);
    }

    @Test
    public void cancelClearsThePlacesAndStopsTheService() throws Exception {
        CheckIn checkIn = armPreCheckIn();
        checkIn.findViewById(R.id.cancelCheckIn).performClick();
        for (String key : new String[]{"first_check_location", "second_check_latitude", Constants.active_pre_check_in, "first_check_status"}) {
            assertEquals(key, "", prefs().getString(key, ""));
        }
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("STOP", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.sendCheckIn).getVisibility());
    }

    @Test
    public void theAlarmAloneTextsEachContactOnArrivalOnceTheAppIsGone() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        prefs().edit().putString("first_check_name", "Ben Otieno").putString("first_check_phone", BEN)
                .putString("second_check_name", "Cora Wanjiru").putString("second_check_phone", CORA)
                .putString("first_check_location", "Office").putString("first_check_latitude", "-1.2471")
                .putString("first_check_longitude", "36.8219").putString(Constants.active_pre_check_in, "true").commit();
        setLocation(-1.2921, 36.8219);
        Constructor<?> manifestReceiverContext = Class.forName("android.app.ReceiverRestrictedContext").getDeclaredConstructor(Context.class);
        manifestReceiverContext.setAccessible(true);
        new AlarmReceiver().onReceive((Context) manifestReceiverContext.newInstance(app.getBaseContext()), new Intent(app, AlarmReceiver.class));
        moveTo(-1.2516, 36.8219);
        carrierSendsAll();
        assertTexts("Hi, I am checking in with you to confirm that I arrived safely near this location: "
                + "(https://maps.google.com/?q=-1.2471,36.8219)", BEN, CORA);
    }

    @Test
    public void theAlarmAloneTextsEachContactBothPlacesReachedOnOneFix() throws Exception {
        armForTwoNearbyPlaces();
        Constructor<?> manifestReceiverContext = Class.forName("android.app.ReceiverRestrictedContext").getDeclaredConstructor(Context.class);
        manifestReceiverContext.setAccessible(true);
        new AlarmReceiver().onReceive((Context) manifestReceiverContext.newInstance(app.getBaseContext()), new Intent(app, AlarmReceiver.class));
        moveTo(-1.2516, 36.8219);
        carrierSendsAll();
        assertTexts(List.of(ARRIVED + "(https://maps.google.com/?q=-1.2471,36.8219)",
                ARRIVED + "(https://maps.google.com/?q=-1.2491,36.8219)"), BEN, CORA);
    }

    @Test
    public void theServiceAloneTextsEachContactBothPlacesReachedOnOneFix() throws Exception {
        armForTwoNearbyPlaces();
        service = Robolectric.buildService(CheckInService.class);
        service.create().get().startTracking();
        moveTo(-1.2516, 36.8219);
        carrierSendsAll();
        assertTexts(List.of(ARRIVED + "Office(https://maps.google.com/?q=-1.2471,36.8219)",
                ARRIVED + "Cafe(https://maps.google.com/?q=-1.2491,36.8219)"), BEN, CORA);
    }

    @Test
    public void aLitePlanGetsTheUpgradeOfferInsteadOfACheckIn() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Lite"));
        checkIn.findViewById(R.id.sendCheckIn).performClick();
        TextView snackbar = checkIn.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Upgrade to premium to use Check In", snackbar.getText().toString());
        ((View) snackbar.getParent()).findViewById(R.id.snackbar_action).performClick();
        next(checkIn, Subscriptions.class);
        assertEquals(0, server.requests("upload_check_in").size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A logged-in user on this plan, at the centre of Nairobi, goes Home → check-in → CheckIn. */
    private CheckIn openCheckIn(String plan) throws Exception {
        String userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        if (plan.equals("Premium")) {
            Payments.setPackage(server, userId, plan);
        }
        grantPermissions();
        addPhoneContact("Ben Otieno", BEN);
        addPhoneContact("Cora Wanjiru", CORA);
        addPhoneContact("Dan Kamau", DAN);
        setLocation(-1.2921, 36.8219);
        Home home = startAppToHome();
        home.findViewById(R.id.checkIn).performClick();
        CheckInIntro intro = next(home, CheckInIntro.class);
        intro.findViewById(R.id.createCircle).performClick();
        CheckInHome checkInHome = next(intro, CheckInHome.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) checkInHome.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getOnMarkerClickListener() != null);
        checkInHome.findViewById(R.id.createCircle).performClick();
        CheckIn checkIn = next(checkInHome, CheckIn.class);
        waitFor(() -> prefs().getString("package_name", "").equals(plan));
        return checkIn;
    }

    /** Picks these rows of the phone's contacts (by default Ben and Cora) as chips in CheckInContacts; back on a new CheckIn. */
    private CheckIn addContacts(CheckIn checkIn, int... rows) throws Exception {
        checkIn.findViewById(R.id.add_contact).performClick();
        CheckInContacts contacts = next(checkIn, CheckInContacts.class);
        ListView list = contacts.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter() != null);
        for (int row : rows.length == 0 ? new int[]{0, 1} : rows) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.contact_card).performClick();
        }
        contacts.findViewById(R.id.addUsersToCircle).performClick();
        return next(contacts, CheckIn.class);
    }

    /** Two contacts, places Office (5 km north) and Gym (10 km north), switch on, Send; the host runs CheckInService. */
    private CheckIn armPreCheckIn() throws Exception {
        CheckIn checkIn = addContacts(openCheckIn("Premium"));
        checkIn.findViewById(R.id.switch_key).performClick();
        checkIn = addPlace(checkIn, "Office", -1.2471, 36.8219);
        checkIn = addPlace(checkIn, "Gym", -1.2021, 36.8219);
        send(checkIn);
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.cancelCheckIn).getVisibility());
        return checkIn;
    }

    /** Ben and Cora, and pre-check-in armed (no screen) for the Office and a Cafe 220 m south of it; the phone is 5 km south. */
    private void armForTwoNearbyPlaces() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        prefs().edit().putString("first_check_name", "Ben Otieno").putString("first_check_phone", BEN)
                .putString("second_check_name", "Cora Wanjiru").putString("second_check_phone", CORA)
                .putString("first_check_location", "Office").putString("first_check_latitude", "-1.2471")
                .putString("first_check_longitude", "36.8219").putString("second_check_location", "Cafe")
                .putString("second_check_latitude", "-1.2491").putString("second_check_longitude", "36.8219")
                .putString(Constants.active_pre_check_in, "true").commit();
        setLocation(-1.2921, 36.8219);
    }

    /** Send: the app starts CheckInService and binds to it; the host runs it. */
    private void send(CheckIn checkIn) {
        service = Robolectric.buildService(CheckInService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInService.class), service.get().onBind(null));
        checkIn.findViewById(R.id.sendCheckIn).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("START", start.getAction());
        shadowOf(app).clearStartedServices();
        service.withIntent(start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CheckIn addPlace(CheckIn checkIn, String name, double latitude, double longitude) {
        checkIn.findViewById(R.id.add_location).performClick();
        CheckInLocation location = next(checkIn, CheckInLocation.class);
        selectPlace(location, name, latitude, longitude);
        location.findViewById(R.id.save_location).performClick();
        return next(location, CheckIn.class);
    }

    private static void selectPlace(FragmentActivity activity, String name, double latitude, double longitude) {
        AutocompleteSupportFragment search = (AutocompleteSupportFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment);
        search.getOnPlaceSelectedListener().onPlaceSelected(Place.builder().setName(name).setLatLng(new LatLng(latitude, longitude)).build());
    }

    /** A fix after 15 s, so that every listener (at most one update per 15 s) takes it. */
    private void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        setLocation(latitude, longitude);
    }

    /** The carrier reports each text sent, which lets the app go on to the next number. */
    private void carrierSendsAll() throws Exception {
        while (textsConfirmed < texts.size()) {
            for (PendingIntent sent : texts.get(textsConfirmed++).sent) {
                sent.send(app, Activity.RESULT_OK, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertTexts(String body, String... to) {
        assertTexts(List.of(body), to);
    }

    /** Each body went to each of these contacts in turn, and nothing else was sent. */
    private void assertTexts(List<String> bodies, String... to) {
        assertEquals(bodies.size() * to.length, texts.size());
        for (int i = 0; i < texts.size(); i++) {
            assertEquals(to[i % to.length], texts.get(i).to);
            assertEquals(bodies.get(i / to.length), texts.get(i).body);
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
    }
}
