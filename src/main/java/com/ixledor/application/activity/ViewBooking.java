/*
 * Shows one booking passed in through intent extras: onCreate reads the seat, church, service,
 * day, date and name values once and writes them into the matching text views, with the name
 * upper-cased. The theme and, on API 21 and later, the system bar colours follow the
 * "is_dark_mode" flag in the shared credentials preferences. The activity registers itself with
 * the connectivity checker in onCreate, removes itself in onDestroy, and copies each connectivity
 * change into Constants.is_internet. The cancel icon opens BookActivity, and Back returns to Home.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import customfonts.MyTextViewBold;
import customfonts.MyTextViewMyriadBold;
import customfonts.VerticalTextView;

import java.util.Locale;

public class ViewBooking extends AppCompatActivity implements InternetConnectivityListener {
    ImageView ic_cancel;
    VerticalTextView dateTextView;
    VerticalTextView dayTextView;
    MyTextViewMyriadBold seatTextView;
    MyTextViewMyriadBold serviceTextView;
    MyTextViewBold churchTextView;
    MyTextViewBold userNameView;


    private String seat;
    private String church;
    private String service;
    private String day;
    private String date;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are loaded before setTheme, and setTheme runs before setContentView, so
        // the chosen theme applies to the inflated layout.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            setTheme(R.style.Theme_Transparent_Black);
        }else {
            setTheme(R.style.Theme_Transparent_White);
        }
        setContentView(R.layout.activity_view_booking);
        // init is called before getInstance so the checker has a context. The listener added here
        // is removed again in onDestroy.
        InternetAvailabilityChecker.init(this);
        InternetAvailabilityChecker.getInstance().addInternetConnectivityListener(this);
        seatTextView = findViewById(R.id.seatTextView);
        churchTextView = findViewById(R.id.churchTextView);
        serviceTextView = findViewById(R.id.serviceTextView);
        dateTextView = findViewById(R.id.dateTextView);
        dayTextView = findViewById(R.id.dayTextView);
        ic_cancel = findViewById(R.id.ic_cancel);
        userNameView = findViewById(R.id.userNameView);

        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)){
            // The bar colour setters exist only from API 21. In light mode only the status bar is
            // tinted, and the navigation bar keeps its theme colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        Bundle b = getIntent().getExtras();

        // Without extras the views keep the text from the layout. Each value is read by its key,
        // so the sender must use the same key names.
        if(b != null) {
            seat = b.getString("seat");
            church = b.getString("church");
            service = b.getString("service");
            day = b.getString("day");
            date = b.getString("date");
            name = b.getString("name");

            seatTextView.setText(seat);
            churchTextView.setText(church);
            serviceTextView.setText(service);
            dayTextView.setText(day);
            dateTextView.setText(date);
            // Locale.ROOT makes upper-casing independent of the device language, so a Turkish
            // locale still turns "i" into "I".
            userNameView.setText(name.toUpperCase(Locale.ROOT));
        }

        PushDownAnim.setPushDownAnimTo( ic_cancel)
                .setOnClickListener(view -> {
                    // BookActivity is started without finishing this activity, so this screen
                    // stays on the back stack beneath it.
                    Intent intent = new Intent(ViewBooking.this, BookActivity.class);
                    startActivity(intent);

                });

    }


    @Override
    protected void onDestroy() {
        // The listener is unregistered before super.onDestroy so the checker singleton no longer
        // refers to this destroyed activity.
        InternetAvailabilityChecker.getInstance().removeInternetConnectivityChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Constants.is_internet is static, so it holds the latest state for any code that reads
        // it.
        Constants.is_internet = isConnected;
    }


    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task before Home
        // starts, so Back from Home does not come back here.
        finishAffinity();
        finish();
        Intent intent = new Intent(ViewBooking.this, Home.class);
        startActivity(intent);
        Animatoo.animateSlideRight(ViewBooking.this);
    }

}
