package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixledor.application.activity.CircleContacts;
import com.ixledor.application.activity.CirclesChat;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.MyCirclesActivity;
import com.ixledor.application.activity.MyCirclesIntro;
import com.ixledor.application.dialogs.CreateCircle;
import com.ixledor.application.dialogs.CustomDialogClassGeneric;
import com.ixledor.application.services.MyLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** My circles, joining a circle and the circle chat, with two users on two phones. */
public class CirclesTest extends AppTestBase {

    private String ann, bob;

    /** Home → My circles, once the plan and the circle count have come. */
    private MyCirclesActivity openMyCircles() throws Exception {
        grantPermissions();
        setLocation(-1.2921, 36.8219);
        Home home = startAppToHome();
        home.findViewById(R.id.myCirclesButton).performClick();
        MyCirclesActivity circles = next(home, MyCirclesActivity.class);
        waitFor(() -> prefs().contains("package_name") && prefs().contains("my_total_circle_number"));
        return circles;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
    }

    /** Creates the circle from the plus button, which leads on to the contacts. */
    private CircleContacts createCircle(MyCirclesActivity circles, String name) throws Exception {
        circles.findViewById(R.id.relativeCreateCircle).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name)).setText(name);
        create.findViewById(R.id.createCircle).performClick();
        waitFor(() -> !create.isShowing());
        return next(circles, CircleContacts.class);
    }

    /** Picks these contacts by name and saves them; the circle opens again. */
    private MyCirclesActivity invite(CircleContacts contacts, String... names) throws Exception {
        for (String name : names) {
            tapContact(contacts, name);
        }
        contacts.findViewById(R.id.addUsersToCircle).performClick();
        waitFor(() -> server.requests("upload_circle_members").size() > 0 && contacts.isFinishing());
        return next(contacts, MyCirclesActivity.class);
    }

    /** A fix half a minute after the last one: the circle screen asks for one at most every 30 s. */
    private void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        setLocation(latitude, longitude);
    }

    /** The host lays the list out on a phone-sized area; this is its row at the position. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of this view in each row of the list. */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The confirmation the screen shows, once it shows. */
    private static Dialog confirmation() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogClassGeneric && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The user taps the notification: the host opens the screen it names. */
    private static <T extends Activity> T tap(Notification notification, Class<T> expected) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(expected.getName(), intents[intents.length - 1].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intents[intents.length - 1]).setup().get();
    }

    /** The user taps the link in a text: the host opens the screen whose intent filter takes it. */
    private MyCirclesActivity openLink(String text) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https://"))));
        assertEquals(MyCirclesActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(MyCirclesActivity.class, view).setup().get();
    }

    /** On the invitee's phone: the invitation pushed to it opens the circle, which asks to join. */
    private MyCirclesActivity openInvitation(String userId) {
        deliverPushes(userId);
        assertEquals("My Circles", notification(1000).extras.getString(Notification.EXTRA_TITLE));
        return tap(notification(1000), MyCirclesActivity.class);
    }

    private MyCirclesActivity join(String userId) throws Exception {
        MyCirclesActivity invited = openInvitation(userId);
        Dialog join = confirmation();
        assertEquals("Would you like to join this circle?", text(join, R.id.textViewParagraph));
        join.findViewById(R.id.thumb_up).performClick();
        waitFor(invited::isFinishing);
        return next(invited, MyCirclesActivity.class);
    }

    /** The refresh button opens the circle screen anew. */
    private static MyCirclesActivity refresh(MyCirclesActivity circles) {
        circles.findViewById(R.id.refresh).performClick();
        return next(circles, MyCirclesActivity.class);
    }

    /** Bob's phone and Ann's have them logged in; Ann creates "Family" with Bob from her contacts, her phone in hand. */
    private MyCirclesActivity annInvitesBobToFamily() throws Exception {
        onPhoneOf("Bob");
        bob = logInNewUser("Bob Otieno", "bob@example.com", "+254711000002");
        onPhoneOf("Ann");
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        addPhoneContact("Bob", "0711000002");
        return invite(createCircle(openMyCircles(), "Family"), "Bob");
    }

    private static String circleName(Activity circles) {
        return ((TextView) circles.findViewById(R.id.circleName)).getText().toString();
    }

    @Test
    public void ownerCreatesACircleAndTextsEveryInvitedContact() throws Exception {
        server.addActiveUser("Bob Otieno", "bob@example.com", "+254711000002", "secret12");
        server.addActiveUser("Cate Wanjiru", "cate@example.com", "+254711000003", "secret12");
        server.addActiveUser("Eve Achieng", "eve@example.com", "+254711000005", "secret12");
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        addPhoneContact("Bob", "0711 000002");
        addPhoneContact("Cate", "0711000003");
        addPhoneContact("Dan", "0799000004");
        addPhoneContact("Eve", "0711000005");
        MyCirclesActivity circles = invite(createCircle(openMyCircles(), "Family"), "Bob", "Cate", "Dan");
        String circle = prefs().getString("current_active_circle", "");
        assertEquals(2, texts.size());
        assertEquals("0711000002", texts.get(0).to);
        assertTrue(texts.get(0).body.endsWith("https://circles.example/mycircles/" + circle + ",Family," + ann));
        assertEquals("0799000004", texts.get(1).to);
        assertTrue(texts.get(1).body.endsWith("http://download.example/app"));
        texts.get(0).sent.get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, texts.size());
        assertEquals("0711000003", texts.get(2).to);
        assertEquals(texts.get(0).body, texts.get(2).body);

        RecyclerView members = circles.findViewById(R.id.rv);
        waitFor(() -> rows(members, R.id.name).size() == 3);
        assertEquals("Family", circleName(circles));
        assertEquals(List.of("Ann Doe", "Bob Otieno", "Cate Wanjiru"), rows(members, R.id.name));
        assertEquals("LOCKED", rows(members, R.id.address).get(1));

        circles.findViewById(R.id.share_circles).performClick();
        invite(next(circles, CircleContacts.class), "Eve");
        assertEquals(4, texts.size());
        assertEquals("0711000005", texts.get(3).to);
    }

    @Test
    public void ownerWhoPicksHerOwnNumberFirstStillTextsTheOthers() throws Exception {
        server.addActiveUser("Bob Otieno", "bob@example.com", "+254711000002", "secret12");
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        addPhoneContact("Me", "0711000001");
        addPhoneContact("Bob", "0711000002");
        invite(createCircle(openMyCircles(), "Family"), "Me", "Bob");
        assertEquals(1, texts.size());
        assertEquals("0711000002", texts.get(0).to);
    }

    @Test
    public void aCircleLinkCutShortOpensTheScreenWithoutJoining() throws Exception {
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        grantPermissions();
        setLocation(-1.2921, 36.8219);
        openLink("Click here to join: https://circles.example/mycircles/31");
        assertEquals("0", prefs().getString("current_active_circle", "0"));
    }

    @Test
    public void aCustomTimeCircleWaitsForItsTimeAndSendsThePickedHour() throws Exception {
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        openMyCircles().findViewById(R.id.relativeCreateCircle).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.name)).setText("Family");
        create.findViewById(R.id.buttonCustomTime).performClick();
        create.findViewById(R.id.createCircle).performClick();
        create.findViewById(R.id.time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.createCircle).performClick();
        waitFor(() -> server.requests("upload_create_circle").size() > 0);
        assertEquals("23", server.requests("upload_create_circle").get(0).get("hour"));
    }

    @Test
    public void invitedUserJoinsFromThePushAndEachSeesTheOtherOnTheMap() throws Exception {
        annInvitesBobToFamily();
        moveTo(-1.2921, 36.8219);
        waitFor(() -> server.requests("upload_circle_coordinates").size() > 0);

        onPhoneOf("Bob");
        MyCirclesActivity circles = join(bob);
        moveTo(-1.2864, 36.8172);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) circles.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Each reply and each fix redraws the map: it settles on one marker a member.
        waitFor(() -> map[0] != null && map[0].getMarkers().stream().map(Marker::getTitle).sorted()
                .collect(Collectors.toList()).equals(List.of("Ann Doe", "Me")));
        assertEquals("Family", circleName(circles));
        assertEquals(List.of("Ann Doe", "Bob Otieno"), rows(circles.findViewById(R.id.rv), R.id.name));
        assertTrue(server.requests("upload_circle_coordinates").stream().anyMatch(p -> p.get("my_id").equals(ann)));
        assertTrue(server.requests("upload_circle_coordinates").stream().anyMatch(p -> p.get("my_id").equals(bob)));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
        moveTo(-1.3000, 36.8000);
        waitFor(() -> server.requests("upload_circle_coordinates_service").size() > 0);
        assertEquals(bob, server.requests("upload_circle_coordinates_service").get(0).get("my_id"));
    }

    @Test
    public void aLitePlanHoldsOneCircleAndASwitchToAnotherSticks() throws Exception {
        ann = logInNewUser("Ann Doe", "ann@example.com", "+254711000001");
        CircleContacts contacts = createCircle(openMyCircles(), "Family");
        contacts.onBackPressed();
        MyCirclesActivity family = next(contacts, MyCirclesActivity.class);
        waitFor(() -> prefs().getString("my_total_circle_number", "").equals("1"));
        family.findViewById(R.id.relativeCreateCircle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Upgrade to premium to add more circles",
                ((TextView) family.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        standin.backend.Payments.setPackage(server, ann, "Premium");
        MyCirclesActivity premium = refresh(family);
        // The screen has shown its members: its calls about Family are answered before Work is made.
        waitFor(() -> prefs().getString("package_name", "").equals("Premium")
                && rows(premium.findViewById(R.id.rv), R.id.name).size() == 1);
        contacts = createCircle(premium, "Work");
        contacts.onBackPressed();
        MyCirclesActivity work = next(contacts, MyCirclesActivity.class);
        // As above: Work's calls are answered (its members shown) before the switch to Family.
        waitFor(() -> circleName(work).equals("Work") && rows(work.findViewById(R.id.rv), R.id.name).size() == 1);

        work.findViewById(R.id.relativeSwitchCircle).performClick();
        RecyclerView mine = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        waitFor(() -> rows(mine, R.id.name).equals(List.of("Family", "Work")));
        int checks = server.requests("check_circles_expiry").size();
        row(mine, 0).findViewById(R.id.name).performClick();
        // The new screen tells the server its circle (onCreate) before it asks for the latest (onResume):
        // the network delivers the first call first.
        ActivityController<MyCirclesActivity> opening = Robolectric.buildActivity(MyCirclesActivity.class,
                shadowOf(work).getNextStartedActivity()).create();
        waitFor(() -> server.requests("check_circles_expiry").size() > checks);
        MyCirclesActivity switched = opening.start().postCreate(null).resume().visible().get();
        waitFor(() -> rows(switched.findViewById(R.id.rv), R.id.name).size() == 1);
        assertEquals("Family", circleName(switched));
    }

    @Test
    public void ownerRemovesAMemberAndStaysWhileTheRemovedOneIsToldTheCircleEnded() throws Exception {
        MyCirclesActivity circles = annInvitesBobToFamily();
        waitFor(() -> rows(circles.findViewById(R.id.rv), R.id.name).size() == 2);
        row(circles.findViewById(R.id.rv), 1).findViewById(R.id.remove).performClick();
        Dialog remove = confirmation();
        assertEquals("Please confirm that you want to remove Bob Otieno from this circle?", text(remove, R.id.textViewParagraph));
        remove.findViewById(R.id.thumb_up).performClick();
        waitFor(circles::isFinishing);
        MyCirclesActivity after = next(circles, MyCirclesActivity.class);
        waitFor(() -> rows(after.findViewById(R.id.rv), R.id.name).equals(List.of("Ann Doe")));
        assertEquals("Family", circleName(after));

        onPhoneOf("Bob");
        openLink(texts.get(0).body);
        Dialog expired = confirmation();
        assertEquals("Expired Circle", text(expired, R.id.textViewTitle));
        assertEquals("This circle has expired or you have been removed from the circle by the admin", text(expired, R.id.textViewParagraph));
        assertEquals("0", prefs().getString("current_active_circle", ""));
    }

    @Test
    public void memberExitsAndTheOwnerSeesOnlyHimself() throws Exception {
        MyCirclesActivity circles = annInvitesBobToFamily();
        onPhoneOf("Bob");
        MyCirclesActivity joined = join(bob);
        // The joined screen's calls are answered (both members shown) before the exit, so no late reply about Family follows it.
        waitFor(() -> rows(joined.findViewById(R.id.rv), R.id.name).size() == 2);
        joined.findViewById(R.id.exit).performClick();
        Dialog exit = confirmation();
        assertEquals("Are you sure you want to exit this circle?", text(exit, R.id.textViewParagraph));
        exit.findViewById(R.id.thumb_up).performClick();
        waitFor(() -> prefs().getString("current_active_circle", "").equals("0"));
        // The exit and its reply each reopen the circle screen; the reopened one asks the server and opens the intro.
        MyCirclesActivity reopened = next(joined, MyCirclesActivity.class);
        MyCirclesIntro intro = next(reopened, MyCirclesIntro.class,
                () -> shadowOf(app).peekNextStartedActivity() != null
                        && MyCirclesIntro.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        intro.findViewById(R.id.createCircle).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateCircle);

        onPhoneOf("Ann");
        MyCirclesActivity refreshed = refresh(circles);
        waitFor(() -> rows(refreshed.findViewById(R.id.rv), R.id.name).equals(List.of("Ann Doe")));
    }

    @Test
    public void chatReachesTheOtherMemberGroupedByDayAndAnOpenChatClearsItsNotification() throws Exception {
        MyCirclesActivity circles = annInvitesBobToFamily();
        onPhoneOf("Bob");
        join(bob);

        onPhoneOf("Ann");
        circles.findViewById(R.id.chat).performClick();
        CirclesChat annChat = next(circles, CirclesChat.class);
        waitFor(() -> ((TextView) annChat.findViewById(R.id.emptyText)).getText().toString().equals("Be the first to say hi!"));
        EditText message = annChat.findViewById(R.id.message);
        message.setText("hello");
        annChat.findViewById(R.id.attach).performClick();
        RecyclerView annList = annChat.findViewById(R.id.recyclerview);
        waitFor(() -> annList.getAdapter() != null && annList.getAdapter().getItemCount() == 2);
        assertEquals("", message.getText().toString());

        onPhoneOf("Bob");
        deliverPushes(bob);
        assertEquals("Ann Doe (My Circles-Family)", notification(1001).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", notification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1", prefs().getString("circle_counter", ""));
        CirclesChat bobChat = tap(notification(1001), CirclesChat.class);
        assertEquals(null, notification(1001));
        RecyclerView bobList = bobChat.findViewById(R.id.recyclerview);
        waitFor(() -> bobList.getAdapter() != null && bobList.getAdapter().getItemCount() == 2);
        assertEquals("Today", ((TextView) row(bobList, 0).findViewById(R.id.dateText)).getText().toString());
        assertEquals("Ann Doe", ((TextView) row(bobList, 1).findViewById(R.id.userName)).getText().toString());
        assertEquals("hello", ((TextView) row(bobList, 1).findViewById(R.id.message)).getText().toString());

        onPhoneOf("Ann");
        circles.findViewById(R.id.add_contact).performClick();
        confirmation().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> server.requests("upload_circle_chat_message").size() == 2);
        assertEquals("Ann Doe", server.requests("upload_circle_chat_message").get(1).get("sender_name"));

        onPhoneOf("Bob");
        deliverPushes(bob);
        waitFor(() -> bobList.getAdapter().getItemCount() == 3 && notification(1001) == null);
        assertEquals("I need assistance, please check on me.", ((TextView) row(bobList, 2).findViewById(R.id.message)).getText().toString());
    }
}
