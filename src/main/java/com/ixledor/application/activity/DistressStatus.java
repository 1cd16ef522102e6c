package com.ixledor.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.db.AppDatabase;
import com.ixledor.application.db.entity.EmergencyContact;
import com.ixledor.application.dialogs.CustomDialogClassEndDistress;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Status of the active distress: its type, the response provider's status and that of each of the
 * first five emergency contacts ("Not Available", "Sent", "Delivered", "Failed" or "Seen", as
 * DistressTimer and the "Alert Seen" push leave them), each with the time of its last change.
 * Opening it marks the distress active, which keeps DistressTimer's five-minute updates going;
 * "End distress" opens the dialog that ends it. DistressTimer starts it again on every update,
 * so it is singleTop and refreshes on each start.
 */
public class DistressStatus extends AppCompatActivity {

    ImageView menu, notificationNews, profile_pic;
    ShadowLayout shadowbutton;
    TextView distress_type;
    LinearLayout status_list;
    Button end_distress;
    CustomDialogClassEndDistress cdd;
    private SharedPreferences.Editor credentialsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.credentialsSharedPreferences = getSharedPreferences(Constants.CREDENTIALSPREFERENCES, MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_distress_status);
        credentialsEditor = Constants.credentialsSharedPreferences.edit();
        // Stored as the string "true", as DistressTimer and Home read it.
        credentialsEditor.putString("is_active_distress", "true");
        credentialsEditor.apply();

        menu = findViewById(R.id.menu);
        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        distress_type = findViewById(R.id.distress_type);
        status_list = findViewById(R.id.status_list);
        end_distress = findViewById(R.id.end_distress);

        PushDownAnim.setPushDownAnimTo(end_distress).setOnClickListener(v -> {
            cdd = new CustomDialogClassEndDistress(DistressStatus.this);
            Objects.requireNonNull(cdd.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationDim;
            cdd.show();
        });

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(v -> onBackPressed());

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(v -> {
            Intent intent = new Intent(DistressStatus.this, MyProfileActivity.class);
            // The profile screen returns here on Back.
            intent.putExtra("FROM", "DistressStatus");
            startActivity(intent);
            Animatoo.animateFade(DistressStatus.this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(v -> {
            Intent intent = new Intent(DistressStatus.this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "DistressStatus");
            startActivity(intent);
            Animatoo.animateSlideLeft(DistressStatus.this);
        });

        // After a restart DistressTimer's lists are empty: they are loaded from the stored contacts
        // as DistressTimer loads them, for the rows here and for the "I am okay" texts.
        if (DistressTimer.allPhoneNumbers.isEmpty()) {
            AsyncTask.execute(() -> {
                List<EmergencyContact> contacts = AppDatabase.getInstance(this).emergencyContactDao().getAll();
                runOnUiThread(() -> {
                    for (EmergencyContact contact : contacts) {
                        DistressTimer.allPhoneNumbers.add(contact.phone_number);
                        DistressTimer.allPhoneNames.add(contact.name);
                        DistressTimer.allUsalamaIds.add(contact.usalama_id);
                    }
                    showStatus();
                });
            });
        }

        // The stored picture if there is one, otherwise the server copy named after the user id.
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Constants.credentialsSharedPreferences.getString("user_pic", ""))
                    .placeholder(R.drawable.placeholder_icon).fit().centerCrop()
                    .into(profile_pic);
        } else {
            Picasso.get().load("https://profiles.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG")
                    .placeholder(R.drawable.placeholder_icon).fit().centerCrop()
                    .into(profile_pic);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStatus();
    }

    /**
     * Rebuilds the list from DistressTimer's statics, which the SMS receivers and the "Alert
     * Seen" push change while this screen is open.
     */
    private void showStatus() {
        distress_type.setText(Constants.credentialsSharedPreferences.getString("type_active_distress", ""));
        status_list.removeAllViews();
        addRow("Response provider", DistressTimer.statusProv, DistressTimer.timeProvider);
        String[] statuses = {DistressTimer.statusEmerg1, DistressTimer.statusEmerg2, DistressTimer.statusEmerg3,
                DistressTimer.statusEmerg4, DistressTimer.statusEmerg5};
        long[] times = {DistressTimer.contactTime1, DistressTimer.contactTime2, DistressTimer.contactTime3,
                DistressTimer.contactTime4, DistressTimer.contactTime5};
        // Only the first five contacts have a status slot.
        for (int i = 0; i < Math.min(5, DistressTimer.allPhoneNumbers.size()); i++) {
            String name = i < DistressTimer.allPhoneNames.size() ? DistressTimer.allPhoneNames.get(i) : "";
            addRow(name + " " + DistressTimer.allPhoneNumbers.get(i), statuses[i], times[i]);
        }
    }

    private void addRow(String who, String status, long time) {
        TextView row = new TextView(this);
        row.setPadding(0, 12, 0, 12);
        row.setText(String.format("%s\n%s at %s", who, status, DateFormat.getTimeFormat(this).format(new Date(time))));
        status_list.addView(row);
    }

    /**
     * Returns to the Home below rather than a new one: a new Home would see the active distress
     * and open this screen again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(DistressStatus.this, Home.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        Animatoo.animateSlideRight(DistressStatus.this);
    }
}
