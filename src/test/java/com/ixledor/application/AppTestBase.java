package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.google.firebase.messaging.RemoteMessage;
import com.ixledor.application.activity.Home;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.activity.LogIn;
import com.ixledor.application.activity.SplashActivity;
import com.ixledor.application.services.MyFirebaseMessagingService;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.StubNetwork;

/**
 * Base of the feature tests: each test gets a fresh backend stand-in on a free port of 127.0.0.1,
 * and every host the app names (Volley, HttpURLConnection, Picasso) is pointed at it. The test
 * plays the host and the outside world: it starts the screens the app asks for, the carrier
 * (every text the app sends is kept in {@link #texts}), the phone book, the location fixes and
 * the push messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {AppTestBase.Carrier.class, AppTestBase.Geocoding.class})
public abstract class AppTestBase {
    protected BackendServer server;
    protected Application app;

    /** One text the app sent, with the PendingIntents it gave for "sent" and "delivered". */
    public static final class Text {
        public final String to;
        public final String body;
        public final List<PendingIntent> sent;
        public final List<PendingIntent> delivered;

        Text(String to, String body, List<PendingIntent> sent, List<PendingIntent> delivered) {
            this.to = to;
            this.body = body;
            this.sent = sent;
            this.delivered = delivered;
        }
    }

    /** Every text the app sent in this test, in order. */
    protected static final List<Text> texts = new ArrayList<>();

    /** Robolectric's SmsManager, keeping every text rather than only the last. */
    @Implements(SmsManager.class)
    public static class Carrier extends ShadowSmsManager {
        /** The SIM's SMS service, which SDK 35 asks for before it divides a text. */
        @Implementation
        protected static ISms getISmsServiceOrThrow() {
            return new ISms.Default();
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String body, PendingIntent sent, PendingIntent delivered) {
            super.sendTextMessage(to, sc, body, sent, delivered);
            texts.add(new Text(to, body, listOf(sent), listOf(delivered)));
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            super.sendMultipartTextMessage(to, sc, parts, sent, delivered);
            texts.add(new Text(to, String.join("", parts), sent == null ? List.of() : sent,
                    delivered == null ? List.of() : delivered));
        }

        private static List<PendingIntent> listOf(PendingIntent intent) {
            return intent == null ? List.of() : List.of(intent);
        }
    }

    /** The geocoding service: every point lies on Kenyatta Avenue, Nairobi. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Kenyatta Avenue");
            address.setLocality("Nairobi");
            return List.of(address);
        }
    }

    /** The phone's contacts: the rows of ContactsContract's phone table the pickers read. */
    public static class PhoneBook extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            rows.stream().sorted((a, b) -> a[2].compareTo(b[2])).forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Room database and the token store are process-wide singletons: each test's app gets its own.
        forget(AppDatabase.class, "instance");
        forget(SharedPrefManager.class, "mInstance");
        texts.clear();
        PhoneBook.rows.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        server = BackendServer.start(0);
        StubNetwork.install(server.port());
        StubNetwork.picasso(app);
    }

    private static void forget(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Answers still on their way (Home asks for the contacts as it opens) reach this test's app, not the next one's. */
    @After
    public void stopServer() throws InterruptedException {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Points the app at a server that answers every request with this reply alone; the caller stops it. */
    protected static HttpServer serverAnswering(String reply) throws IOException {
        HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        answering.start();
        StubNetwork.install(answering.getAddress().getPort());
        return answering;
    }

    /**
     * Runs the main looper (where Volley and Picasso deliver) until the condition holds; fails after
     * about 10 s. Each round moves Robolectric's clock on by the 10 ms slept, so delayed messages run
     * too (Picasso's dispatcher batches its results 200 ms late).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 1000) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Registers an activated user on the server and stores the profile login_user brings; returns the user id. */
    protected String logInNewUser(String name, String email, String phone) {
        String userId = server.addActiveUser(name, email, phone, "secret12");
        app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("name", name).putString("email", email)
                .putString("phone", phone).putString("gender", "Female").putString("dob", "631152000")
                .putString("logged_in", "true").commit();
        return userId;
    }

    /** The user has granted every permission the manifest asks for. */
    protected void grantPermissions() throws PackageManager.NameNotFoundException {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected static void addPhoneContact(String name, String phone) {
        PhoneBook.rows.add(new String[]{String.valueOf(PhoneBook.rows.size() + 1), String.valueOf(PhoneBook.rows.size() + 1), name, phone});
    }

    /** Taps the row of this name in a contact picker's list, once the list has loaded. */
    protected static void tapContact(Activity picker, String name) throws InterruptedException {
        ListView list = picker.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if (((TextView) view.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                view.findViewById(R.id.contact_card).performClick();
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** A new fix from the GPS (a second later on the clock than the last one). */
    protected void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call another phone (or the back office) makes to the backend; returns the reply. */
    protected String post(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/app.example/android/client/" + endpoint + ".php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private final Map<String, Map<String, ?>> phones = new HashMap<>();
    private String phone;

    /**
     * The app now runs on this user's phone: the prefs of the phone in hand are put away and this
     * one's put back; what the other phone started is not opened on this one.
     */
    protected void onPhoneOf(String user) {
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        if (phone != null) {
            phones.put(phone, new HashMap<>(app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getAll()));
        }
        SharedPreferences.Editor editor = app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).edit().clear();
        phones.getOrDefault(user, Map.of()).forEach((key, value) -> {
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, (String) value);
            }
        });
        editor.commit();
        phone = user;
    }

    /** Hands the pushes the server queued for this user to the app's messaging service. */
    protected void deliverPushes(String userId) {
        for (Map<String, String> push : server.takePushes(userId)) {
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: opens the screen the activity asked for, which must be of this class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** next() once the activity has asked for a screen (a server answer may come first). */
    protected static <T extends Activity> T next(Activity from, Class<T> expected, BooleanSupplier started) throws InterruptedException {
        waitFor(started);
        return next(from, expected);
    }

    /** The app from its launcher: Next through the intro's three pages (their animations ended) opens LogIn. */
    protected static LogIn startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            splash.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return next(splash, LogIn.class);
    }

    /** The app from its launcher for the logged-in user: LogIn forwards to Home. */
    protected static Home startAppToHome() {
        return next(startApp(), Home.class);
    }
}
