package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.ShareLocationContacts;
import com.ixledor.application.activity.ShareMyLocation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Share my location, from Home's drawer, with contacts from the phone book. */
public class ShareMyLocationTest extends AppTestBase {

    @Test
    public void locationIsSharedWithTwoContacts() throws Exception {
        addPhoneContact("Bob Mwangi", "0722 000 000");
        addPhoneContact("Carol Njeri", "0733 000 000");
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.shareMyLocation).performClick();
        ShareMyLocation share = next(home, ShareMyLocation.class);
        share.findViewById(R.id.add_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.openPhoneBook).performClick();
        ShareLocationContacts picker = next(share, ShareLocationContacts.class);
        tapContact(picker, "Bob Mwangi");
        tapContact(picker, "Carol Njeri");
        picker.findViewById(R.id.selectWalkUsers).performClick();
        ShareMyLocation withContacts = next(picker, ShareMyLocation.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        setLocation(-1.2921, 36.8219);
        // The address comes from the geocoder on a thread of its own.
        waitFor(() -> !app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("current_user_address", "").isEmpty());

        withContacts.findViewById(R.id.shareLocation).performClick();
        waitFor(() -> server.requests("upload_share").size() == 1);
        Map<String, String> shared = server.requests("upload_share").get(0);
        assertEquals("Bob Mwangi,0722000000,Carol Njeri,0733000000,,2", String.join(",", shared.get("first_share_in_name"),
                shared.get("first_share_in_phone"), shared.get("second_share_in_name"), shared.get("second_share_in_phone"),
                shared.get("third_share_in_phone"), shared.get("number_size")));
        assertEquals("-1.2921,36.8219", shared.get("latitude") + "," + shared.get("longitude"));
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        Intent chooser = shadowOf(withContacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Hi, this is my current location, shared via the Usalama App: Near Kenyatta Avenue, Nairobi(https://maps.google.com/?q=-1.2921,36.8219)",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
