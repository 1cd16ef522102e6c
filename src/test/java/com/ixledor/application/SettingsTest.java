package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.util.TypedValue;

import com.ixledor.application.activity.ContactUs;
import com.ixledor.application.activity.GiveUsFeedback;
import com.ixledor.application.activity.HelpCenter;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.Settings;
import com.ixledor.application.activity.Shortcuts;
import com.ixledor.application.activity.SmartFirstAid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Settings from Home's drawer, its screens and dark mode; Shortcuts' switches; smart first aid. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsOpensItsScreensAndDarkModeReachesTheNextScreen() throws Exception {
        Settings settings = openSettings();
        int[] entries = {R.id.contact_us, R.id.give_us_feedback, R.id.shortcuts, R.id.smart_first_aid};
        Class<?>[] screens = {ContactUs.class, GiveUsFeedback.class, Shortcuts.class, SmartFirstAid.class};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        settings.findViewById(R.id.dark_mode_switch).performClick();
        assertTrue(app.getSharedPreferences("CredentialsPrefs", 0).getBoolean("is_dark_mode", false));
        settings.findViewById(R.id.help_center).performClick();
        HelpCenter help = next(settings, HelpCenter.class);
        TypedValue background = new TypedValue();
        help.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(R.color.darkBackground, background.resourceId);
    }

    @Test
    public void eachShortcutSwitchShowsItsState() throws Exception {
        Settings settings = openSettings();
        settings.findViewById(R.id.shortcuts).performClick();
        Shortcuts shortcuts = next(settings, Shortcuts.class);
        shortcuts.findViewById(R.id.long_press_switch).performClick();
        assertEquals("Long press to send alert is ON", ShadowToast.getTextOfLatestToast());
        shortcuts.findViewById(R.id.long_press_switch).performClick();
        assertEquals("Long press to send alert is OFF", ShadowToast.getTextOfLatestToast());
        shortcuts.findViewById(R.id.shake_phone_switch).performClick();
        assertEquals("Shake phone to open app is ON", ShadowToast.getTextOfLatestToast());
        shortcuts.findViewById(R.id.float_app_switch).performClick();
        assertEquals("Float app bubble is ON", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Next and back step through the items, wrapping at both ends; each shows its title and speaks its
     * text, also once the screen is back from the background.
     */
    @Test
    public void firstAidStepsThroughTheItemsAndSpeaksThem() throws Exception {
        Settings settings = openSettings();
        settings.findViewById(R.id.smart_first_aid).performClick();
        ActivityController<SmartFirstAid> screen = Robolectric.buildActivity(SmartFirstAid.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        SmartFirstAid firstAid = screen.get();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        firstAid.findViewById(R.id.forward).performClick();
        assertStep("2. Fainting", R.string.fainting, speech);
        firstAid.findViewById(R.id.backward).performClick();
        assertStep("1. Nose Bleed", R.string.nose_bleed, speech);
        firstAid.findViewById(R.id.backward).performClick();
        assertStep("21. Stroke", R.string.stroke, speech);
        firstAid.findViewById(R.id.forward).performClick();
        assertStep("1. Nose Bleed", R.string.nose_bleed, speech);

        screen.pause().stop().restart().resume();
        firstAid.findViewById(R.id.forward).performClick();
        assertStep("2. Fainting", R.string.fainting, speech);
    }

    private void assertStep(String title, int text, ShadowTextToSpeech speech) {
        assertEquals(title, ShadowToast.getTextOfLatestToast());
        assertEquals(Html.fromHtml(app.getString(text)).toString(), speech.getLastSpokenText());
    }

    private Settings openSettings() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.settings).performClick();
        return next(home, Settings.class);
    }
}
