/*
 * Shows the circles intro screen and lets the user start a new circle only after the SEND_SMS
 * permission is granted and the stored package tier allows it. onCreate first loads the
 * "CredentialsPrefs" preferences into the shared Constants.credentialsSharedPreferences field,
 * which every later check in this class reads. Tapping create requests the permission. When the
 * permission is held, either at the tap or later in onRequestPermissionsResult for request code 1,
 * the same tier check runs and opens the CreateCircle dialog or an upgrade snackbar. onResume
 * forwards to MyCirclesActivity whenever a stored active circle is not "0".
 */
package com.ixledor.application.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.gigamole.library.ShadowLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.dialogs.CreateCircle;
import com.ixledor.application.services.MyLocationService;

import java.util.Objects;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public class MyCirclesIntro extends AppCompatActivity {

	private SharedPreferences.Editor credentialsEditor;
	private FirebaseAnalytics mFirebaseAnalytics;
	ImageView menu,notificationNews,profile_pic;
	RelativeLayout parent;
	ShadowLayout shadowbutton, createCircle;
	private Drawable yourDrawable;
	/**
	 * Kept in a field so onRequestPermissionsResult can dismiss the permission prompt once access
	 * is granted. It stays null until a create tap finds the permission missing.
	 */
	Snackbar snackbarSMS = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before the theme choice and before any listener or onResume reads the
		// shared static field.
		Constants.credentialsSharedPreferences = getSharedPreferences("CredentialsPrefs", MODE_PRIVATE);
		credentialsEditor = Constants.credentialsSharedPreferences.edit();

		// The theme has to be applied before setContentView so the layout inflates with the chosen
		// style.
		if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
			setTheme(R.style.DarkTheme);

		} else {
			setTheme(R.style.LightTheme);

		}

		setContentView(R.layout.activity_my_circles_intro);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
			// setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
			// version guard. Older devices keep the theme's default bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#202C38"));
				window.setNavigationBarColor(Color.parseColor("#1e1e1e"));
			}

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#E4E4E4"));

			}
		}

		// "0" is both the stored value for no active circle and the default when the key is
		// absent. In either case the location service is stopped here.
		if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
			stopService(new Intent(MyCirclesIntro.this, MyLocationService.class));
		}

		menu = findViewById(R.id.menu);
		parent = findViewById(R.id.parent);
		shadowbutton = findViewById(R.id.shadowbutton);
		notificationNews = findViewById(R.id.notificationNews);
		profile_pic = findViewById(R.id.profile_pic);
		createCircle = findViewById(R.id.createCircle);


		PushDownAnim.setPushDownAnimTo(menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyCirclesIntro.this, Home.class);
				startActivity(intent);


			}
		});

		// The create flow has three outcomes: the CreateCircle dialog, an upgrade snackbar for
		// Lite users at their limit, or an indefinite snackbar asking for SMS permission.
		PushDownAnim.setPushDownAnimTo(createCircle).setOnClickListener((View view) -> {


			// The request is asynchronous, so on a first tap the check below still sees the
			// permission as missing and takes the else branch. The grant is then handled in
			// onRequestPermissionsResult.
			checkForSmsPermission();


			if (ContextCompat.checkSelfPermission(MyCirclesIntro.this, Manifest.permission.SEND_SMS)
					== PackageManager.PERMISSION_GRANTED) {

				// Lite users may only create a circle while below their circle limit
				if (Constants.credentialsSharedPreferences.
						getString("package_name", "Lite").equals("Lite")
						&& Integer.parseInt(Constants.credentialsSharedPreferences.
						getString("my_total_circle_number", "0"))
						< Integer.parseInt(Constants.credentialsSharedPreferences.
						getString("my_circle_number", "0"))) {
					// Both counts are parsed with Integer.parseInt, so a non-numeric stored string
					// throws NumberFormatException. Example: Lite with my_total_circle_number "2"
					// and my_circle_number "3" gives 2 < 3 and the dialog opens; "3" and "3" falls
					// to the else branch. With both keys absent, 0 < 0 is false.
					CreateCircle createCircle = new CreateCircle(MyCirclesIntro.this);
					// The animation style is set on the window attributes before show() so the
					// dialog opens with it.
					createCircle.getWindow().getAttributes().windowAnimations =
							R.style.DialogAnimation;
					createCircle.show();
				} else {

					// The else branch is reached either by a non-Lite tier or by a Lite user at
					// the limit, and this test separates the two. Its default is "Lite" while the
					// check below defaults to "". With package_name absent, neither the dialog nor
					// the snackbar appears.
					if (!Constants.credentialsSharedPreferences.
							getString("package_name", "Lite").equals("Lite")) {
						CreateCircle createCircle = new CreateCircle(MyCirclesIntro.this);
						createCircle.getWindow().getAttributes().windowAnimations =
								R.style.DialogAnimation;
						createCircle.show();
					}

					if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
						Snackbar snackbar = Snackbar
								.make(parent, "Upgrade to premium to add more circles", Snackbar.LENGTH_LONG);

						View sbView = snackbar.getView();
						sbView.setBackgroundColor(ContextCompat.getColor(MyCirclesIntro.this, R.color.colorAccent));
						TextView textView = sbView.findViewById(R.id.snackbar_text);
						textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

						if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
							snackbar.setAction("Upgrade", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(MyCirclesIntro.this, Subscriptions.class));
									Animatoo.animateSlideLeft(MyCirclesIntro.this);
								}
							});
						}
						snackbar.show();
					}


				}
			} else {

				// LENGTH_INDEFINITE keeps the prompt on screen until onRequestPermissionsResult
				// dismisses it after a grant.
				snackbarSMS =
						Snackbar.make(findViewById(R.id.parent),
								"SMS permission is needed to invite Circle Members",
								Snackbar.LENGTH_INDEFINITE)
								.setAction("ALLOW", new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										// This returns true after an ordinary denial, so the
										// system dialog can be shown again. It returns false after
										// the user chose not to be asked again, and then the app's
										// details page in system settings is opened instead.
										if (ActivityCompat.shouldShowRequestPermissionRationale(MyCirclesIntro.this,
												Manifest.permission.SEND_SMS)) {


											ActivityCompat.requestPermissions(MyCirclesIntro.this,
													new String[]{Manifest.permission.SEND_SMS},
													1);

										} else {

											// Open the app info page in settings
											Uri uri = Uri.fromParts("package",
													MyCirclesIntro.this.getPackageName(), null);
											Intent intent = new Intent();
											intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
											startActivity(intent);


										}
									}
								});

				snackbarSMS.getView().setBackgroundColor(ContextCompat.getColor(MyCirclesIntro.this, R.color.black));

				TextView textView = snackbarSMS.getView().findViewById(R.id.snackbar_text);
				textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

				snackbarSMS.show();


			}


		});

		// The "FROM" extra tells MyProfileActivity which screen launched it.
		PushDownAnim.setPushDownAnimTo(shadowbutton).setOnClickListener((view) -> {
			System.out.println("Yaay Finished");
			Intent intent = new Intent(MyCirclesIntro.this, MyProfileActivity.class);
			intent.putExtra("FROM", "MyCirclesIntro");
			startActivity(intent);
			Animatoo.animateFade(MyCirclesIntro.this);

		});


		PushDownAnim.setPushDownAnimTo(notificationNews).setOnClickListener((view) -> {
			Intent intent = new Intent(MyCirclesIntro.this, TabbedNewsLogsHome.class);
			intent.putExtra("FROM", "MyCirclesIntro");
			startActivity(intent);
			Animatoo.animateSlideLeft(MyCirclesIntro.this);

		});


		// A stored user_pic URL is loaded directly. Otherwise the URL is built from user_id, e.g.
		// user_id "42" gives .../userProfileImages/42.JPG. fit() delays loading until profile_pic
		// has been measured.
		if (!Objects.requireNonNull(Constants.credentialsSharedPreferences.getString("user_pic",
				"")).equals("")) {
			Picasso.get().load(Objects.requireNonNull(Constants.
					credentialsSharedPreferences.getString("user_pic",
							""))).fit().centerCrop().
					placeholder(yourDrawable).into(profile_pic);
		} else {
			Picasso.get().load("https://circles.example/android/client/userProfileImages/" +
					Constants.credentialsSharedPreferences.getString("user_id",
							"") + ".JPG").
					placeholder(yourDrawable).fit().centerCrop().into(profile_pic);
		}

	}

	/**
	 * The first block dismisses the SMS prompt whenever the permission is now held, whatever the
	 * request code. Code 1 covers both the request from checkForSmsPermission and the one from the
	 * snackbar action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (ContextCompat.checkSelfPermission(MyCirclesIntro.this,
				Manifest.permission.SEND_SMS)
				== PackageManager.PERMISSION_GRANTED) {
			if (snackbarSMS != null) {
				snackbarSMS.dismiss();
			}

		}
		if (requestCode == 1) {


			// grantResults can be empty when the permission dialog is cancelled, so its length is
			// checked before index 0 is read.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Circle creation resumes only when the prompt exists, meaning the user reached
				// this point through a create tap. It then repeats the same tier and count check
				// as the create listener.
				if (snackbarSMS != null) {
					snackbarSMS.dismiss();

					if (Constants.credentialsSharedPreferences.
							getString("package_name", "Lite").equals("Lite")
							&& Integer.parseInt(Constants.credentialsSharedPreferences.
							getString("my_total_circle_number", "0"))
							< Integer.parseInt(Constants.credentialsSharedPreferences.
							getString("my_circle_number", "0"))) {
						CreateCircle createCircle = new CreateCircle(MyCirclesIntro.this);
						createCircle.getWindow().getAttributes().windowAnimations =
								R.style.DialogAnimation;
						createCircle.show();
					} else {
						if (!Constants.credentialsSharedPreferences.
								getString("package_name", "Lite").equals("Lite")) {
							CreateCircle createCircle = new CreateCircle(MyCirclesIntro.this);
							createCircle.getWindow().getAttributes().windowAnimations =
									R.style.DialogAnimation;
							createCircle.show();
						}

						if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
							Snackbar snackbar = Snackbar
									.make(parent, "Upgrade to premium to add more circles", Snackbar.LENGTH_LONG);

							View sbView = snackbar.getView();
							sbView.setBackgroundColor(ContextCompat.getColor(MyCirclesIntro.this, R.color.colorAccent));
							TextView textView = sbView.findViewById(R.id.snackbar_text);
							textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

							if (Constants.credentialsSharedPreferences.getString("package_name", "").equals("Lite")) {
								snackbar.setAction("Upgrade", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(new Intent(MyCirclesIntro.this, Subscriptions.class));
										Animatoo.animateSlideLeft(MyCirclesIntro.this);
									}
								});
							}
							snackbar.show();
						}
					}
				}

			} else {
				// On denial the prompt is rebuilt only if the parent view is present in the
				// current layout.
				if (findViewById(R.id.parent) != null) {

					snackbarSMS =
							Snackbar.make(findViewById(R.id.parent),
									"SMS permission is needed to invite Circle Members",
									Snackbar.LENGTH_INDEFINITE);

					snackbarSMS.getView().setBackgroundColor(ContextCompat.getColor(MyCirclesIntro.this, R.color.black));

					TextView textView = snackbarSMS.getView().findViewById(R.id.snackbar_text);
					textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/century-gothic.ttf"));

					// The ALLOW action behaves like the one in onCreate: it asks again when a
					// rationale may be shown and otherwise opens the app's settings page.
					snackbarSMS
							.setAction("ALLOW", new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									if (ActivityCompat.shouldShowRequestPermissionRationale(MyCirclesIntro.this,
											Manifest.permission.SEND_SMS)) {


										ActivityCompat.requestPermissions(MyCirclesIntro.this,
												new String[]{Manifest.permission.SEND_SMS},
												1);

									} else {

										// Open the app info page in settings
										Uri uri = Uri.fromParts("package",
												MyCirclesIntro.this.getPackageName(), null);
										Intent intent = new Intent();
										intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS).
												setData(uri);
										startActivity(intent);


									}
								}
							});
					snackbarSMS.show();

				}
			}
		}
	}

	/**
	 * The permission is requested only when not already granted, using the same request code 1
	 * that onRequestPermissionsResult matches.
	 */
	private void checkForSmsPermission() {

		if (ActivityCompat.checkSelfPermission(MyCirclesIntro.this, Manifest.permission.SEND_SMS) !=
				PackageManager.PERMISSION_GRANTED) {
			Log.d("TAG", "Permission not yet granted");
			ActivityCompat.requestPermissions(MyCirclesIntro.this,
					new String[]{Manifest.permission.SEND_SMS}, 1);
		}

	}


	/**
	 * onResume also runs right after onCreate, so opening this screen with an active circle starts
	 * MyCirclesActivity at once. This activity is not finished and stays below it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!Constants.credentialsSharedPreferences.getString(Constants.current_active_circle, "0").equals("0")) {
			startActivity(new Intent(MyCirclesIntro.this, MyCirclesActivity.class));
		}
	}


	/**
	 * Back closes this task's activities and opens Home with a slide-right transition.
	 */
	@Override
	public void onBackPressed() {
		finishAffinity();
		finish();
		startActivity(new Intent(MyCirclesIntro.this, Home.class));
		Animatoo.animateSlideRight(MyCirclesIntro.this);


	}

}
