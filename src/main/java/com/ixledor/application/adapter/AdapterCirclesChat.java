/*
 * Shows a circle's chat in a RecyclerView, mixing date header rows with message rows. The shared
 * list holds both kinds, and getItemViewType reads each item's type to choose the layout in
 * onCreateViewHolder and the branch in onBindViewHolder. A message row uses the bubble on the
 * right for the current user and the other bubble for everyone else. Its time shows as a clock
 * time, or as relative text when the message is only a few minutes old. A fixed emergency message
 * string and the stored dark-mode flag change the colours and the visible actions. Before applying
 * any of those overrides, each bind restores the background and text colours that the holder saved
 * at creation, so a recycled row keeps no styling from an earlier message.
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.snov.timeagolibrary.PrettyTimeAgo;
import com.squareup.picasso.Picasso;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.activity.CirclesChat;
import com.ixledor.application.beans.DateItemCircleChats;
import com.ixledor.application.beans.GeneralItemCircleChats;
import com.ixledor.application.beans.ListItem;
import com.ixledor.application.iobserver.CirclesChatIObserver;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterCirclesChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only through setListener and read inside the click lambda, so it must be assigned before
     * a message can be tapped.
     */
    public CirclesChatIObserver mObserver;
    /**
     * The constructor swaps in the caller's list reference, so changes made by the caller show up
     * only after the adapter is notified.
     */
    List<ListItem> consolidatedList = new ArrayList<>();
    private Context mContext;

    public AdapterCirclesChat(Context context, List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        mContext = context;
    }

    /**
     * Any viewType other than the date or general type leaves holder null, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case ListItem.TYPE_DATE:

                View v0 = inflater.inflate(R.layout.circle_chat_item_date, parent, false);
                holder = new AdapterCirclesChat.DateViewHolder(v0);
                break;

            case ListItem.TYPE_GENERAL:

                View v1 = inflater.inflate(R.layout.circle_chat_item, parent, false);
                holder = new AdapterCirclesChat.GeneralViewHolder(v1);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            // The braces scope this case's locals, so names such as sdf can be declared again in
            // the message branch below.
            case ListItem.TYPE_DATE: {

                DateItemCircleChats dateItem = (DateItemCircleChats) consolidatedList.get(position);
                AdapterCirclesChat.DateViewHolder dateViewHolder = (AdapterCirclesChat.DateViewHolder) holder;

                long currentDate = System.currentTimeMillis();
                // The header date is seconds since the epoch held as a string. A non-numeric value
                // throws NumberFormatException.
                long myCurrentDate = Long.parseLong(dateItem.getDate());

                Date customPrettyDateYesterday = new Date(currentDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDateFormat = sdf.format(customPrettyDateYesterday);

                // The calendar date comes from the device's zone but the offset is fixed at -0000,
                // so the boundary is midnight UTC of the local date, not local midnight.
                String timeStamp8601 = currentDateFormat+"T00:00:00.000-0000";

                long today = CirclesChat.tsToSec8601(timeStamp8601).intValue();
                // 86,400 seconds back gives the start of the previous day. For example, with today
                // = 1,700,006,400 an item at 1,699,950,000 is Yesterday and one at 1,700,010,000
                // is Today.
                long yesterday = today - (24 * 60 * 60);

                String dateString = "Yesterday";
                if (myCurrentDate >= today)
                {
                    System.out.println("Today");
                    dateString = "Today";
                }
                else if (myCurrentDate >= yesterday)
                {
                    System.out.println("Yesterday");
                    dateString = "Yesterday";
                }
                else
                {
                    // Anything older than yesterday is shown as day and short month, after
                    // converting seconds to milliseconds.
                    Date customPrettyDate = new Date(myCurrentDate * 1000L);
                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMM");
                    dateString = sdf3 .format(customPrettyDate);
                    System.out.println(dateString);
                }

                dateViewHolder.dateText.setText(dateString);

                break;
            }

            case ListItem.TYPE_GENERAL:

                final GeneralItemCircleChats generalItem = (GeneralItemCircleChats) consolidatedList.get(position);
                final AdapterCirclesChat.GeneralViewHolder generalViewHolder =
                        (AdapterCirclesChat.GeneralViewHolder) holder;

                // Reports the bind-time position and the message fields to the observer.
                generalViewHolder.cardViewContent.setOnClickListener(view -> {
                    mObserver.onCardClicked(position,generalItem.getPojoOfJsonArray().getCircle_id(),
                            generalItem.getPojoOfJsonArray().getUser_id(), generalItem.getPojoOfJsonArray().getMesssage(),
                            generalItem.getPojoOfJsonArray().getTime(),generalItem.getPojoOfJsonArray().getStatus(),
                            generalItem.getPojoOfJsonArray().getSender_name());
                });

                // A message counts as the user's own when its user id equals the current user id
                // stored on the same item. Own messages use the fromUser bubble, and all others
                // use the fromOthers bubble.
                if (generalItem.getPojoOfJsonArray().getCurrent_user_id().equals(generalItem.getPojoOfJsonArray().getUser_id()))
                {

                    generalViewHolder.fromUser.setVisibility(View.VISIBLE);

                    // String.valueOf followed by Long.parseLong turns the time into a long
                    // whatever its declared type. The value is in seconds, so it is multiplied by
                    // 1000 for Date.
                    Date customPrettyDateYesterday = new Date(Long.parseLong(String.valueOf(generalItem.getPojoOfJsonArray().getTime())) * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    String date = sdf .format(customPrettyDateYesterday);

                    // PrettyTimeAgo gets the same instant in milliseconds and returns a
                    // human-readable relative phrase.
                    String timeAgo = PrettyTimeAgo.getTimeAgo(Long.parseLong(String.valueOf(generalItem.getPojoOfJsonArray().getTime())) * 1000L);
                    System.out.println("Date Ago format === "+ date + " ==== timeAgo "+timeAgo);
                    generalViewHolder.date2.setText(date);

                    // Plain substring checks on the relative phrase decide whether a message is
                    // recent enough to show the relative text instead of the h:mm a clock time.
                    Boolean timeAgoState  = false;
                    if (timeAgo.contains("now") || timeAgo.contains("2 minutes")
                            || timeAgo.contains("3 minutes") || timeAgo.contains("4 minutes")
                            || timeAgo.contains("5 minutes")) {
                        timeAgoState  = true;
                    }

                    if (timeAgoState )
                    {
                        generalViewHolder.date2.setText(timeAgo);
                    }

                    // Restores the bubble background and text colours saved when the holder was
                    // built. A recycled holder may still carry the emergency or dark-mode styling
                    // of a previous row.
                    generalViewHolder.card_user.setBackground(generalViewHolder.cardUserBackground);
                    generalViewHolder.messageFromMe.setTextColor(generalViewHolder.messageFromMeColors);
                    generalViewHolder.date2.setTextColor(generalViewHolder.date2Colors);

                    // Dark mode is read from shared preferences on every bind and defaults to
                    // false. When it is on, both texts turn white.
                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        generalViewHolder.messageFromMe.setTextColor(ContextCompat.getColor(mContext, R.color.pure_white));
                        generalViewHolder.date2.setTextColor(ContextCompat.getColor(mContext, R.color.pure_white));
                    }

                    generalViewHolder.messageFromMe.setText(generalItem.getPojoOfJsonArray().getMesssage());

                    // Only this exact message text is styled as an emergency: the bubble turns
                    // pink, and outside dark mode the text turns black so it stays readable on
                    // pink.
                    if (generalItem.getPojoOfJsonArray().getMesssage().equals("I need assistance, please check on me."))
                    {
                        generalViewHolder.card_user.setBackgroundResource(R.drawable.round_pink_emergency);
                        if (!Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            generalViewHolder.messageFromMe.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            generalViewHolder.date2.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        }
                        generalViewHolder.date2.setText(date);
                        if (timeAgoState )
                        {
                            generalViewHolder.date2.setText(timeAgo);
                        }
                    }

                    // The other bubble is hidden so that a recycled holder that last showed
                    // someone else's message does not show both bubbles.
                    generalViewHolder.fromOthers.setVisibility(View.GONE);


                }
                else
                {
                    // Visibility is set for both bubbles on every bind, because the holder may
                    // have been used last for the user's own message.
                    generalViewHolder.fromUser.setVisibility(View.GONE);
                    generalViewHolder.fromOthers.setVisibility(View.VISIBLE);
                    generalViewHolder.userName.setText(generalItem.getPojoOfJsonArray().getSender_name());
                    generalViewHolder.message.setText(generalItem.getPojoOfJsonArray().getMesssage());

                    Date customPrettyDateYesterday = new Date(Long.parseLong(String.valueOf(generalItem.getPojoOfJsonArray().getTime())) * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    String date = sdf .format(customPrettyDateYesterday);

                    String timeAgo = PrettyTimeAgo.getTimeAgo(Long.parseLong(String.valueOf(generalItem.getPojoOfJsonArray().getTime())) * 1000L);
                    System.out.println("Date Ago format2 === "+ date + " ==== timeAgo2 "+timeAgo);

                    generalViewHolder.date.setText(date);

                    Boolean timeAgoState  = false;
                    if (timeAgo.contains("now") || timeAgo.contains("2 minutes")
                            || timeAgo.contains("3 minutes") || timeAgo.contains("4 minutes")
                            || timeAgo.contains("5 minutes")) {
                        timeAgoState  = true;
                    }

                    if (timeAgoState )
                    {
                        generalViewHolder.date.setText(timeAgo);
                    }
                    // As in the own-message branch, the default text colours are restored before
                    // the dark-mode and emergency overrides.
                    generalViewHolder.message.setTextColor(generalViewHolder.messageColors);
                    generalViewHolder.date.setTextColor(generalViewHolder.dateColors);
                    if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                        generalViewHolder.message.setTextColor(ContextCompat.getColor(mContext, R.color.pure_white));
                        generalViewHolder.date.setTextColor(ContextCompat.getColor(mContext, R.color.pure_white));
                    }

                    // An emergency from another member shows the location and call icons and a
                    // pink background.
                    if (generalItem.getPojoOfJsonArray().getMesssage().equals("I need assistance, please check on me."))
                    {
                        generalViewHolder.cardViewContent.setBackgroundResource(R.drawable.round_pink_emergency);
                        generalViewHolder.user_location.setVisibility(View.VISIBLE);
                        generalViewHolder.call_user_circle.setVisibility(View.VISIBLE);
                        if (!Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
                            generalViewHolder.message.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                            generalViewHolder.date.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        }
                        generalViewHolder.date.setText(date);

                        if (timeAgoState )
                        {
                            generalViewHolder.date.setText(timeAgo);
                        }
                    }
                    else
                    {
                        // Non-emergency rows must hide the icons and set the grey background
                        // explicitly, because a recycled holder may still show an emergency.
                        generalViewHolder.user_location.setVisibility(View.GONE);
                        generalViewHolder.call_user_circle.setVisibility(View.GONE);
                        generalViewHolder.cardViewContent.setBackgroundResource(R.drawable.round_grey);
                    }

                    // Only messages from others get an avatar. Its key is the lower-cased first
                    // character of the sender name, so an empty name throws
                    // StringIndexOutOfBoundsException.
                    String firstLetter = String.valueOf(generalItem.getPojoOfJsonArray().getSender_name().charAt(0)).toLowerCase();
                    String urlPhotoPath = "android.resource://com.ixledor.application/drawable/"+firstLetter;

                    // Dots and digits map to drawables named after them in words
                    if(firstLetter.equals(".")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/dot";
                    }

                    if(firstLetter.equals("0")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/zero";
                    }

                    if(firstLetter.equals("1")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/one";
                    }

                    if(firstLetter.equals("2")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/two";
                    }

                    if(firstLetter.equals("3")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/three";
                    }

                    if(firstLetter.equals("4")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/four";
                    }

                    if(firstLetter.equals("5")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/five";
                    }

                    if(firstLetter.equals("6")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/six";
                    }

                    if(firstLetter.equals("7")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/seven";
                    }

                    if(firstLetter.equals("8")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/eight";
                    }

                    if(firstLetter.equals("9")) {
                        urlPhotoPath = "android.resource://com.ixledor.application/drawable/nine";
                    }


                    System.out.println("firstLetter "+urlPhotoPath);
                    Uri fileUri = Uri.parse( urlPhotoPath);
                    Drawable drawable9;
                    // If no packaged drawable matches the character, the FileNotFoundException is
                    // caught as an IOException and man_default is used. Try-with-resources closes
                    // the stream either way.
                    try (InputStream avatarStream = mContext.getContentResolver().openInputStream( fileUri )) {
                        drawable9 = Drawable.createFromStream(avatarStream, fileUri.toString() );
                    }
                    catch (IOException e) {
                        drawable9 = mContext.getResources().getDrawable(R.drawable.man_default);
                    }
                    // The sender's image URL is loaded with the character avatar as placeholder,
                    // scaled to the measured view size and center-cropped.
                    Uri myUri = Uri.parse(generalItem.getPojoOfJsonArray().getUrl());
                    Picasso.get().load(myUri)
                            .placeholder(drawable9)
                            .fit()
                            .centerCrop()
                            .into(generalViewHolder.profile_image);
                }

                break;
        }

    }

    /**
     * Replaces any previously set observer.
     */
    public void setListener(CirclesChatIObserver obs) {
        mObserver = obs;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item supplies its own type, so headers and messages can be interleaved freely.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }

    /**
     * Holds the header TextView, looked up once per holder.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        protected TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
        }
    }

    /**
     * One holder carries the views of both bubbles, and binding switches between them with
     * visibility.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {

        protected TextView userName;
        protected TextView message;
        protected ImageView profile_image;
        LinearLayout cardViewContent;
        protected TextView messageFromMe;
        LinearLayout fromOthers;
        LinearLayout fromUser;
        protected TextView date2;
        protected TextView date;
        LinearLayout card_user;
        protected ImageView call_user_circle;
        protected ImageView user_location;
        /**
         * Defaults captured from the inflated layout so that every bind can reset the styling that
         * the emergency and dark-mode branches change.
         */
        Drawable cardUserBackground;
        ColorStateList messageFromMeColors;
        ColorStateList date2Colors;
        ColorStateList messageColors;
        ColorStateList dateColors;


        public GeneralViewHolder(View v) {
            super(v);

            userName = v.findViewById(R.id.userName);
            message = v.findViewById(R.id.message);
            profile_image =  v.findViewById(R.id.profile_image);
            cardViewContent = v.findViewById(R.id.cardViewContent);
            messageFromMe = v.findViewById(R.id.messageFromMe);
            fromOthers = v.findViewById(R.id.fromOthers);
            fromUser = v.findViewById(R.id.fromUser);
            date2 = v.findViewById(R.id.date2);
            date = v.findViewById(R.id.date);
            card_user = v.findViewById(R.id.card_user);
            call_user_circle = v.findViewById(R.id.call_user_circle);
            user_location = v.findViewById(R.id.user_location);
            // These reads must come after the findViewById calls above. They record the layout's
            // original background and colour state lists before any bind changes them.
            cardUserBackground = card_user.getBackground();
            messageFromMeColors = messageFromMe.getTextColors();
            date2Colors = date2.getTextColors();
            messageColors = message.getTextColors();
            dateColors = date.getTextColors();


        }
    }
}
