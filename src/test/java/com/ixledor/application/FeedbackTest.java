package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixledor.application.activity.ContactUs;
import com.ixledor.application.activity.GenericContactUs;
import com.ixledor.application.activity.GiveUsFeedback;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.ListHelp;
import com.ixledor.application.activity.LogIn;
import com.ixledor.application.activity.Settings;
import com.ixledor.application.dialogs.OTPLoaderDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Contact us, Give us feedback, and the contact form before login each send update_feedback. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void contactUsSendsTheTopicChosenInHelpWithTheComment() throws Exception {
        String userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Settings settings = openSettings();
        settings.findViewById(R.id.contact_us).performClick();
        ContactUs topics = next(settings, ContactUs.class);
        topics.findViewById(R.id.raise_alert).performClick();
        ListHelp help = next(topics, ListHelp.class);
        help.findViewById(R.id.need_help).performClick();
        ContactUs form = next(help, ContactUs.class);

        Map<String, String> sent = send(form, "The alert took long to arrive", "Successfully sent message", 0);
        assertEquals(Map.of("user_id", userId, "type_of_feedback", "contact_us", "area_of_concern", "Raising an Alert",
                "comment", "The alert took long to arrive"), sent);
    }

    @Test
    public void feedbackSendsTheTypeAndAreaChosenAndRefusesAnEmptyText() throws Exception {
        String userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Settings settings = openSettings();
        settings.findViewById(R.id.give_us_feedback).performClick();
        GiveUsFeedback feedback = next(settings, GiveUsFeedback.class);
        feedback.findViewById(R.id.product_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) feedback.findViewById(R.id.spinner1)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Map.of("user_id", userId, "type_of_feedback", "product_feedback", "area_of_concern", "My Emergency Contact",
                "comment", "Easy to add them"), send(feedback, "Easy to add them", "Successfully sent feedback", 0));
        feedback.findViewById(R.id.report_bug).performClick();
        assertEquals("report_bug", send(feedback, "The list did not refresh", "Successfully sent feedback", 1).get("type_of_feedback"));

        feedback.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Please provide a little more information", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.requests("update_feedback").size());
    }

    /** Before login: the OTP dialog's contact link, as LogIn shows that dialog for an account not yet activated. */
    @Test
    public void theContactFormBeforeLoginSendsTheEmailGiven() throws Exception {
        LogIn logIn = startApp();
        new OTPLoaderDialog(logIn, "Resending OTP...").show();
        ShadowDialog.getLatestDialog().findViewById(R.id.callText).performClick();
        GenericContactUs form = next(logIn, GenericContactUs.class);
        ((EditText) form.findViewById(R.id.email)).setText("ann@example.com");

        assertEquals(Map.of("user_email", "ann@example.com", "type_of_feedback", "contact_us", "area_of_concern", "Sign Up/ Log In",
                "comment", "No code came"), send(form, "No code came", "Successfully sent message", 0));
    }

    /** Types the comment and submits it; returns what the server got, once the app shows its message and clears the box. */
    private Map<String, String> send(Activity form, String comment, String message, int earlier) throws Exception {
        EditText box = form.findViewById(R.id.editTextTellUsMore);
        box.setText(comment);
        form.findViewById(R.id.submitFeedback).performClick();
        waitFor(() -> box.getText().length() == 0);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(earlier + 1, server.requests("update_feedback").size());
        return server.requests("update_feedback").get(earlier);
    }

    private Settings openSettings() throws Exception {
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.settings).performClick();
        return next(home, Settings.class);
    }
}
