package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixledor.application.activity.ConfirmTerms;
import com.ixledor.application.activity.HelpCenter;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.ListHelp;
import com.ixledor.application.activity.LogIn;
import com.ixledor.application.activity.MyProfileActivity;
import com.ixledor.application.activity.ParagraphHelp;
import com.ixledor.application.activity.PrivacyPolicy;
import com.ixledor.application.activity.Settings;
import com.ixledor.application.activity.SignUp;
import com.ixledor.application.activity.TabbedNewsLogsHome;
import com.ixledor.application.activity.TermsOfUse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The help center's topics and answers, the way back from each; the terms and the privacy policy. */
public class HelpTest extends AppTestBase {

    @Test
    public void aQuestionOfATopicShowsItsAnswerAndBackRetracesThePath() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.settings).performClick();
        Settings settings = next(home, Settings.class);
        settings.findViewById(R.id.help_center).performClick();
        HelpCenter help = next(settings, HelpCenter.class);
        help.findViewById(R.id.raise_alert).performClick();
        ListHelp topic = next(help, ListHelp.class);
        assertEquals("Raising an alert", ((TextView) topic.findViewById(R.id.help_title)).getText().toString());
        topic.findViewById(R.id.what_happens).performClick();
        ParagraphHelp answer = next(topic, ParagraphHelp.class);
        assertEquals("What happens when I raise an alert?", ((TextView) answer.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.contentTextView)).getText().toString().startsWith("Usalama creates a message"));

        // The header's profile and news screens close onto the help screen below, as it was.
        answer.findViewById(R.id.shadowbutton).performClick();
        backFrom(next(answer, MyProfileActivity.class));
        topic.findViewById(R.id.notificationNews).performClick();
        backFrom(next(topic, TabbedNewsLogsHome.class));

        topic.onBackPressed();
        assertEquals(HelpCenter.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        help.onBackPressed();
        assertEquals(Settings.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyOpenFromSignUpAndConfirmTermsAndReturnThere() {
        LogIn logIn = startApp();
        logIn.findViewById(R.id.signUp).performClick();
        SignUp signUp = next(logIn, SignUp.class);
        signUp.findViewById(R.id.terms_of_use).performClick();
        assertReturnsTo(next(signUp, TermsOfUse.class), SignUp.class);
        signUp.findViewById(R.id.privacy_policy).performClick();
        assertReturnsTo(next(signUp, PrivacyPolicy.class), SignUp.class);

        // As the OTP dialog opens it once the code is accepted.
        ConfirmTerms confirm = Robolectric.buildActivity(ConfirmTerms.class, new Intent(app, ConfirmTerms.class)).setup().get();
        confirm.findViewById(R.id.terms_use).performClick();
        assertReturnsTo(next(confirm, TermsOfUse.class), ConfirmTerms.class);
        confirm.findViewById(R.id.privacy_policy).performClick();
        assertReturnsTo(next(confirm, PrivacyPolicy.class), ConfirmTerms.class);
    }

    /** The document's back button closes it and brings its caller, still below, to the front. */
    private static void assertReturnsTo(Activity document, Class<?> caller) {
        document.findViewById(R.id.menu).performClick();
        assertEquals(caller.getName(), shadowOf(document).getNextStartedActivity().getComponent().getClassName());
        assertTrue(document.isFinishing());
    }

    private void backFrom(Activity screen) {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
