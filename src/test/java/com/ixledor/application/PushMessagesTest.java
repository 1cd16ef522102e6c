package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.receivers.CancelDistressReceiver;
import com.ixledor.application.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/**
 * The push messages the features' own tests leave (a low battery in a circle, a walker who saw
 * the request, app_opener and the dispatch itself), and the token they go to. Ann's phone runs the
 * app; the other users' phones are their calls to the backend.
 */
public class PushMessagesTest extends AppTestBase {

    @Test
    public void homeStoresAndUploadsItsTokenAndAMembersLowBatteryOpensMyCircles() throws Exception {
        String ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        grantPermissions();
        startAppToHome();
        waitFor(() -> server.requests("upload_token").size() == 1);
        assertEquals(server.requests("upload_token").get(0).get("token"),
                app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("device_token", ""));

        String bob = server.addActiveUser("Bob Otieno", "bob@example.com", "+254711000002", "secret12");
        String family = post("upload_create_circle", "name", "Family", "creator_id", ann, "date", "custom", "hour", "24");
        post("add_user_to_circle", "circle_id", family, "my_id", bob);
        post("upload_circle_coordinates_service", "my_id", bob, "my_battery_level", "12.0");
        deliverPushes(ann);
        assertEquals("Low Battery (My Circles)", title(shown()));
        assertEquals("Bob Otieno's phone battery is low (12%)", shown().extras.getString(Notification.EXTRA_TEXT));
        tap(shown(), MyCirclesActivity.class);
    }

    @Test
    public void aWalkerWhoSeesTheRequestTellsTheSenderWhoseNotificationOpensTheWalk() throws Exception {
        String ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        String bob = server.addActiveUser("Bob Otieno", "bob@example.com", "+254711000002", "secret12");
        String walk = post("upload_walk_with_me", "sender_id", ann, "walker_one_phone", "+254711000002",
                "date", "custom", "hour", "1").split("#")[2];
        post("update_last_seen", "walk_with_me_id", walk, "user_id", bob);
        deliverPushes(ann);
        assertEquals("Walk with me request", title(shown()));
        assertEquals("Bob Otieno has seen your walk request", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CancelDistressReceiver.class.getName(),
                shadowOf(shown().actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WalkWithMeHome.WalkerService.class),
                Robolectric.setupService(WalkWithMeHome.WalkerService.class).onBind(null));
        tap(shown(), WalkWithMeHome.class);
    }

    @Test
    public void theMessagingEventReachesTheServiceWhereAppOpenerAnUnknownChannelAndAMessageOutOfTheLayoutShowNothing() {
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (String data : new String[]{"{\"channel\":\"app_opener\"}", "{\"channel\":\"news\",\"message\":\"Hi\"}",
                "{\"message\":\"Hi\"}", "Hi"}) {
            service.onMessageReceived(new RemoteMessage(Map.of("data", data)));
        }
        service.onMessageReceived(new RemoteMessage(Map.of("channel", "battery_notification", "message", "Hi")));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Every push except a circle chat message shows under id 1000. */
    private Notification shown() {
        return notifications().getNotification(1000);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The user taps the notification: the host opens the screen it names. */
    private static <T extends Activity> T tap(Notification notification, Class<T> expected) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(expected.getName(), intents[intents.length - 1].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intents[intents.length - 1]).setup().get();
    }
}
