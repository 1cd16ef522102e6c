/*
 * Activity screen that reads the saved credentials preferences to choose a dark or light theme and
 * system bar colors, then wires the menu, profile, news and proceed buttons to other screens. It
 * loads the profile picture and builds a card pager with a shadow transformer and a dots
 * indicator. onCreate must publish the preferences into Constants before anything reads them.
 * Pressing proceed records this screen as the app selection and clears the task, while back clears
 * the task and returns to login.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.adapter.PackageFragmentPagerAdapter;

import java.util.Objects;

public class ChurchSelection extends AppCompatActivity {

    private Drawable yourDrawable;
    /**
     * Created in onCreate and used only by the proceed handler to persist the app selection.
     */
    private SharedPreferences.Editor credentialsEditor;
    ImageView profile_pic;
    TextView proceed;
    ImageView menu;
    ShadowLayout shadowbutton;
    ImageView notificationNews;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageView cancel_action;
    private ViewPager mViewPager;
    CardView cardView;
    RelativeLayout readMore;

    private PackageFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformerPackage mFragmentCardShadowTransformer;

    /**
     * Scales dp by the display density; for example, 2 dp at density 3.0 gives 6.0 pixels, the
     * value passed to the pager adapter below.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Offset from the current page, e.g. current page 1 with i = 2 gives 3; the result is not
     * clamped to the adapter's page count.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stored in a shared static so other classes read the same preferences file; the theme
        // checks below depend on it being set first.
        Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);

        credentialsEditor = Constants.credentialsSharedPreferences.edit();

        //APP THEMES
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        // The theme chosen above must be applied before this inflation, or the views would not
        // pick up its attributes.
        setContentView(R.layout.activity_select_church);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        menu = findViewById(R.id.menu);

        shadowbutton = findViewById(R.id.shadowbutton);
        notificationNews = findViewById(R.id.notificationNews);
        profile_pic = findViewById(R.id.profile_pic);
        proceed = findViewById(R.id.proceed);

        //On Dark mode Change Status Bar
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            // Status and navigation bar color calls need Lollipop or later; on older versions the
            // bars keep their defaults. Only dark mode recolors the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#1e1e1e"));
                window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
            }
        } else {
            //On White Or Default Day mode Change Status Bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#E4E4E4"));
            }
        }

        PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so back from Home returns to this screen.
                Intent intent = new Intent(ChurchSelection.this, Home.class);
                ChurchSelection.this.startActivity(intent);
            }
        });

        PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener(view -> {
            System.out.println("Yaay Finished");
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra("FROM", "ChurchSelection");
            startActivity(intent);
            Animatoo.animateFade(this);
        });

        PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener(view -> {
            Intent intent = new Intent(this, TabbedNewsLogsHome.class);
            intent.putExtra("FROM", "ChurchSelection");
            startActivity(intent);
            Animatoo.animateSlideLeft(this);
        });

        PushDownAnim.setPushDownAnimTo(proceed).setOnClickListener(view -> {
            // The next screen is launched before finishing, then the selection is written with
            // apply, which saves asynchronously. finishAffinity also removes the activities below
            // in the task, so back from BookActivity does not reach them.
            startActivity(new Intent(this, BookActivity.class));
            credentialsEditor.putString(Constants.appSelection, "ChurchSelection");
            credentialsEditor.apply();
            finish();
            finishAffinity();
        });

        //GET USER PROFILE PIC
        if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", "")).equals("")) {
            Picasso.get().load(Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic", ""))).fit().centerCrop()
                    .placeholder(yourDrawable).into(profile_pic);
        } else {
            Picasso.get().load("https://app-host.example/android/client/userProfileImages/" + Constants.credentialsSharedPreferences.getString("user_id", "") + ".JPG").placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        cancel_action = findViewById(R.id.cancel_action);

        // The field is declared after onCreate but is assigned here before use.
        dotsIndicator = (DotsIndicator) this.findViewById(R.id.dots_indicator);
        cardView = findViewById(R.id.cardView);
        readMore = findViewById(R.id.readMore);
        mFragmentCardAdapter = new PackageFragmentPagerAdapter(getSupportFragmentManager(), dpToPixels(2, this));
        mFragmentCardShadowTransformer = new ShadowTransformerPackage(mViewPager, mFragmentCardAdapter);

        mViewPager.setAdapter(mFragmentCardAdapter);
        // Passing false keeps pages drawn in normal order while the transformer adjusts their
        // shadow.
        mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        // Keeps up to three pages on each side alive, so swiping between cards does not recreate
        // their fragments.
        mViewPager.setOffscreenPageLimit(3);

        // Attached after setAdapter so the indicator can read the pager's pages.
        dotsIndicator.setViewPager(mViewPager);

        // Scaling is turned on only after the transformer is already installed on the pager.
        mFragmentCardShadowTransformer.enableScaling(true);
    }

    private DotsIndicator dotsIndicator;

    @Override
    public void onBackPressed() {
        // Clears this activity and those below it in the task before opening LogIn with a
        // slide-right transition.
        finishAffinity();
        finish();
        startActivity(new Intent(this, LogIn.class));
        Animatoo.animateSlideRight(this);
    }
}
