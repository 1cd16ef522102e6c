/*
 * Holds the app's shared settings: key names for stored preferences, server endpoint URLs, and
 * fixed timing, distance and retry numbers. It also builds one Volley request queue when first
 * asked and hands that same queue to every caller. The two preference fields and the network flag
 * are mutable shared state that this class never assigns, so they keep their defaults until other
 * code sets them. Most endpoint URLs are non-final statics, so any code can change them at
 * runtime, and the change is seen by every later reader.
 */
package com.ixledor.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Static-only holder with no constructor logic. Every member is a public static, read straight off
 * the class.
 */
public class Constants {
    /**
     * Never assigned in this class, so it reads as null until some other code stores a preferences
     * instance here.
     */
    public static SharedPreferences credentialsSharedPreferences;
    /**
     * Like the field above, this stays null until assigned elsewhere. Edits made through it are
     * only saved once that editor is applied or committed.
     */
    public static SharedPreferences.Editor credentialsEditor;

    /**
     * Cached queue, built lazily. Reads and writes happen only inside the synchronized getter
     * below, so they are guarded by the class lock.
     */
    private static RequestQueue requestQueue;

    /**
     * The process's one Volley queue, built on the application context at the first call, so
     * screens, dialogs, receivers and services don't each start dispatcher threads of their own.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The null check sits inside the synchronized method, so two threads calling at once can't
        // each build a queue and leave one orphaned.
        if (requestQueue == null) {
            // Building the queue on the application context keeps it from holding onto whichever
            // Activity or Service happened to call first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Name of the preferences store. The keys below are plain strings looked up inside such a
     * store.
     */
    public static final String CREDENTIALSPREFERENCES = "CredentialsPrefs";

    /**
     * Each key's value matches its field name. What lands on disk is the string value, so changing
     * a value here orphans data already saved under the old key.
     */
    public static final String user_id = "user_id";
    public static final String country_code = "country_code";
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String name = "name";
    public static final String gender = "gender";
    public static final String dob = "dob";
    public static final String logged_in = "logged_in";
    public static final String address = "address";
    public static final String user_pic = "user_pic";

    /**
     * Two keys that record whether a distress alert is running and what kind it is. The kind can
     * be compared against the CRIME/MEDICAL/CAR/OTHER codes further down.
     */
    public static final String is_active_distress = "is_active_distress";
    public static final String type_active_distress = "type_active_distress";

    /**
     * These base paths are final and end with a slash, so a file name can be appended straight on
     * to form a full image URL.
     */
    public static final String marker_image_path = "https://app.example/android/client/markerImages/";
    public static final String letters_image_path = "https://app.example/android/client/letters/";
    public static final String image_path = "https://app.example/android/client/userProfileImages/";
    public static final String media_image_path = "https://app.example/backend/files/news_media/";
    /**
     * From here on, most endpoint URLs are declared without final. Code anywhere can reassign
     * them, and every later request built from the field uses the new value.
     */
    public static String login_user = "https://app.example/android/client/login_user.php";
    public static String resend_otp = "https://app.example/android/client/resend_otp.php";
    public static String validate_otp = "https://app.example/android/client/validate_otp.php";
    public static String upload_user = "https://app.example/android/client/upload_user.php";
    public static String upload_status = "https://app.example/android/client/upload_status.php";
    public static String editing_user = "https://app.example/android/client/editing_user.php";
    public static String upload_email_forgot_password = "https://app.example/android/client/upload_email_forgot_password.php";
    public static String upload_image = "https://app.example/android/client/upload_image.php";
    /**
     * A preference key rather than a URL, even though it sits among the endpoints.
     */
    public static String counter = "counter";

    public static String is_circle_chats_visible = "is_circle_chats_visible";
    public static String get_circle_chats = "https://app.example/android/client/get_circle_chats.php";
    public static String upload_circle_chat_message = "https://app.example/android/client/upload_circle_chat_message.php";

    /**
     * Keys for the circle currently in focus: its id, name, owner, status and expiry.
     */
    public static String current_active_circle = "current_active_circle";
    public static String current_active_circle_name = "current_active_circle_name";
    public static String current_active_circle_owner_id = "current_active_circle_owner_id";
    public static String current_active_circle_status = "current_active_circle_status";
    public static String current_active_circle_expiry = "current_active_circle_expiry";
    public static String circle_counter = "circle_counter";
    public static String get_all_my_circles = "https://app.example/android/client/get_all_my_circles.php";
    public static String get_circle_members = "https://app.example/android/client/get_circle_members.php";
    public static String upload_create_circle = "https://app.example/android/client/upload_create_circle.php";
    public static String upload_circle_members = "https://app.example/android/client/upload_circle_members.php";
    public static String upload_circle_coordinates = "https://app.example/android/client/upload_circle_coordinates.php";
    public static String get_coordinates = "https://app.example/android/client/get_coordinates.php";
    /**
     * Final int, equal to fastest_interval_fast below (60000 / 4 = 15000).
     */
    public static final int LOCATION_INTERVAL = 15000;

    public static String timer_set = "timer_set";
    public static String upload_timer = "https://app.example/android/client/upload_timer.php";
    public static String exit_user_from_circle = "https://app.example/android/client/exit_user_from_circle.php";
    public static String check_active_user = "https://app.example/android/client/check_active_user.php";
    public static String check_contacts = "https://app.example/android/client/check_contacts.php";

    /**
     * The field names differ from the stored keys, which are just "hour" and "minute". Code must
     * use these constants rather than spelling out the field names.
     */
    public static String timer_hour = "hour";
    public static String timer_minute = "minute";

    public static String upload_token = "https://app.example/android/client/upload_token.php";
    public static String upload_share = "https://app.example/android/client/upload_share.php";
    public static String get_custom_places = "https://app.example/android/client/get_custom_places.php";
    public static String upload_places = "https://app.example/android/client/upload_places.php";
    public static String get_package_price = "https://app.example/android/client/get_package_price.php";

    /**
     * Final key, unlike the non-final keys around it.
     */
    public static final String info_hub = "info_hub";

    /**
     * These booking endpoints point to a second host, not the one used by the app's other
     * endpoints. A host change for one group does not carry over to the other.
     */
    public static String getOtherMembers = "https://www.bookings.example/api/getOtherMembers.php";
    public static String book = "https://www.bookings.example/api/book.php";
    public static String check_number = "https://www.bookings.example/api/check_number.php";
    public static String getChurch = "https://www.bookings.example/api/getChurch.php";
    public static String getService = "https://www.bookings.example/api/getService.php";
    public static String getFreeSeats = "https://www.bookings.example/api/getFreeSeats.php";
    public static String getBookings = "https://www.bookings.example/api/getBookings.php";
    public static String deleteBooking = "https://www.bookings.example/api/deleteBooking.php";
    /**
     * Keys for the booking choices: other members, service, seat, church and booking type.
     */
    public static final String selectedOther = "selectedOther";
    public static final String selectedServices = "selectedServices";
    public static final String selectedSeat = "selectedSeat";
    public static final String selectedChurch = "selectedChurch";
    public static final String typeOfBooking = "typeOfBooking";
    /**
     * The stored strings drop the "Status" suffix, so "lastWalkLayout" and "sentRequestWalkLayout"
     * are the keys actually saved.
     */
    public static final String lastWalkLayoutStatus = "lastWalkLayout";
    public static final String sentRequestWalkLayoutStatus = "sentRequestWalkLayout";

    public static final String alreadySentWalkRequest = "alreadySentWalkRequest";
    public static final String selectedPlaceType = "selectedPlaceType";

    /**
     * Non-final key that marks the wait after a walk request has been sent.
     */
    public static String walk_waiting_after_request_sent = "walk_waiting_after_request_sent";

    /**
     * Walk-with-me endpoints: update and fetch walker locations, past walkers, starting and ending
     * a walk.
     */
    public static String update_walk_with_me_location = "https://app.example/android/client/update_walk_with_me_location.php";
    public static String upload_contributor = "https://app.example/android/client/upload_contributor.php";
    public static String get_walker_location = "https://app.example/android/client/get_walker_location.php";
    public static String get_past_walkers = "https://app.example/android/client/get_past_walkers.php";
    public static String upload_walk_with_me = "https://app.example/android/client/upload_walk_with_me.php";
    public static String get_distress_details = "https://app.example/android/client/get_distress_details.php";
    public static String upload_end_walk = "https://app.example/android/client/upload_end_walk.php";

    public static String get_news_article = "https://app.example/android/client/get_news_article.php";
    public static String get_news_comment = "https://app.example/android/client/get_news_comment.php";
    public static String get_latest_circle = "https://app.example/android/client/get_latest_circle.php";
    public static String add_user_to_circle = "https://app.example/android/client/add_user_to_circle.php";
    public static String check_circles_expiry = "https://app.example/android/client/check_circles_expiry.php";
    public static String get_package_details = "https://app.example/android/client/get_package_details.php";

    /**
     * Endpoints for sending distress alerts, SMS, circle status, deletes, emergency contacts and
     * distress status.
     */
    public static String upload_distress = "https://app.example/android/client/upload_distress.php";
    public static String shake_phone = "shake_phone";
    public static String send_sms_api = "https://app.example/android/client/send_sms_api.php";
    public static String update_circle_status = "https://app.example/android/client/update_circle_status.php";
    public static String update_delete = "https://app.example/android/client/update_delete.php";
    public static String upload_emergency_contact = "https://app.example/android/client/upload_emergency_contact.php";
    public static String upload_distress_status = "https://app.example/android/client/upload_distress_status.php";
    /**
     * Unlike its neighbours, this URL puts a www prefix on the host. Anything that rewrites the
     * base host has to handle this one separately.
     */
    public static String pesapal_iframe = "https://www.app.example/android/client/pesapal/pesapal-iframe.php";
    public static String update_feedback = "https://app.example/android/client/update_feedback.php";
    public static String get_last_seen = "https://app.example/android/client/get_last_seen.php";
    public static String get_coordinates_sender = "https://app.example/android/client/get_coordinates_sender.php";
    public static String upload_circle_coordinates_service = "https://app.example/android/client/upload_circle_coordinates_service.php";
    public static String upload_like = "https://app.example/android/client/upload_like.php";
    public static String upload_comment = "https://app.example/android/client/upload_comment.php";
    public static String upload_gallery_image = "https://app.example/android/client/upload_gallery_image.php";

    public static String update_last_seen = "https://app.example/android/client/update_last_seen.php";

    /**
     * Feature keys for trip companion and check-in, plus a generic active flag.
     */
    public static final String trip_companion = "trip_companion";
    public static final String check_in = "check_in";
    public static final String is_active = "is_active";
    public static String upload_check_in = "https://app.example/android/client/upload_check_in.php";

    /**
     * The smallest of the three distance constants, a tenth of TIMER_DISTANCE and
     * PRE_CHECK_IN_DISTANCE below.
     */
    public static final int LOCATION_DISTANCE = 100;

    public static String appSelection = "appSelection";
    public static String active_timer = "active_timer";
    public static String active_pre_check_in = "active_pre_check_in";

    public static String timer_time = "timer_time";
    /**
     * Two separate constants that happen to hold the same value, 1000. Either can be tuned without
     * touching the other.
     */
    public static final int TIMER_DISTANCE = 1000;
    public static final int PRE_CHECK_IN_DISTANCE = 1000;

    public static String long_press_volume = "long_press_volume";
    public static String float_app_icon = "float_app_icon";

    /**
     * Five numbered slots, one key each, with no array behind them. A sixth contact needs new
     * constants and new code that reads them.
     */
    public static final String first_share_name = "first_share_name";
    public static final String second_share_name = "second_share_name";
    public static final String third_share_name = "third_share_name";
    public static final String fourth_share_name = "fourth_share_name";
    public static final String fifth_share_name = "fifth_share_name";

    public static final String first_share_phone = "first_share_phone";
    public static final String second_share_phone = "second_share_phone";
    public static final String third_share_phone = "third_share_phone";
    public static final String fourth_share_phone = "fourth_share_phone";
    public static final String fifth_share_phone = "fifth_share_phone";

    public static final String smart_first_aid = "smart_first_aid";
    public static final String smart_shortcuts = "smart_shortcuts";
    public static final String is_first_distress = "is_first_distress";

    public static final String is_dark_mode = "is_dark_mode";
    public static final String news_alerts = "news_alerts";

    public static final String home_location = "home_location";
    public static final String work_location = "work_location";

    /**
     * Same five-slot layout as the share contacts, here for timer contacts. Only the first slot
     * has its own location keys.
     */
    public static final String first_timer_name = "first_timer_name";
    public static final String second_timer_name = "second_timer_name";
    public static final String third_timer_name = "third_timer_name";
    public static final String fourth_timer_name = "fourth_timer_name";
    public static final String fifth_timer_name = "fifth_timer_name";

    public static final String first_timer_phone = "first_timer_phone";
    public static final String second_timer_phone = "second_timer_phone";
    public static final String third_timer_phone = "third_timer_phone";
    public static final String fourth_timer_phone = "fourth_timer_phone";
    public static final String fifth_timer_phone = "fifth_timer_phone";

    public static final String first_timer_location = "first_timer_location";

    /**
     * Coordinates for the first timer location, stored under separate keys.
     */
    public static final String first_timer_location_lat = "first_timer_location_lat";
    public static final String first_timer_location_long = "first_timer_location_long";

    public static final String latitude = "latitude";
    public static final String longitude = "longitude";

    public static final String package_id = "package_id";
    public static final String package_name = "package_name";
    public static final String package_description = "package_description";

    public static final String package_bundle_description = "package_bundle_description";
    public static final String package_bundle_id = "package_bundle_id";

    public static final String update_number = "update_number";
    public static final String cover_sms_cost = "cover_sms_cost";

    /**
     * These three match the arguments of Volley's DefaultRetryPolicy: initial timeout in ms, retry
     * count and backoff multiplier. That policy adds timeout × multiplier on each retry, so a
     * multiplier of 1 doubles the wait each time: 3000, then 6000, then 12000 ms, and so on over
     * up to ten retries.
     */
    public static final int TIMEOUT_MS = 3000;
    public static final int MAX_RETRIES = 10;
    public static final float BACKOFF_MULT = 1f;

    /**
     * Names and phones have five slots, but locations and their coordinates further down have only
     * three (first to third).
     */
    public static final String first_check_name = "first_check_name";
    public static final String second_check_name = "second_check_name";
    public static final String third_check_name = "third_check_name";
    public static final String fourth_check_name = "fourth_check_name";
    public static final String fifth_check_name = "fifth_check_name";

    public static final String first_check_phone = "first_check_phone";
    public static final String second_check_phone = "second_check_phone";
    public static final String third_check_phone = "third_check_phone";
    public static final String fourth_check_phone = "fourth_check_phone";
    public static final String fifth_check_phone = "fifth_check_phone";

    public static final String first_check_location = "first_check_location";
    public static final String second_check_location = "second_check_location";
    public static final String third_check_location = "third_check_location";

    /**
     * Keys for counts of the user's circles and emergency contacts.
     */
    public static final String my_circle_number = "my_circle_number";
    public static final String my_total_circle_number = "my_total_circle_number";
    public static final String my_emergency_contact_number = "my_emergency_contact_number";

    /**
     * Latitude and longitude keys for each of the three check locations, one pair per slot.
     */
    public static final String first_check_latitude = "first_check_latitude";
    public static final String first_check_longitude = "first_check_longitude";

    public static final String second_check_latitude = "second_check_latitude";
    public static final String second_check_longitude = "second_check_longitude";

    public static final String third_check_latitude = "third_check_latitude";
    public static final String third_check_longitude = "third_check_longitude";

    /**
     * Keys for location fix details and battery info. The three check-status keys close the group.
     */
    public static final String bearing = "bearing";
    public static final String speed = "speed";
    public static final String altitude = "altitude";
    public static final String current_user_address = "current_user_address";
    public static final String location_accuracy = "location_accuracy";
    public static final String speed_accuracy = "speed_accuracy";
    public static final String battery_info = "battery_info";
    public static final String first_check_status = "first_check_status";
    public static final String second_check_status = "second_check_status";
    public static final String third_check_status = "third_check_status";

    public static final String walk_with_me = "walk_with_me";

    /**
     * A walk tracks at most two recipients, labelled one and two. Each has its own id, last-seen,
     * status, phone, name and time-ago key.
     */
    public static final String walk_with_me_id = "walk_with_me_id";
    public static final String walk_with_me_id_recipient = "walk_with_me_id_recipient";
    public static final String walk_with_me_id_recipient_two = "walk_with_me_id_recipient_two";
    public static final String walk_with_me_last_seen_one = "walk_with_me_last_seen_one";
    public static final String walk_with_me_last_seen_two = "walk_with_me_last_seen_two";
    public static final String walk_with_me_timer = "walk_with_me_timer";
    public static final String walk_with_me_expiration = "walk_with_me_expiration";
    public static final String walker_one_status = "walker_one_status";
    public static final String walker_two_status = "walker_two_status";
    public static final String walker_one_phone = "walker_one_phone";
    public static final String walker_two_phone = "walker_two_phone";
    public static final String walker_one_name = "walker_one_name";
    public static final String walker_two_name = "walker_two_name";
    public static final String walker_one_id = "walker_one_id";
    public static final String walker_two_id = "walker_two_id";
    public static final String walker_one_time_ago = "walker_one_time_ago";
    public static final String walker_two_time_ago = "walker_two_time_ago";

    /**
     * Keys for the person the user is currently walking with.
     */
    public static final String currently_walking_with_user = "currently_walking_with_user";
    public static final String currently_walking_with_user_name = "currently_walking_with_user_name";
    public static final String currently_walking_with_user_phone = "currently_walking_with_user_phone";
    public static final String currently_walking_with_user_id = "currently_walking_with_user_id";

    /**
     * Final, unlike most endpoint URLs above, so this one can't be reassigned at runtime.
     */
    public static final String upload_recipient_coords = "https://app.example/android/client/upload_recipient_coords.php";

    /**
     * The field is called first_distress_id, but the stored key is "current_distress_id". Anything
     * that reads that key directly must use the stored string.
     */
    public static final String first_distress_id = "current_distress_id";

    /**
     * Posting through Android's NotificationManager with this same id replaces the earlier
     * notification rather than adding a new one.
     */
    public static final int circle_message_notificationId = 1001;

    /**
     * A channel id that is the same string as the package name.
     */
    public static final String CHANNEL_ID = "com.ixledor.application";

    public static final String first_timer_status = "first_timer_status";

    public static final String check_in_status = "check_in_status";

    public static final String work_latitude = "work_latitude";
    public static final String work_longitude = "work_longitude";

    public static final String home_latitude = "home_latitude";
    public static final String home_longitude = "home_longitude";

    /**
     * Category codes are strings, not ints, listed here out of numeric order: CRIME "0", MEDICAL
     * "1", CAR "2", OTHER "3". Compare them with equals, not ==.
     */
    public static final String CAR = "2";
    public static final String CRIME = "0";
    public static final String MEDICAL = "1";
    public static final String OTHER = "3";

    /**
     * Vibration length in ms, as the name says.
     */
    public static final int VIBRATE_MS = 1500;
    public static final String share_my_location = "share_my_location";

    /**
     * Database name constant.
     */
    public static final String DB_NAME = "database-name";

    /**
     * Key for the test-mode flag.
     */
    public static final String is_testmode = "is_testmode";

    /**
     * Ends in a colon and a space, so location text can be concatenated straight after it.
     */
    public static final String check_in_message = "Hi, I am checking in with you to confirm that I arrived safely near this location: ";


    /**
     * Each pair sets the fastest interval to a quarter of the regular one. 60000 / 4 = 15000 and
     * 120000 / 4 = 30000, so integer division loses nothing here.
     */
    public static final int interval_seconds_fast = 60000;
    public static final int fastest_interval_fast = interval_seconds_fast/4;

    public static final int interval_seconds_normal = 120000;
    public static final int fastest_interval_normal = interval_seconds_normal/4;

    /**
     * A plain static boolean, false until some code assigns it. Nothing in this class updates it.
     */
    public static boolean is_internet;
}
