package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixledor.application.activity.AppSelector;
import com.ixledor.application.activity.BookActivity;
import com.ixledor.application.activity.ChurchSelection;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.ViewBooking;
import com.ixledor.application.adapter.PackageFragmentPagerAdapter;
import com.ixledor.application.dialogs.BookDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Church booking, from the launcher entry "Church booking" (AppSelector), for a member the booking server knows. */
public class BookingTest extends AppTestBase {
    private static final String MEMBER = "+254700000001";

    @Test
    public void theChurchTileLeadsThroughTheCardsToTheMembersBookings() throws Exception {
        BookActivity bookings = openBookings(MEMBER);

        assertEquals(List.of(Map.of("phone", MEMBER)), server.requests("check_number"));
        assertEquals(List.of(Map.of("phone", MEMBER)), server.requests("getBookings"));
        assertEquals("No bookings found", text(bookings, R.id.load_text));
        // check_number's "true" has had the time that "false" takes to bring its dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSeatIsBookedForMyselfAndForAnotherMemberAndIsNoLongerFree() throws Exception {
        BookActivity bookings = book(openBookings(MEMBER), "St. Andrew's Church", "First Service", "A2", null);
        bookings = book(bookings, "St. Andrew's Church", "First Service", "A3", "Bob Doe");

        assertEquals(List.of("Ann Doe, St. Andrew's Church, First Service, Seat- A2", "Bob Doe, St. Andrew's Church, First Service, Seat- A3"),
                rows(bookings));
        assertEquals("101", server.requests("book").get(1).get("getOtherMembers"));
        Dialog dialog = openBookDialog(bookings);
        pick(dialog, R.id.churchSpinner, "St. Andrew's Church");
        pick(dialog, R.id.churchService, "First Service");
        assertEquals(List.of("A1"), items(waitForItems(dialog.findViewById(R.id.churchSeat), "A1")));
    }

    @Test
    public void aBookingShowsItsChurchServiceSeatDateAndDay() throws Exception {
        BookActivity bookings = book(openBookings(MEMBER), "Hope Chapel", "Evening Service", "C2", null);
        Map<String, String> booked = server.requests("book").get(0);
        assertEquals("2,5,C2", booked.get("selectedChurch") + "," + booked.get("selectedServices") + "," + booked.get("selectedSeat"));

        row(bookings, 0).findViewById(R.id.booking_card).performClick();
        ViewBooking view = next(bookings, ViewBooking.class);
        assertEquals("ANN DOE, Hope Chapel, Evening Service, C2", String.join(", ", text(view, R.id.userNameView),
                text(view, R.id.churchTextView), text(view, R.id.serviceTextView), text(view, R.id.seatTextView)));
        LocalDate wednesday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
        assertEquals(wednesday.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)) + ", Wed",
                text(view, R.id.dateTextView) + ", " + text(view, R.id.dayTextView));
    }

    @Test
    public void aConfirmedDeleteRemovesTheBooking() throws Exception {
        BookActivity bookings = book(openBookings(MEMBER), "St. Andrew's Church", "Second Service", "B1", null);
        row(bookings, 0).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to cancel booking for Ann Doe", text(confirm.getWindow().getDecorView(), R.id.textViewParagraph));

        confirm.findViewById(R.id.thumb_up).performClick();
        waitFor(() -> shadowOf(bookings).peekNextStartedActivity() != null);
        BookActivity after = next(bookings, BookActivity.class);
        waitFor(() -> text(after, R.id.load_text).equals("No bookings found"));
        assertEquals(1, server.requests("deleteBooking").size());
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneTheMembersDoNotKnowGetsTheUnknownPhoneDialog() throws Exception {
        openBookings("+254711111111");

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unknown Phone", text(dialog.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals("Usalama Booking does not recognize this phone number +254711111111. Dial *483*933# to sign up first.",
                text(dialog.getWindow().getDecorView(), R.id.textViewParagraph));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void theSafetyTileOpensHome() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", MEMBER);
        AppSelector selector = startChurchBooking();
        selector.findViewById(R.id.usalama_safety).performClick();

        next(selector, Home.class);
        assertTrue(selector.isFinishing());
    }

    /** Changing the church loads that church's services, and the service at the same place as before loads its seats. */
    @Test
    public void anotherChurchLoadsItsOwnServiceAndSeats() throws Exception {
        Dialog dialog = openBookDialog(openBookings(MEMBER));
        pick(dialog, R.id.churchSpinner, "St. Andrew's Church");
        pick(dialog, R.id.churchService, "First Service");
        waitForItems(dialog.findViewById(R.id.churchSeat), "A1");
        pick(dialog, R.id.churchSpinner, "Hope Chapel");
        pick(dialog, R.id.churchService, "Evening Service");

        assertEquals(List.of("C1", "C2"), items(waitForItems(dialog.findViewById(R.id.churchSeat), "C1")));
        assertEquals("From 17:00 to 19:00", text(dialog.getWindow().getDecorView(), R.id.service_time));
    }

    /** The app's own checks: no church or service, or someone else with no member picked, is refused without a booking. */
    @Test
    public void aBookingWithoutItsChoicesIsRefused() throws Exception {
        BookActivity bookings = openBookings(MEMBER);
        Dialog dialog = openBookDialog(bookings);
        dialog.findViewById(R.id.bookSeat).performClick();
        assertTrue(ShadowToast.showedToast("Please select church"));
        assertTrue(ShadowToast.showedToast("Please select service"));

        dialog = openBookDialog(bookings);
        pick(dialog, R.id.churchSpinner, "St. Andrew's Church");
        pick(dialog, R.id.churchService, "First Service");
        waitForItems(dialog.findViewById(R.id.churchSeat), "A1");
        dialog.findViewById(R.id.buttonOther).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.bookSeat).performClick();
        assertTrue(ShadowToast.showedToast("Please select other member"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), server.requests("book"));
        assertNull(shadowOf(bookings).peekNextStartedActivity());
    }

    /** The host's part: starts the launcher entry labelled "Church booking" as a launcher does. */
    private AppSelector startChurchBooking() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.loadLabel(app.getPackageManager()).toString().equals("Church booking")) {
                assertEquals(AppSelector.class.getName(), entry.activityInfo.name);
                return Robolectric.buildActivity(AppSelector.class, launcher.setClassName(app, entry.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)).setup().get();
            }
        }
        throw new AssertionError("no launcher entry \"Church booking\"");
    }

    /** The user with this phone: the church tile, the two cards, Proceed; returns BookActivity once both of its calls answered. */
    private BookActivity openBookings(String phone) throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", phone);
        AppSelector selector = startChurchBooking();
        selector.findViewById(R.id.usalama_kanisani).performClick();
        ChurchSelection churches = next(selector, ChurchSelection.class);
        PackageFragmentPagerAdapter cards = (PackageFragmentPagerAdapter) ((ViewPager) churches.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(2, cards.getCount());
        assertNotNull(cards.getCardViewAt(1));
        churches.findViewById(R.id.proceed).performClick();
        BookActivity bookings = next(churches, BookActivity.class);
        waitFor(() -> server.requests("check_number").size() == 1 && !text(bookings, R.id.load_text).startsWith("Loading"));
        shadowOf(Looper.getMainLooper()).idle();
        return bookings;
    }

    /** Books through the dialog (for the member named, or for myself when null); returns the BookActivity that the booking opens. */
    private BookActivity book(BookActivity bookings, String church, String service, String seat, String other) throws Exception {
        Dialog dialog = openBookDialog(bookings);
        pick(dialog, R.id.churchSpinner, church);
        pick(dialog, R.id.churchService, service);
        pick(dialog, R.id.churchSeat, seat);
        dialog.findViewById(other == null ? R.id.buttonMyself : R.id.buttonOther).performClick();
        if (other != null) {
            pick(dialog, R.id.otherSpinner, other);
        }
        dialog.findViewById(R.id.bookSeat).performClick();
        waitFor(() -> shadowOf(bookings).peekNextStartedActivity() != null);
        assertEquals("Successfully booked seat.", ShadowToast.getTextOfLatestToast());
        BookActivity after = next(bookings, BookActivity.class);
        int count = server.requests("book").size();
        waitFor(() -> ((RecyclerView) after.findViewById(R.id.rv)).getAdapter() != null
                && ((RecyclerView) after.findViewById(R.id.rv)).getAdapter().getItemCount() == count);
        return after;
    }

    private static Dialog openBookDialog(BookActivity bookings) throws Exception {
        bookings.findViewById(R.id.add_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BookDialog);
        waitForItems(dialog.findViewById(R.id.churchSpinner), "Select Church");
        waitForItems(dialog.findViewById(R.id.otherSpinner), "Select Other");
        return dialog;
    }

    /** The user's pick in a spinner once it lists the item (the real selection, whose listener runs at the next layout). */
    private static void pick(Dialog dialog, int spinnerId, String item) throws Exception {
        Spinner spinner = waitForItems(dialog.findViewById(spinnerId), item);
        spinner.setSelection(items(spinner).indexOf(item), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner waitForItems(Spinner spinner, String item) throws Exception {
        waitFor(() -> items(spinner).contains(item));
        return spinner;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static View row(BookActivity bookings, int position) throws Exception {
        RecyclerView list = bookings.findViewById(R.id.rv);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(BookActivity bookings) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) bookings.findViewById(R.id.rv)).getAdapter().getItemCount(); i++) {
            View row = row(bookings, i);
            rows.add(String.join(", ", text(row, R.id.name), text(row, R.id.church), text(row, R.id.service), text(row, R.id.seatService)));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
