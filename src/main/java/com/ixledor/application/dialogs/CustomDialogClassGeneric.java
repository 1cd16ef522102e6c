/*
 * Shows a confirmation or notice dialog whose text and confirm behavior both depend on the action
 * string given at construction. onCreate points Constants.credentialsSharedPreferences at the
 * "CredentialsPrefs" file, builds the editor that every later step writes through, and picks the
 * paragraph for the action. onClick on the thumbs-up view runs the branch for the same action.
 * Depending on the action, that branch clears stored walk keys and navigates, opens a settings or
 * contacts screen, or starts one of the private Volley POST methods. Most of the request branches
 * create and show loaderDialogGeneral before the call, and the response or error callback
 * dismisses it, usually followed by finishing and restarting the host activity with its own
 * intent.
 */
package com.ixledor.application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tfb.fbtoast.FBCustomToast;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.EmergencyContactActivity;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.WalkWithMeHome;
import com.ixledor.application.services.WalkWithMeService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onCreate registers this instance as the click listener for both the
 * confirm view and the cancel view.
 */
public class CustomDialogClassGeneric extends Dialog implements
        View.OnClickListener {
    /**
     * Holds the Activity argument of both constructors; it serves as the context for preferences,
     * toasts and requests, and it is the activity that is finished, restarted or looked up for
     * views.
     */
    public Activity c;
    public Dialog d;
    public RelativeLayout thumbs_up;
    /**
     * Created in onCreate, so onClick and every request callback depend on onCreate having run;
     * each batch of writes ends with apply(), which updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private SharedPreferences.Editor credentialsEditor;
    /**
     * Assigned only by the click branches that show a loader, so it is null for the other actions;
     * getLatestCircle and addUserToCircle check for null before dismissing it.
     */
    private LoaderDialogGeneral loaderDialogGeneral;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Passed to NotificationManager.cancel when a walk ends, which removes only a notification
     * posted under this same id.
     */
    private int notificationId = 1111;
    TextView textViewParagraph;
    TextView textViewTitle;
    public ImageView cancel;
    /**
     * The meaning of id depends on the action: DELETE passes it with usalama_id to DeleteTask,
     * DELETE_BOOKING sends it as booking_id, and EXIT_CIRCLE_MEMBER sends it as the removed
     * member's id; name is used only in the message text.
     */
    public String id, name, action, title, usalama_id;

    /**
     * Sets only the activity, so title, action and the ids stay null; action must be assigned
     * through its public field before the dialog is shown, because onCreate calls action.equals.
     */
    public CustomDialogClassGeneric(ContextThemeWrapper contextThemeWrapper, Activity a) {
        super(contextThemeWrapper);
        this.c = a;
    }

    /**
     * Builds the dialog on the activity itself and stores every string as given; action must not
     * be null, since both onCreate and onClick call equals on it.
     */
    public CustomDialogClassGeneric(String title, String action, Activity a, String id, String name, String usalama_id) {
        super(a);
        this.c = a;
        this.id = id;
        this.name = name;
        this.action = action;
        this.title = title;
        this.usalama_id = usalama_id;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so requestWindowFeature
        // comes before setContentView; Android throws if the order is reversed.
        super.onCreate(savedInstanceState);

        // getting shared preferences credentialsSharedPreferences
        Constants.credentialsSharedPreferences = c.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_dialog_layout);

        // These lookups must follow setContentView, because findViewById returns null while no
        // layout is attached.
        thumbs_up = (RelativeLayout) findViewById(R.id.thumb_up);
        cancel = (ImageView) findViewById(R.id.cancel_action);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);



        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);


        textViewParagraph = (TextView) findViewById(R.id.textViewParagraph);
        // Actions are matched with case-sensitive equals, and only one branch runs; an action that
        // matches none of them leaves whatever text the layout gives the paragraph.
        if (action.equals("DELETE")) {

            // String.format inserts name for %s, so a null name is shown as the word "null".
            textViewParagraph.setText(String.format("Are you sure, you want to delete %s as an emergency contact?",this.name));

        } else if (action.equals("DELETE_BOOKING")) {

            textViewParagraph.setText(String.format("Are you sure, you want to cancel booking for %s", this.name));

        } else if (action.equals("EXPIRED_CIRCLE")) {

            textViewParagraph.setText("This circle has expired or you have been removed from the circle by the admin");

        } else if (action.equals("END_WALK")) {

            textViewParagraph.setText("Are you sure you want to end walk?");

        }
        else if (action.equals("END_WALK_RECIPIENT")) {

            textViewParagraph.setText("Are you sure you want to end walk?");

        }
        else if (action.equals("UNKNOWN_PHONE")) {

            // The phone number is read from the stored "phone" key, so the sentence holds an empty
            // number when that key is missing.
            textViewParagraph.setText("Usalama Booking does not recognize this phone number " + Constants.credentialsSharedPreferences.getString("phone", "") + ". Dial *483*933# to sign up first.");

        } else if (action.equals("WALK_ENDED")) {

            System.out.println("senderWalkRequest dialog"+ WalkWithMeHome.senderWalkRequest);

            // replace swaps every '&' for a space, so a stored value "A&B" is shown as "A B";
            // WalkWithMeHome.senderWalkRequest must be non-null for this action, or replace
            // throws.
            textViewParagraph.setText(String.format("This walk has ended or you are no longer walking with %s.",WalkWithMeHome.senderWalkRequest.replace('&',' ')));
            // These keys are cleared while the dialog is being created, before any tap, so the
            // stored walking partner is reset even when the user closes the dialog with cancel.
            credentialsEditor.putString("currently_walking_with_user_name", "");
            credentialsEditor.putString("currently_walking_with_user_phone","");
            credentialsEditor.putString("currently_walking_with_user_id", "");
            credentialsEditor.putString("walk_with_me_id_recipient", "");
            credentialsEditor.putString("currently_walking_with_user", "");
            credentialsEditor.apply();
        }
        else if (action.equals("SEND_SOS")) {

            textViewParagraph.setText("Please confirm that you want Usalama to alert other circle members that you need assistance?");

        }
        else if (action.equals("INACTIVE_CIRCLE")) {

            textViewParagraph.setText("Would you like to join this circle?");

        } else if (action.equals("EXIT_CIRCLE")) {

            textViewParagraph.setText("Are you sure you want to exit this circle?");

        }
        else if (action.equals("EXIT_CIRCLE_ADMIN")) {

            textViewParagraph.setText("Are you sure you want to exit this circle? As admin this means that this circle " +
                    "will be closed and everyone removed.");

        }
        else if (action.equals("CONTACTS")) {

            textViewParagraph.setText("You have no emergency contacts. Set up now?");

        }
        else if (action.equals("SILENT_MODE")) {

            textViewParagraph.setText("Please Grant 'Do Not Disturb'. Usalama needs this permission so as to put your phone on silence during emergencies");

        }
        else if (action.equals("EXIT_CIRCLE_MEMBER")) {

            // Plain concatenation, so a name "X" gives "Please confirm that you want to remove X
            // from this circle?".
            textViewParagraph.setText("Please confirm that you want to remove" + " "+ this.name + " from this circle?");

        }
        // PushDownAnim adds a press animation to each view and forwards its clicks to onClick
        // below.
        PushDownAnim.setPushDownAnimTo(thumbs_up).setOnClickListener(this);
        PushDownAnim.setPushDownAnimTo(cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This case has no break, so after any action branch finishes, control falls into the
            // cancel_action case, which dismisses the dialog and breaks out of the switch.
            case R.id.thumb_up:

                if (action.equals("DELETE")) {


                    // Casting c requires the host to be an EmergencyContactActivity, or a
                    // ClassCastException is thrown; the delete and the reload tasks are both
                    // started here, one after the other.
                    new EmergencyContactActivity.DeleteTask((EmergencyContactActivity) c,this.id, usalama_id).execute();
                    new EmergencyContactActivity.RetrieveTask((EmergencyContactActivity) c).execute();
                    System.out.println("credentialsSharedPreferences Dialog" + Constants.credentialsSharedPreferences.getString("is_active_distress","false"));
                    // The success toast is shown as soon as the tasks are started, not from their
                    // results, and it is built on the application context.
                    FBCustomToast toast = new FBCustomToast(c.getApplication());
                    toast.setMsg("Successfully Deleted");
                    toast.setIcon(ContextCompat.getDrawable(c.getApplication(),R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(c.getApplication(),R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(c.getApplication().getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();

                } else if (action.equals("DELETE_BOOKING")){

                    // The loader's window must exist before the animation style is set, which is
                    // why requireNonNull guards it; the style is set before show so it applies
                    // when the loader opens.
                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Deleting Booking...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    // With cancelable false, the back key cannot close the loader, so only the
                    // request callbacks in deleteBooking dismiss it.
                    loaderDialogGeneral.setCancelable(false);

                    // The request is only queued here, so this dialog closes at once while the
                    // loader stays up until the response or error arrives.
                    deleteBooking(id);
                    dismiss();

                }
                else if (action.equals("CONTACTS")) {

                    // Opens the contacts screen and applies the slide-left transition right after
                    // startActivity.
                    Intent intent = new Intent(c, EmergencyContactActivity.class);
                    c.startActivity(intent);
                    Animatoo.animateSlideLeft(c);
                    dismiss();

                }
                else if (action.equals("EXIT_CIRCLE")) {
                    // EXIT_CIRCLE and EXIT_CIRCLE_ADMIN run the same steps and the same request;
                    // the two actions differ only in the warning text set in onCreate.
                    dismiss();
                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Exiting Circles...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    loaderDialogGeneral.setCancelable(false);
                    exitCircles();
                }
                else if(action.equals("EXIT_CIRCLE_ADMIN")) {
                    dismiss();
                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Exiting Circles...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    loaderDialogGeneral.setCancelable(false);
                    exitCircles();
                }
                else if(action.equals("END_WALK")) {

                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Ending Walk...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    loaderDialogGeneral.setCancelable(false);
                    // The static timer flag is turned off before the request is sent, so it stays
                    // off even if ending the walk fails.
                    WalkWithMeHome.WalkerService.isTimerRunning = false;

                    uploadEndWalk();
                    dismiss();
                }
                else if(action.equals("WALK_ENDED")) {
                    // Clears four of the walking-partner keys again; walk_with_me_id_recipient was
                    // already cleared in onCreate for this action.
                    credentialsEditor.putString("currently_walking_with_user_name", "");
                    credentialsEditor.putString("currently_walking_with_user_phone","");
                    credentialsEditor.putString("currently_walking_with_user_id", "");
                    credentialsEditor.putString("currently_walking_with_user","");
                    credentialsEditor.apply();
                    dismiss();
                    // finish only schedules the activity's end, so it can still start Home right
                    // after.
                    c.finish();
                    Intent intent = new Intent(c, Home.class);
                    c.startActivity(intent);
                }
                else if(action.equals("END_WALK_RECIPIENT")) {
                    // Ends the walk locally for the recipient with no server call, using the same
                    // key clearing and navigation as WALK_ENDED.
                    credentialsEditor.putString("currently_walking_with_user_name", "");
                    credentialsEditor.putString("currently_walking_with_user_phone","");
                    credentialsEditor.putString("currently_walking_with_user_id", "");
                    credentialsEditor.putString("currently_walking_with_user", "");
                    credentialsEditor.apply();
                    dismiss();
                    c.finish();
                    Intent intent = new Intent(c, Home.class);
                    c.startActivity(intent);
                }
                else if(action.equals("EXIT_CIRCLE_MEMBER")) {

                    dismiss();
                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Exiting Member...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    loaderDialogGeneral.setCancelable(false);
                    // id is passed as the member to remove, not the current user's id.
                    exitCirclesMember(id);
                }
                else if(action.equals("INACTIVE_CIRCLE")){

                    // No loader is created here, so loaderDialogGeneral stays null unless an
                    // earlier click set it, and addUserToCircle checks for that.
                    dismiss();
                    addUserToCircle();
                }
                else if (action.equals("EXPIRED_CIRCLE")){

                    dismiss();
                    // Home is started without waiting for the request, so the response may arrive
                    // after c is finishing, which getLatestCircle checks before showing its
                    // dialog.
                    getLatestCircle();
                    Intent intent = new Intent(c, Home.class);
                    c.startActivity(intent);
                }
                else if (action.equals("SEND_SOS")){

                    dismiss();
                    loaderDialogGeneral = new LoaderDialogGeneral(c, "Sending SOS...");
                    Objects.requireNonNull(loaderDialogGeneral.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                    loaderDialogGeneral.show();
                    loaderDialogGeneral.setCancelable(false);

                    uploadMessage();
                }
                else if (action.equals("SILENT_MODE")){

                    NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Access to do-not-disturb policy can be checked only from API 23, so on older
                    // versions this branch just dismisses.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // The settings screen opens only when access is not yet granted; when it
                        // is already granted, the tap only closes the dialog.
                        if (!Objects.requireNonNull(mNotificationManager).isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(
                                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

                                c.startActivity(intent);
                        }
                    }
                    dismiss();

                }

            // Reached both by a tap on the cancel view and by fall-through from the confirm case
            // above.
            case R.id.cancel_action:

                    // cancel request and dismiss the pop up dialog
            dismiss();
                    break;

            default:
                break;
        }
        // Runs after the switch for every view id, including ids that reach the default case.
        dismiss();
    }

    /**
     * Posts the fixed SOS text to the active circle's chat. The loader is dismissed on success
     * and on error.
     */
    private void uploadMessage() {

        // The loader is created by the SEND_SOS branch before this call, so both callbacks can
        // dismiss it without a null check.
        StringRequest stringRequest1 = new StringRequest(com.android.volley.Request.Method.POST, Constants.upload_circle_chat_message,
                response -> {

                    loaderDialogGeneral.dismiss();
                    FBCustomToast toast = new FBCustomToast(c);
                    toast.setMsg("Successfully sent SOS");
                    toast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_info));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();


                }, error -> {
                    loaderDialogGeneral.dismiss();
                    FBCustomToast toast = new FBCustomToast(c);
                    toast.setMsg("Could not send SOS, please try again");
                    toast.setIcon(ContextCompat.getDrawable(c,R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(c,R.drawable.home_roundedbutton));
                    toast.setTypeface(Typeface.createFromAsset(c.getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, not when the request is created.
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                params.put("sender_name", Constants.credentialsSharedPreferences.getString("name",""));
                params.put("message", "I need assistance, please check on me.");
                // "0" is sent as the circle id when no active circle is stored.
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle,"0"));
                return params;
            }
        };

        RequestQueue requestQueue1 = Constants.getRequestQueue(c);
        // Timeout 3000 ms and no retries, so a slow answer does not store the same SOS again.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, 0, Constants.BACKOFF_MULT);
        stringRequest1.setRetryPolicy(policy);
        requestQueue1.add(stringRequest1);
    }

    /**
     * Fetches the user's circles and stores one of them as the active circle; it is called from
     * the EXPIRED_CIRCLE branch and after an exit in exitCircles.
     */
    private void getLatestCircle() {

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.get_latest_circle,
                response -> {


                    System.out.println("my_circles "+response);
                    // Null-checked because the EXPIRED_CIRCLE branch reaches this method without
                    // creating a loader.
                    if(loaderDialogGeneral != null) {
                        loaderDialogGeneral.dismiss();
                    }

                    try {

                        JSONObject jobject = new JSONObject(response);
                        JSONArray my_circles = jobject.getJSONArray("my_circles");
                        // Each pass overwrites the same four keys, so the last array element
                        // becomes the active circle; with three circles, index 2 is what remains
                        // stored.
                        if (my_circles.length() > 0) {
                            for (int j = 0; j < my_circles.length(); j++) {

                                // storing circle into shared preferences

                                JSONObject object = my_circles.getJSONObject(j);
                                credentialsEditor.putString(Constants.current_active_circle_owner_id, object.getString("creator_id"));
                                credentialsEditor.putString(Constants.current_active_circle_name, object.getString("circle_name"));
                                credentialsEditor.putString(Constants.current_active_circle, object.getString("circle_id"));
                                // The expiry is stored with the "Expires on:" label already in
                                // front of it, and the text is saved as the server sent it.
                                credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:" + object.getString("circle_expiry"));
                                credentialsEditor.apply();

                            }

                            // After an exit the host activity is already finished, and a
                            // dialog shown on it would fail with a bad window token.
                            if (!c.isFinishing()) {
                                CustomDialogCircles cdd = new CustomDialogCircles(c);
                                cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                cdd.show();
                            }
                        } else {

                            // With an empty array, placeholder values are stored; the "0" circle
                            // id matches the default that the request parameters fall back to.
                            if(loaderDialogGeneral != null) {
                                loaderDialogGeneral.dismiss();
                            }

                            // save when there are no circles and refresh the page
                            credentialsEditor.putString(Constants.current_active_circle_owner_id, "0");
                            credentialsEditor.putString(Constants.current_active_circle_name, "Circle Name");
                            credentialsEditor.putString(Constants.current_active_circle, "0");
                            credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:");
                            credentialsEditor.apply();

                            // Restarts the host activity with its own intent so it redraws from
                            // the placeholder values.
                            c.finish();
                            c.startActivity(c.getIntent());
                        }


                    } catch (JSONException e1) {
                        // A body that does not parse, or that lacks "my_circles", is only printed;
                        // the loader was already dismissed above, and no stored value changes.
                        e1.printStackTrace();
                    }

                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(c);
        // Unlike the SOS request, this one uses Constants.MAX_RETRIES, and its error listener does
        // nothing, so on failure the stored circle stays as it was.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server to add the current user to the stored active circle, then stores the circles
     * in the reply the same way getLatestCircle does.
     */
    private void addUserToCircle() {

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.add_user_to_circle,
                response -> {

                    System.out.println("my_circles "+response);
                    if(loaderDialogGeneral != null) {
                        loaderDialogGeneral.dismiss();
                    }
                    try {

                        JSONObject jobject = new JSONObject(response);
                        JSONArray my_circles = jobject.getJSONArray("my_circles");
                        if (my_circles.length() > 0) {
                            for (int j = 0; j < my_circles.length(); j++) {

                                // storing circle into shared preferences

                                JSONObject object = my_circles.getJSONObject(j);
                                System.out.println("creator_id"+object.getString("creator_id"));
                                credentialsEditor.putString(Constants.current_active_circle_owner_id, object.getString("creator_id"));
                                credentialsEditor.putString(Constants.current_active_circle_name, object.getString("circle_name"));
                                credentialsEditor.putString(Constants.current_active_circle, object.getString("circle_id"));
                                credentialsEditor.putString(Constants.current_active_circle_expiry, "Expires on:" + object.getString("circle_expiry"));
                                credentialsEditor.apply();

                            }
                        }

                        // The restart happens even when the array is empty, but a JSONException
                        // thrown above skips it, leaving the activity as it was.
                        c.finish();
                        c.startActivity(c.getIntent());


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle,"0"));
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(c);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the booking id from the DELETE_BOOKING branch, which has already shown the loader.
     */
    private void deleteBooking(String booking_id) {

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.deleteBooking,
                response -> {

                    System.out.println("deleteBooking "+response);

                    // Any response body is treated as success; the text is only printed, not
                    // parsed.
                    FBCustomToast toast = new FBCustomToast(c.getApplication());
                    toast.setMsg("Successfully Deleted");
                    toast.setIcon(ContextCompat.getDrawable(c.getApplication(),R.drawable.ic_cancel_white));
                    toast.setBackgroundDrawable(ContextCompat.getDrawable(c.getApplication(),R.drawable.home_roundedbutton_green));
                    toast.setTypeface(Typeface.createFromAsset(c.getApplication().getAssets(),"fonts/century-gothic.ttf"));
                    toast.show();

                    // The loader is set in the DELETE_BOOKING branch, so this block runs and
                    // restarts the host activity after the deletion.
                    if(loaderDialogGeneral != null) {
                        loaderDialogGeneral.dismiss();
                        c.finish();
                        c.startActivity(c.getIntent());
                    }


                }, error -> {
                    loaderDialogGeneral.dismiss();
                    Toast.makeText(c, "Could not delete booking, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                params.put("booking_id", booking_id);
                return params;
            }
        };

        RequestQueue requestQueue = Constants.getRequestQueue(c);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Uses the same endpoint as exitCircles but sends the chosen member's id in "my_id" instead of
     * the current user's id.
     */
    private void exitCirclesMember(String member_id) {

        StringRequest stringRequest1 = new StringRequest(com.android.volley.Request.Method.POST, Constants.exit_user_from_circle,
                response -> {

                    System.out.println("my_circles_exit "+response);

                    // On success the host activity is restarted so the member list is reloaded; on
                    // error it stays open and only a toast is shown.
                    loaderDialogGeneral.dismiss();
                    c.finish();
                    c.startActivity(c.getIntent());


                }, error -> {
                    loaderDialogGeneral.dismiss();
                    Toast.makeText(c, "Could not remove member, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                params.put("my_id", member_id);
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle,"0"));
                return params;
            }
        };

        RequestQueue requestQueue1 = Constants.getRequestQueue(c);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest1.setRetryPolicy(policy);
        requestQueue1.add(stringRequest1);
    }

    /**
     * Tells the server to end the stored walk; local walk state is reset only in the success
     * callback, so a failed request leaves it intact for another try.
     */
    private void uploadEndWalk() {

        StringRequest stringRequest1 = new StringRequest(com.android.volley.Request.Method.POST, Constants.upload_end_walk,
                response -> {

                    System.out.println("end_walk "+response);

                    // The walker status keys are reset to "Just now" rather than emptied, while
                    // the other walk keys are cleared.
                    credentialsEditor.putString("walker_one_time_ago", "");
                    credentialsEditor.putString("walker_one_status", "Just now");
                    credentialsEditor.putString("walker_two_time_ago", "");
                    credentialsEditor.putString("walker_two_status", "Just now");
                    credentialsEditor.putString("walk_with_me_id", "");
                    credentialsEditor.putString("sentRequestWalkLayout", "false");
                    credentialsEditor.putString("walk_with_me_expiration", "");
                    credentialsEditor.putString("lastWalkLayout", "false");
                    credentialsEditor.putString("alreadySentWalkRequest", "false");
                    credentialsEditor.putString("walker_one_phone", "");
                    credentialsEditor.putString("walker_two_phone", "");
                    credentialsEditor.putString("walker_one_name", "");
                    credentialsEditor.putString("walker_two_name", "");
                    credentialsEditor.putString("walk_with_me_last_seen_one", "");
                    credentialsEditor.putString("walk_with_me_last_seen_two", "");
                    credentialsEditor.putString("walk_with_me_id_recipient", "");
                    credentialsEditor.apply();

                    // These lookups go through the host activity, so its layout must contain all
                    // three ids, or findViewById returns null and setVisibility throws.
                    c.findViewById(R.id.firstWalkWithMeLayout).setVisibility(View.VISIBLE);
                    c.findViewById(R.id.sentRequestWalkLayout).setVisibility(View.INVISIBLE);
                    c.findViewById(R.id.lastWalkWithMeLayout).setVisibility(View.INVISIBLE);

                    // Collapses open system dialogs such as the notification shade before the walk
                    // notification is cancelled.
                    Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    c.sendBroadcast(closeIntent);
                    NotificationManager notificationManager = (NotificationManager) c.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(this.notificationId);
                    }
                    // Sends the "STOP" action to the walk service through startService.
                    Intent service = new Intent(c,WalkWithMeService.class);
                    service.setAction("STOP");
                    c.startService(service);

                    // The loader was created by the END_WALK branch before this request, so it is
                    // non-null here.
                    loaderDialogGeneral.dismiss();
                    c.finish();
                    c.startActivity(c.getIntent());

                }, error -> {
                    loaderDialogGeneral.dismiss();
                    Toast.makeText(c, "Could not end walk, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                // The walk id is read when the body is built, which is before the success callback
                // clears it, so the request still carries the current walk's id.
                params.put("walk_with_me_id", Constants.credentialsSharedPreferences.getString("walk_with_me_id",""));
                return params;
            }
        };

        RequestQueue requestQueue1 = Constants.getRequestQueue(c);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest1.setRetryPolicy(policy);
        requestQueue1.add(stringRequest1);
    }
    /**
     * Removes the current user from the stored active circle; both EXIT_CIRCLE and
     * EXIT_CIRCLE_ADMIN use this method.
     */
    private void exitCircles() {

        StringRequest stringRequest1 = new StringRequest(com.android.volley.Request.Method.POST, Constants.exit_user_from_circle,
                response -> {

                    System.out.println("my_circles_exit "+response);
                    // getLatestCircle only queues another request, so its response arrives after
                    // the finish and restart below, which is why it checks isFinishing before
                    // showing a dialog.
                    getLatestCircle();
                    loaderDialogGeneral.dismiss();
                    c.finish();
                    c.startActivity(c.getIntent());


                }, error -> {
                    loaderDialogGeneral.dismiss();
                    Toast.makeText(c, "Could not exit circle, please try again.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // volley post parameters
                Map<String, String> params = new HashMap<>();
                // Sends the current user's own id, unlike exitCirclesMember, which sends the
                // chosen member's id under the same key.
                params.put("my_id", Constants.credentialsSharedPreferences.getString("user_id",""));
                params.put("circle_id", Constants.credentialsSharedPreferences.getString(Constants.current_active_circle,"0"));
                return params;
            }
        };

        RequestQueue requestQueue1 = Constants.getRequestQueue(c);
        RetryPolicy policy = new DefaultRetryPolicy(Constants.TIMEOUT_MS, Constants.MAX_RETRIES, Constants.BACKOFF_MULT);
        stringRequest1.setRetryPolicy(policy);
        requestQueue1.add(stringRequest1);
    }
}
