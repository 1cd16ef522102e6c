package com.ixledor.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.StubNetwork;

/**
 * Base of the feature tests: each test gets a fresh backend stand-in on a free port of 127.0.0.1,
 * and every host the app names (Volley, HttpURLConnection, Picasso) is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start(0);
        StubNetwork.install(server.port());
        StubNetwork.picasso(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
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
        RuntimeEnvironment.getApplication().getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("name", name).putString("email", email)
                .putString("phone", phone).putString("gender", "Female").putString("dob", "631152000")
                .putString("logged_in", "true").commit();
        return userId;
    }
}
