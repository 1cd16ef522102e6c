package com.ixledor.application;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixledor.application.activity.Home;

import org.junit.Test;

/** J1: the launcher's intro leads to LogIn; a logged-in user goes on to Home. */
public class StartTest extends AppTestBase {

    @Test
    public void introLeadsToLogInAndALoggedInUserToHome() throws Exception {
        startApp();
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        waitFor(() -> server.requests("upload_token").size() == 1);
        assertEquals("Ann Doe", ((TextView) home.findViewById(R.id.name)).getText().toString());
    }
}
