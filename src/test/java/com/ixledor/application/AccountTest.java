package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ixledor.application.activity.ConfirmTerms;
import com.ixledor.application.activity.EditProfileActivity;
import com.ixledor.application.activity.ForgotPassword;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.ImagePickerActivity;
import com.ixledor.application.activity.LogIn;
import com.ixledor.application.activity.MyProfileActivity;
import com.ixledor.application.activity.SignUp;
import com.ixledor.application.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The intro, signing up with the OTP, logging in, a forgotten password and the profile. */
public class AccountTest extends AppTestBase {
    private static final String PHONE = "+254712345678";

    @Test
    public void introLeadsToLogInAndALoggedInUserToHome() throws Exception {
        startApp();
        logInNewUser("Ann Doe", "ann@example.com", PHONE);
        grantPermissions();
        Home home = startAppToHome();
        waitFor(() -> server.requests("upload_token").size() == 1);
        assertEquals("Ann Doe", text(home, R.id.name));
    }

    @Test
    public void theIntroGrowsItsCardsOnlyALittle() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1.1f, splash.findViewById(R.id.pager).getScaleX(), 0.01f);
    }

    @Test
    public void signUpWithTheOtpFromTheSmsLeadsToHome() throws Exception {
        grantPermissions();
        SignUp signUp = signUp(startApp());
        Dialog otp = ShadowDialog.getLatestDialog();
        String code = otpIn(server.lastSms(PHONE));
        typeOtp(otp, code.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.thumb_up).performClick();
        waitFor(() -> ShadowToast.showedToast("Incorrect OTP"));
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.lastSms(PHONE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, otpTyped(otp));
        assertEquals("We have received otp.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).isEmpty());
        otp.findViewById(R.id.thumb_up).performClick();
        ConfirmTerms terms = next(signUp, ConfirmTerms.class, () -> shadowOf(signUp).peekNextStartedActivity() != null);
        terms.findViewById(R.id.accepted_policy).performClick();
        assertEquals("Please check all items above", ShadowToast.getTextOfLatestToast());
        terms.findViewById(R.id.circle_check_box_privacy).performClick();
        terms.findViewById(R.id.circle_check_box_terms_use).performClick();
        terms.findViewById(R.id.accepted_policy).performClick();
        Home home = next(terms, Home.class);
        assertEquals("Ann Doe", text(home, R.id.name));
        waitFor(() -> server.requests("upload_token").size() == 1);
        assertEquals("each code is checked once", 2, server.requests("validate_otp").size());
    }

    @Test
    public void signUpRefusesAnEmptyNameAMalformedEmailAndAnAccountThatExists() throws Exception {
        server.addActiveUser("Ann Doe", "ann@example.com", PHONE, "secret12");
        LogIn logIn = startApp();
        logIn.findViewById(R.id.signUp).performClick();
        SignUp signUp = next(logIn, SignUp.class);
        fill(signUp, "", "ann@example.com");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        assertEquals("Please provide your full names", ShadowToast.getTextOfLatestToast());
        fill(signUp, "Ann Doe", "ann@example");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        assertEquals("Please enter valid mail", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("upload_user").isEmpty());
        fill(signUp, "Ann Doe", "ann@example.com");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        waitFor(() -> "Account already exists.".equals(snackbar(signUp)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        signUp.findViewById(R.id.snackbar_action).performClick();
        next(signUp, LogIn.class);
    }

    @Test
    public void logInLeadsToHomeWithTheProfileAndLogOutBackToLogIn() throws Exception {
        server.addActiveUser("Ann Doe", "ann@example.com", PHONE, "secret12");
        grantPermissions();
        LogIn logIn = startApp();
        logIn(logIn, "ann@example.com", "secret12");
        Home home = next(logIn, Home.class, () -> shadowOf(logIn).peekNextStartedActivity() != null);
        assertEquals("Ann Doe", text(home, R.id.name));
        assertEquals(PHONE, app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("phone", ""));
        home.findViewById(R.id.logout).performClick();
        assertNull(shadowOf(next(home, LogIn.class)).getNextStartedActivity());
    }

    @Test
    public void logInShowsTheServersRefusals() throws Exception {
        server.addActiveUser("Ann Doe", "ann@example.com", PHONE, "secret12");
        LogIn logIn = startApp();
        logIn(logIn, "ann@example.com", "wrong");
        waitFor(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        logIn(logIn, "bob@example.com", "secret12");
        waitFor(() -> "Account does not exist".equals(snackbar(logIn)));
        logIn.findViewById(R.id.snackbar_action).performClick();
        next(logIn, SignUp.class);
    }

    @Test
    public void aLogInThatFailsLetsTheUserTryAgain() throws Exception {
        LogIn logIn = startApp();
        server.stop();
        logIn(logIn, "ann@example.com", "secret12");
        waitFor(() -> "Failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAccountThatNeverEnteredItsOtpGetsItAgainAtLogIn() throws Exception {
        LogIn logIn = logInBeforeTheOtp();
        logIn.findViewById(R.id.snackbar_action).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        waitFor(() -> otp.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, server.requests("resend_otp").size());
        typeOtp(otp, otpIn(server.lastSms(PHONE)));
        otp.findViewById(R.id.thumb_up).performClick();
        next(logIn, ConfirmTerms.class, () -> shadowOf(logIn).peekNextStartedActivity() != null);
    }

    @Test
    public void aResendReplyWithoutAnAnswerIsRefused() throws Exception {
        LogIn logIn = logInBeforeTheOtp();
        int shown = ShadowToast.shownToastCount();
        HttpServer garbled = serverAnswering("Error");
        logIn.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        garbled.stop(0);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
    }

    /** Signs up, leaves the OTP dialog and logs in: LogIn says the account is not activated. */
    private LogIn logInBeforeTheOtp() throws Exception {
        SignUp signUp = signUp(startApp());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_action).performClick();
        signUp.findViewById(R.id.login).performClick();
        LogIn logIn = next(signUp, LogIn.class);
        logIn(logIn, "ann@example.com", "secret12");
        waitFor(() -> "Account not activated".equals(snackbar(logIn)));
        return logIn;
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        server.addActiveUser("Ann Doe", "ann@example.com", PHONE, "secret12");
        LogIn logIn = startApp();
        logIn.findViewById(R.id.forgotPassword).performClick();
        ForgotPassword forgot = next(logIn, ForgotPassword.class);
        type(forgot, R.id.emailAddress, "ann@example.com");
        forgot.findViewById(R.id.buttonResetPassword).performClick();
        waitFor(() -> "Reset link sent to your email".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aResetThatFailsLetsTheUserTryAgain() throws Exception {
        LogIn logIn = startApp();
        logIn.findViewById(R.id.forgotPassword).performClick();
        ForgotPassword forgot = next(logIn, ForgotPassword.class);
        type(forgot, R.id.emailAddress, "ann@example.com");
        server.stop();
        forgot.findViewById(R.id.buttonResetPassword).performClick();
        waitFor(() -> "Server not responding, try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forgot.findViewById(R.id.buttonResetPassword).isShown());
    }

    @Test
    public void profileShowsTheUserTakesEditsAndAPictureAndLogsOut() throws Exception {
        String userId = logInNewUser("Ann Doe", "ann@example.com", PHONE);
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.shadowbutton).performClick();
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        assertEquals("Ann Doe ann@example.com " + PHONE, text(profile, R.id.first_name) + " " + text(profile, R.id.surname)
                + " " + text(profile, R.id.email) + " " + text(profile, R.id.phone));
        profile.findViewById(R.id.editProfile).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        type(edit, R.id.editTextFullName, "Ann Smith");
        type(edit, R.id.editTextPhone, "712345678");
        edit.findViewById(R.id.buttonEditProfileActivity).performClick();
        profile = next(edit, MyProfileActivity.class, () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("Smith", text(profile, R.id.surname));
        assertEquals("Ann Smith", server.requests("editing_user").get(0).get("name"));

        profile.findViewById(R.id.profile_pic).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        picker.findViewById(R.id.gallery).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg()));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> server.requests("upload_gallery_image").size() == 1);
        assertEquals(userId, server.requests("upload_gallery_image").get(0).get("user_id"));

        profile.findViewById(R.id.logout).performClick();
        next(profile, LogIn.class);
        next(Robolectric.buildActivity(Home.class).setup().get(), LogIn.class);
    }

    @Test
    public void editingTheProfileKeepsTheStoredCountryCode() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+256712345678");
        app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).edit().putString("country_code", "+256").commit();
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.shadowbutton).performClick();
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        profile.findViewById(R.id.editProfile).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        type(edit, R.id.editTextFullName, "Ann Smith");
        edit.findViewById(R.id.buttonEditProfileActivity).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("+256712345678", server.requests("editing_user").get(0).get("phone"));
        assertEquals("+256712345678", app.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE).getString("phone", ""));
    }

    /** From LogIn, the sign-up form filled in as the user would, up to the OTP entry (HelpTest opens its terms and privacy links). */
    private SignUp signUp(LogIn logIn) throws InterruptedException {
        logIn.findViewById(R.id.signUp).performClick();
        SignUp signUp = next(logIn, SignUp.class);
        fill(signUp, "Ann Doe", "ann@example.com");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        waitFor(() -> otp.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("Account created. Enter the OTP sent to you."));
        return signUp;
    }

    private static void fill(SignUp signUp, String name, String email) {
        type(signUp, R.id.editTextFullName, name);
        type(signUp, R.id.editTextEmail, email);
        type(signUp, R.id.editTextPhone, "712345678");
        signUp.findViewById(R.id.female).performClick();
        type(signUp, R.id.dob_day, "15");
        signUp.findViewById(R.id.dob_month).performClick();
        pick(2);
        signUp.findViewById(R.id.dob_year).performClick();
        pick(1990);
        type(signUp, R.id.password, "secret12");
        type(signUp, R.id.password_repeat, "secret12");
    }

    private static void logIn(LogIn logIn, String email, String password) {
        type(logIn, R.id.editTextEmail, email);
        type(logIn, R.id.editTextPassword, password);
        logIn.findViewById(R.id.buttonLogIn).performClick();
    }

    /** Turns the wheel of the picker dialog just opened to the value and presses OK. */
    private static void pick(int value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String otpIn(String sms) {
        Matcher matcher = Pattern.compile("\\d{4}").matcher(sms);
        assertTrue(sms, matcher.find());
        return matcher.group();
    }

    private static void typeOtp(Dialog otp, String code) {
        int[] boxes = {R.id.one_otp, R.id.two_otp, R.id.three_otp, R.id.four_otp};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    private static String otpTyped(Dialog otp) {
        StringBuilder code = new StringBuilder();
        for (int box : new int[]{R.id.one_otp, R.id.two_otp, R.id.three_otp, R.id.four_otp}) {
            code.append(((TextView) otp.findViewById(box)).getText());
        }
        return code.toString();
    }

    /** The text of the snackbar the activity shows, or null. */
    private static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A small photo as the gallery hands it over. */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
