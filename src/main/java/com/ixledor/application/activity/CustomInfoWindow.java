/*
 * Fills the Google Map info window for a marker from its title and a '#'-separated snippet,
 * showing speed, accuracy and bearing text, a directions area and a user picture. One inflated
 * view serves both adapter calls and every marker, so each draw sets all its fields again. The
 * first character of the fifth snippet field picks a bundled letter or digit drawable. That
 * drawable is the placeholder while Picasso fetches the picture by user id. When the picture
 * arrives, a window that is still shown is asked to draw once more.
 */
package com.ixledor.application.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixledor.application.Constants;
import com.ixledor.application.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once and reused for every marker and call; nothing left from an earlier marker is
     * cleared except by being overwritten.
     */
    private final View mWindow;
    // The marker whose window was last drawn again for its picture.
    private Marker redrawnMarker;
    Activity mContext;

    /**
     * The context is cast to Activity for its layout inflater, so any other Context throws
     * ClassCastException here.
     */
    CustomInfoWindow(Context context) {
        mContext = (Activity) context;
        mWindow = mContext.getLayoutInflater().inflate(R.layout.custom_info_window, (ViewGroup) null);
    }

    private void rendowWindowText(Marker marker, View view) {
        Constants.credentialsSharedPreferences = mContext.getSharedPreferences("CredentialsPrefs", Context.MODE_PRIVATE);

        ImageView pic = (ImageView) view.findViewById(R.id.image);

        TextView value_speed = (TextView) view.findViewById(R.id.value_speed);
        TextView value_bearing = (TextView) view.findViewById(R.id.value_bearing);
        TextView value_accuracy = (TextView) view.findViewById(R.id.value_accuracy);

        RelativeLayout directions = (RelativeLayout) view.findViewById(R.id.directions);

        String title = marker.getTitle();
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(title);

        String snippet = marker.getSnippet();
        TextView tvSnippet = (TextView) view.findViewById(R.id.snippet);
        tvSnippet.setText(snippet);

        // Every marker needs a title and a snippet, because a null title throws here. The marker
        // titled "Me" has its directions area hidden.
        if (marker.getTitle().equals("Me")){
            directions.setVisibility(View.GONE);
        }else{
            directions.setVisibility(View.VISIBLE);
        }


        // Snippet layout: userId#speed#accuracy#bearing#name
        String whole = marker.getSnippet();
        // The lines below read indexes 0 to 4, so the snippet needs at least five fields and a
        // non-empty fifth one. For "17#3.2#8#90#delta" the window shows "3.2m/s", "8m", "90" and
        // the letter "d".
        int partCount = whole.split("#").length;
        if (partCount > 0) {
            String speed = whole.split("#")[1];
            value_speed.setText(String.format("%sm/s", speed));

            String accuracy = whole.split("#")[2];
            value_accuracy.setText(String.format("%sm", accuracy));

            String bearing = whole.split("#")[3];
            value_bearing.setText(bearing);

            String firstLetter = String.valueOf(whole.split("#")[4].charAt(0)).toLowerCase();

            // Resource names cannot start with a digit or be '.', so those characters map to
            // word-named drawables; letters fall through unchanged.
            if (firstLetter.equals(".")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/dot";
            }
            if (firstLetter.equals("0")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/zero";
            }
            if (firstLetter.equals("1")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/one";
            }
            if (firstLetter.equals("2")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/two";
            }
            if (firstLetter.equals("3")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/three";
            }
            if (firstLetter.equals("4")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/four";
            }
            if (firstLetter.equals("5")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/five";
            }
            if (firstLetter.equals("6")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/six";
            }
            if (firstLetter.equals("7")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/seven";
            }
            if (firstLetter.equals("8")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/eight";
            }
            if (firstLetter.equals("9")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/nine";
            }
            if (!firstLetter.startsWith("android.resource://")) {
                firstLetter = "android.resource://com.ixledor.application/drawable/" + firstLetter;
            }
            System.out.println("firstLetter " + firstLetter);

            Uri firstLetter2 = Uri.parse(firstLetter);

            Drawable drawable;
            try {
                // A character with no matching drawable makes openInputStream throw
                // FileNotFoundException, and the default man drawable is used instead.
                InputStream in = mContext.getContentResolver().openInputStream(firstLetter2);
                try {
                    drawable = Drawable.createFromStream(in, firstLetter2.toString());
                } finally {
                    // Closed in finally so the stream is released even if decoding throws.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                drawable = mContext.getResources().getDrawable(R.drawable.man_default);
            }


            // The first snippet field is the user id, so "17" loads ".../17.JPG" with the letter
            // drawable as placeholder. The map draws the window once, as a picture, from a view
            // that is never on screen: the picture is sized from the layout, since fit() waits for
            // the view to be drawn, and the window is drawn again when the picture has come. The
            // second load comes from memory at once and draws nothing more.
            Picasso.get().load("https://app-server.example/android/client/userProfileImages/" + whole.split("#")[0] + ".JPG").placeholder(drawable)
                    .resize(pic.getLayoutParams().width, pic.getLayoutParams().height).centerCrop().into(pic, new Callback() {
                @Override
                public void onSuccess() {
                    // The window is drawn again only if it is still open and this marker is not
                    // the one last redrawn. showInfoWindow calls the adapter again, and the reload
                    // inside that call succeeds at once. This guard is what stops that second
                    // success from redrawing yet again.
                    if (marker.isInfoWindowShown() && marker != redrawnMarker) {
                        redrawnMarker = marker;
                        marker.showInfoWindow();
                    }
                }

                // On failure the window keeps the placeholder it was drawn with.
                @Override
                public void onError(Exception e) {
                }
            });

        }

    }

    /**
     * Returning a view here makes the map use it as the whole window, replacing the default frame.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        rendowWindowText(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        rendowWindowText(marker, mWindow);
        return mWindow;
    }
}
