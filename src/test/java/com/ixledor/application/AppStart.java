package com.ixledor.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.backend.BackendServer;
import standin.backend.StubNetwork;

/**
 * The start: runs the app under Robolectric as its host, with the backend stand-in, from the
 * manifest's MAIN/LAUNCHER entry (the one under the app's own label), and prints what each screen shows (its visible texts, and the
 * words of buttons that show no text, and the hints of empty fields in parentheses).
 * -Dlauncher=AppSelector picks the second launcher entry; -Dtaps="Next;Email=a@b.c;Log in" taps
 * those words, or types into the field with that hint, one after another, printing the screen
 * after each, and the toast a tap showed.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Deque<Activity> screens = new ArrayDeque<>();
    private BackendServer server;
    private Application app;
    private String smsReceived;
    /** The dialog shown last before the screen on top opened: that screen covers it. */
    private Dialog behind;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        StubNetwork.install(server.port());
        StubNetwork.picasso(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String wanted = System.getProperty("launcher", "");
        ResolveInfo first = null;
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.endsWith("." + wanted) || wanted.isEmpty() && entry.activityInfo.labelRes == 0) {
                first = entry;
            }
        }
        open(launcher.setClassName(app, first.activityInfo.name));
        print();
        for (String word : System.getProperty("taps", "").split(";")) {
            if (!word.isEmpty()) {
                tap(word.trim());
                print();
            }
        }
        server.stop();
    }

    private void open(Intent intent) throws Exception {
        behind = ShadowDialog.getLatestDialog();
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get());
        settle();
    }

    /** The host's part of a tap: the click, then starting the screen it asks for, or going back. */
    private void tap(String word) throws Exception {
        String[] typed = word.split("=", 2);
        View view = find(window().getDecorView(), typed.length == 2 ? "(" + typed[0] + ")" : word);
        if (view == null) {
            System.out.println("(nothing shows \"" + word + "\")");
            return;
        }
        if (typed.length == 2) {
            ((TextView) view).setText(typed[1]);
        } else {
            // A touch on a label goes to the nearest clickable view that holds it (a tile's text).
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
        receiveSms();
        Intent next = shadowOf(screens.peek()).getNextStartedActivity();
        while (next == null && !screens.isEmpty() && screens.peek().isFinishing()) {
            screens.pop();
        }
        if (next != null && next.getComponent() != null) {
            open(next);
        }
        printToast();
    }

    /** The toast shown since the last one printed, on one line: the texts of its own view, or else its text. */
    private void printToast() {
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return;
        }
        toastsSeen = ShadowToast.shownToastCount();
        View view = ShadowToast.getLatestToast().getView();
        System.out.println("(a toast shows: " + (view == null ? ShadowToast.getTextOfLatestToast() : texts(view).trim()) + ")");
    }

    private static String texts(View view) {
        StringBuilder found = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found.toString();
    }

    /** The phone's part: a text the server sent to the app's phone reaches it as the SMS retriever hands it on. */
    private void receiveSms() throws InterruptedException {
        String sms = server.lastSms(app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("phone", ""));
        if (sms != null && !sms.equals(smsReceived)) {
            smsReceived = sms;
            System.out.println("(a text arrives: " + sms.trim() + ")");
            app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
            settle();
        }
    }

    private android.view.Window window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog != behind ? dialog.getWindow() : screens.peek().getWindow();
    }

    /** Five seconds on the app's clock, with a second of real time for the backend's replies. */
    private static void settle() throws InterruptedException {
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View find(View view, String word) {
        if (!view.isShown()) {
            return null;
        }
        if (word.equals(label(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View view) {
        if (view instanceof TextView && Color.alpha(((TextView) view).getCurrentTextColor()) == 0) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof TextView && ((TextView) view).getHint() != null) {
            return "(" + ((TextView) view).getHint() + ")";
        }
        return view.isClickable() && view.getContentDescription() != null ? view.getContentDescription().toString() : null;
    }

    private void print() {
        if (screens.isEmpty()) {
            System.out.println("== (the app has closed)");
            return;
        }
        System.out.println("== " + screens.peek().getClass().getSimpleName());
        print(window().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown() || view.getAlpha() == 0) {
            return;
        }
        String label = label(view);
        if (label != null) {
            System.out.println(view instanceof TextView && !view.isClickable() || label.startsWith("(") ? "  " + label : "  [" + label + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
