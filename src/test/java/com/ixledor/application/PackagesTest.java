package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixledor.application.activity.CircleContacts;
import com.ixledor.application.activity.Contacts;
import com.ixledor.application.activity.CorporatePayment;
import com.ixledor.application.activity.CorporateSuccess;
import com.ixledor.application.activity.EmergencyContactActivity;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.activity.PesapalWebView;
import com.ixledor.application.activity.PremiumPayment;
import com.ixledor.application.activity.SubscriptionExplain;
import com.ixledor.application.activity.Subscriptions;
import com.ixledor.application.activity.TripCompanion;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.backend.Payments;

/** Subscriptions' cards, the premium prices and the payment page, the feature explainers, the corporate code, the activation. */
public class PackagesTest extends AppTestBase {

    @Test
    public void thePremiumCardLeadsToThePaymentPageAfterWhichThePlanStaysLite() throws Exception {
        String userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        PremiumPayment payment = openPremiumPayment();
        payment.findViewById(R.id.buttonQuarterly).performClick();
        PesapalWebView page = next(payment, PesapalWebView.class);

        new URL(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()).openStream().readAllBytes();
        assertEquals(Map.of("amount", "1485", "id", "2", "user_id", userId), server.requests("pesapal-iframe").get(0));
        assertTrue(server.takePushes(userId).isEmpty());
        Robolectric.buildActivity(MyCirclesActivity.class).setup();
        waitFor(() -> prefs().contains("package_name"));
        assertEquals("Lite", prefs().getString("package_name", ""));
    }

    @Test
    public void eachBundleChargesItsOwnCostLessItsDiscountForItsMonths() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        PremiumPayment payment = openPremiumPayment();
        assertEquals("KES600 / Month", text(payment, R.id.textMonthly));
        assertEquals("KES495 / Month", text(payment, R.id.textQuarterly));
        assertEquals("KES400 / Month", text(payment, R.id.textAnnually));
        assertEquals("Save 20%", text(payment, R.id.discount_annually));

        String[][] charged = {{"600", "1"}, {"1485", "2"}, {"4800", "3"}};
        int[] buttons = {R.id.buttonMonthly, R.id.buttonQuarterly, R.id.buttonAnnually};
        for (int bundle = 0; bundle < 3; bundle++) {
            payment.findViewById(buttons[bundle]).performClick();
            Intent page = shadowOf(payment).getNextStartedActivity();
            assertEquals(charged[bundle][0], page.getStringExtra("amount"));
            assertEquals(charged[bundle][1], page.getCharSequenceExtra("id").toString());
        }
    }

    @Test
    public void anInfoButtonExplainsItsFeatureAndBackReturnsToThePrices() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        PremiumPayment payment = openPremiumPayment();
        payment.findViewById(R.id.info_check_in).performClick();
        SubscriptionExplain explain = next(payment, SubscriptionExplain.class);
        assertEquals("Check In", text(explain, R.id.title));
        assertEquals(app.getString(R.string.check_in_explainer), text(explain, R.id.description));

        explain.onBackPressed();
        next(explain, PremiumPayment.class);
    }

    @Test
    public void theCorporateCardsPaymentAnswersInvalidCode() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        Subscriptions subscriptions = openSubscriptions();
        ((ViewPager) subscriptions.findViewById(R.id.viewPager)).setCurrentItem(1);
        cardOnPage(subscriptions, 1).findViewById(R.id.sign_up).performClick();
        CorporatePayment corporate = next(subscriptions, CorporatePayment.class);
        corporate.findViewById(R.id.payCorporate).performClick();
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anActivationThatCannotReachTheServerShowsTheFailure() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        server.stop();
        CorporateSuccess activation = Robolectric.buildActivity(CorporateSuccess.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.safety-app.example/activate/CORP-2025"))).setup().get();
        waitFor(() -> text(activation, R.id.title).equals("Failed Activation"));
        assertTrue(activation.findViewById(R.id.done).isShown());
    }

    /** The payment provider's confirmation push (the stand-in sends none: it never takes a payment), then the activation link. */
    @Test
    public void thePaymentPushOpensAnActivationThatFailsUnpaidAndAnAcceptedCodeMakesTheUserPremium() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        startAppToHome();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Map.of("data",
                "{\"channel\":\"pesapal-ipn-listener\",\"pesapal_merchant_reference\":\"REF-41\",\"message\":\"Payment received\"}")));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(notification -> "Premium Subscription".equals(notification.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        CorporateSuccess success = Robolectric.buildActivity(CorporateSuccess.class, opened[opened.length - 1]).setup().get();
        waitFor(() -> text(success, R.id.title).equals("Failed Activation"));
        assertEquals("REF-41", server.requests("upload_circle_chat_message").get(0).get("code"));

        // The activation link from a mail, with the app not running: no screen has opened the preferences yet.
        Constants.credentialsSharedPreferences = null;
        Payments.addCode(server, "CORP-2025");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.safety-app.example/activate/CORP-2025"));
        assertEquals(CorporateSuccess.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CorporateSuccess activated = Robolectric.buildActivity(CorporateSuccess.class, link).setup().get();
        waitFor(() -> text(activated, R.id.title).equals("Welcome"));
        assertEquals("", text(activated, R.id.sub_title));
        activated.findViewById(R.id.done).performClick();
        Home home = next(activated, Home.class);

        // The accepted code made the user Premium: a third emergency contact may be added.
        grantPermissions();
        insertContacts();
        home.findViewById(R.id.emergencyContacts).performClick();
        EmergencyContactActivity contacts = next(home, EmergencyContactActivity.class);
        waitFor(() -> ((RecyclerView) contacts.findViewById(R.id.rv)).getAdapter().getItemCount() == 2
                && prefs().getString("package_name", "").equals("Premium"));
        contacts.findViewById(R.id.add_contact).performClick();
        next(contacts, Contacts.class);
    }

    /** The offers of trip companion, emergency contacts and circles (check-in's is in CheckInTest). */
    @Test
    public void theLitePlansUpgradeOffersLeadToSubscriptions() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        setLocation(-1.2921, 36.8219);
        insertContacts();
        Home home = startAppToHome();

        home.findViewById(R.id.trip_timer).performClick();
        TripCompanion trip = next(home, TripCompanion.class);
        waitFor(() -> prefs().getString("package_name", "").equals("Lite"));
        trip.findViewById(R.id.setTimer).performClick();
        upgrade(trip);

        home.findViewById(R.id.emergencyContacts).performClick();
        EmergencyContactActivity contacts = next(home, EmergencyContactActivity.class);
        waitFor(() -> ((RecyclerView) contacts.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);
        contacts.findViewById(R.id.add_contact).performClick();
        upgrade(contacts);

        home.findViewById(R.id.myCirclesButton).performClick();
        MyCirclesActivity circles = next(home, MyCirclesActivity.class);
        waitFor(() -> prefs().contains("my_total_circle_number"));
        circles.findViewById(R.id.relativeCreateCircle).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name)).setText("Family");
        create.findViewById(R.id.createCircle).performClick();
        waitFor(() -> !create.isShowing());
        CircleContacts invite = next(circles, CircleContacts.class);
        invite.onBackPressed();
        circles = next(invite, MyCirclesActivity.class);
        waitFor(() -> prefs().getString("my_total_circle_number", "").equals("1"));
        circles.findViewById(R.id.relativeCreateCircle).performClick();
        upgrade(circles);
    }

    /** Two emergency contacts, a Lite plan's limit. */
    private void insertContacts() throws Exception {
        EmergencyContact ben = new EmergencyContact(), cora = new EmergencyContact();
        ben.name = "Ben Obi";
        ben.phone_number = "+254711111111";
        cora.name = "Cora Wanjiru";
        cora.phone_number = "+254722222222";
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).emergencyContactDao().insertAll(ben, cora)).get();
    }

    /** Home's drawer → packages → Subscriptions, with its two cards and their dots. */
    private Subscriptions openSubscriptions() {
        Home home = startAppToHome();
        home.findViewById(R.id.packages).performClick();
        Subscriptions subscriptions = next(home, Subscriptions.class);
        assertEquals(2, ((ViewPager) subscriptions.findViewById(R.id.viewPager)).getAdapter().getCount());
        return subscriptions;
    }

    /** Subscriptions → the premium card's sign-up → PremiumPayment, once the prices have come. */
    private PremiumPayment openPremiumPayment() throws Exception {
        Subscriptions subscriptions = openSubscriptions();
        cardOnPage(subscriptions, 0).findViewById(R.id.sign_up).performClick();
        PremiumPayment payment = next(subscriptions, PremiumPayment.class);
        waitFor(() -> payment.findViewById(R.id.textAnnually).getVisibility() == View.VISIBLE);
        return payment;
    }

    private static View cardOnPage(Subscriptions subscriptions, int page) {
        ViewPager pager = subscriptions.findViewById(R.id.viewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).requireView();
    }

    /** Takes the snackbar's Upgrade action, which opens Subscriptions. */
    private static void upgrade(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().startsWith("Upgrade to premium"));
        ((View) snackbar.getParent()).findViewById(R.id.snackbar_action).performClick();
        next(activity, Subscriptions.class);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
