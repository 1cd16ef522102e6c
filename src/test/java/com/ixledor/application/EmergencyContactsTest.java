package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.application.activity.Contacts;
import com.ixledor.application.activity.EmergencyContactActivity;
import com.ixledor.application.activity.Home;
import com.ixledor.application.db.AppDatabase;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/** Emergency contacts picked from the phone book, within the plan's limit, stored in Room and on the server; edit and delete. */
public class EmergencyContactsTest extends AppTestBase {

    private ActivityController<EmergencyContactActivity> list;
    private String userId;

    @Test
    public void contactsAreAddedWithinThePlanEditedAndDeleted() throws Exception {
        openFromHome();
        addFromPhoneBook(R.id.add_contact, "Ben Obi");
        addFromPhoneBook(R.id.add_contact, "Cy Wanjiru");
        assertEquals(List.of("Ben Obi", "Cy Wanjiru"), shownNames());
        assertEquals(List.of("+254711111111", "+254722222222"), storedPhones());
        assertEquals(List.of("+254711111111", "+254722222222"), texts.stream().map(text -> text.to).collect(Collectors.toList()));
        assertTrue(server.requests("upload_emergency_contact").stream()
                .anyMatch(p -> p.get("phone").equals("+254722222222") && p.get("name").equals("Cy Wanjiru") && p.get("user_id").equals(userId)));
        assertEquals("2/2", ((TextView) list.get().findViewById(R.id.selectCounter)).getText().toString());

        list.get().findViewById(R.id.add_contact).performClick();
        assertEquals("Upgrade to premium to add more contacts", snackbarText());
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        addFromPhoneBook(R.id.edit, "Di Mwangi");
        assertEquals("Successfully Edited", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ben Obi", "Di Mwangi"), shownNames());
        assertEquals(List.of("+254711111111", "+254733333333"), storedPhones());
        waitFor(() -> server.requests("update_delete").size() == 1);
        assertEquals("+254722222222", server.requests("update_delete").get(0).get("phone"));

        row(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> server.requests("update_delete").size() == 2 && shownNames().equals(List.of("Di Mwangi")));
        assertEquals("+254711111111", server.requests("update_delete").get(1).get("phone"));
        assertEquals(List.of("+254733333333"), storedPhones());
    }

    /** Home → drawer → Emergency contacts, for a logged-in user with three people in the phone book. */
    private void openFromHome() throws Exception {
        userId = logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        addPhoneContact("Ben Obi", "+254711111111");
        addPhoneContact("Cy Wanjiru", "+254722222222");
        addPhoneContact("Di Mwangi", "+254733333333");
        Home home = startAppToHome();
        home.findViewById(R.id.emergencyContacts).performClick();
        list = Robolectric.buildActivity(EmergencyContactActivity.class, startedScreen(EmergencyContactActivity.class)).setup();
        waitFor(() -> server.requests("get_package_details").size() > 0);
    }

    /** Taps the button (on the list, or on the second row for edit), picks the person in Contacts and confirms. */
    private void addFromPhoneBook(int button, String name) throws Exception {
        int before = texts.size();
        (button == R.id.add_contact ? list.get().findViewById(button) : row(1).findViewById(button)).performClick();
        list.pause().stop();
        Contacts contacts = Robolectric.buildActivity(Contacts.class, startedScreen(Contacts.class)).setup().get();
        ListView people = contacts.findViewById(R.id.contacts_list);
        waitFor(() -> people.getChildCount() == 3);
        for (int i = 0; i < people.getChildCount(); i++) {
            if (((TextView) people.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                people.getChildAt(i).findViewById(R.id.contact_card).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.thumb_up).performClick();
        waitFor(() -> contacts.isFinishing() && texts.size() == before + 1);
        list.restart().resume();
        waitFor(() -> shownNames().contains(name));
    }

    /** The screen the app started last, past the permission checks Dexter starts (all granted here). */
    private Intent startedScreen(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View row(int position) {
        RecyclerView rows = list.get().findViewById(R.id.rv);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shownNames() {
        RecyclerView rows = list.get().findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private List<String> storedPhones() throws Exception {
        Callable<List<String>> query = () -> AppDatabase.getInstance(app).emergencyContactDao().getAll().stream()
                .map(contact -> contact.phone_number).collect(Collectors.toList());
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private String snackbarText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.get().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
