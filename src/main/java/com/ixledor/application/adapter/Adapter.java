/*
 * Shows distress log entries in a RecyclerView, mixing date header rows with one card per alert.
 * getItemViewType reads each item's own type. onCreateViewHolder then inflates the matching
 * layout, and onBindViewHolder casts the item at that position to DateItem or GeneralItem and
 * fills the holder. A date row is labelled Today, Yesterday or a day-and-month string by comparing
 * its second-based timestamp with the local midnight. An alert card shows the sender, type,
 * message, status and date, and the sender's first character picks a placeholder avatar. Picasso
 * then loads the alert image into the card, and a tap forwards every field of the alert to the
 * listener given through setListener.
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixledor.application.R;
import com.ixledor.application.activity.CirclesChat;
import com.ixledor.application.beans.DateItem;
import com.ixledor.application.beans.GeneralItem;
import com.ixledor.application.beans.ListItem;
import com.ixledor.application.iobserver.DistressIObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned only through setListener and read only inside the card click lambda, so it must be
     * set before the user can tap a card.
     */
    public DistressIObserver mObserver;
    /**
     * The constructor replaces this list with the caller's own reference, so the adapter and its
     * caller share one list. After changing it, the caller must notify the adapter.
     */
    List<ListItem> consolidatedList = new ArrayList<>();
    private Context mContext;

    public Adapter(Context context, List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        mContext = context;
    }

    /**
     * viewType is the value returned by getItemViewType. A value other than TYPE_DATE or
     * TYPE_GENERAL leaves holder null, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case ListItem.TYPE_DATE:

                View v0 = inflater.inflate(R.layout.logs_item_date, parent, false);
                holder = new Adapter.DateViewHolder(v0);
                break;

            case ListItem.TYPE_GENERAL:

                View v1 = inflater.inflate(R.layout.distress_logs_item_image, parent, false);
                holder = new Adapter.GeneralViewHolder(v1);
                break;
        }

        return holder;
    }

    /**
     * Switches on the holder's view type rather than re-reading the item, so the casts below only
     * hold if the item at position still has the type it had when the holder was created.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            case ListItem.TYPE_DATE:

                DateItem dateItem = (DateItem) consolidatedList.get(position);
                Adapter.DateViewHolder dateViewHolder = (Adapter.DateViewHolder) holder;


                long currentDate = System.currentTimeMillis();

                // The stored date is a decimal string of seconds since the epoch, as the later
                // multiplication by 1000 shows. A non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                long myCurrentDate = Long.parseLong(dateItem.getDate());
                // Builds the midnight of the device's current calendar day in the form
                // yyyy-MM-ddT00:00:00.000+hhmm. The day and the offset suffix both come from the
                // default time zone.
                String timeStamp8601 = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000Z").format(new Date(currentDate));

                // Converts the midnight string to seconds so that it can be compared directly with
                // the item's second-based date.
                long today = CirclesChat.tsToSec8601(timeStamp8601).intValue();
                // 24 * 60 * 60 is 86,400 seconds, so yesterday is the start of the previous day.
                long yesterday = today - (24 * 60 * 60);


                String dateString = "Yesterday";
                // Worked example: with today = 1,000,000 and yesterday = 913,600, an item at
                // 1,000,500 reads Today, 950,000 reads Yesterday and 900,000 falls through to a
                // formatted day such as 12 Mar.
                if (myCurrentDate >= today)
                {
                    System.out.println("Today");
                    dateString = "Today";
                }
                else if (myCurrentDate >= yesterday)
                {
                    System.out.println("Yesterday");
                    dateString =  "Yesterday";
                }
                else
                {
                    // Seconds are turned into milliseconds for Date, then printed as a two-digit
                    // day and a short month name in the default locale and time zone.
                    dateString = new SimpleDateFormat("dd MMM").format(new Date(myCurrentDate * 1000L));
                    System.out.println(dateString);
                }

                dateViewHolder.dateText.setText(dateString);
                break;

            case ListItem.TYPE_GENERAL:

                // Both the item and the holder are final because the click lambda below captures
                // them.
                final GeneralItem generalItem = (GeneralItem) consolidatedList.get(position);
                final Adapter.GeneralViewHolder generalViewHolder = (Adapter.GeneralViewHolder) holder;

                generalViewHolder.userName.setText(generalItem.getPojoOfJsonArray().getName());
                generalViewHolder.emergencytype.setText(generalItem.getPojoOfJsonArray().getEmergencytype());
                generalViewHolder.emergencyExtraMessage.setText(generalItem.getPojoOfJsonArray().getEmergencyExtraMessage());
                // The lambda captures position as it was at bind time, so that is the index the
                // observer receives.
                generalViewHolder.cardViewContent.setOnClickListener(view -> {
                    mObserver.onCardClicked(position,generalItem.getPojoOfJsonArray().getName(),
                            generalItem.getPojoOfJsonArray().getEmergencytype(), generalItem.getPojoOfJsonArray().getEmergencyExtraMessage(),
                            generalItem.getPojoOfJsonArray().getEmergencyStatus(), generalItem.getPojoOfJsonArray().getDateDistress(),
                            generalItem.getPojoOfJsonArray().getImageDistress(), generalItem.getPojoOfJsonArray().getDate(),
                            generalItem.getPojoOfJsonArray().getLatitude(), generalItem.getPojoOfJsonArray().getLongitude(),
                            generalItem.getPojoOfJsonArray().getAccuracy(), generalItem.getPojoOfJsonArray().getDistressId(),
                            generalItem.getPojoOfJsonArray().getSenderId());
                });

                // Only these two exact status strings change the colour, green for Attended and
                // red for Emergency Unattended. Any other value leaves the text colour as it
                // already is.
                if(generalItem.getPojoOfJsonArray().getEmergencyStatus().equals("Attended")) {
                    generalViewHolder.emergencyStatus.setTextColor(Color.parseColor("#279805"));
                } else if(generalItem.getPojoOfJsonArray().getEmergencyStatus().equals("Emergency Unattended")) {
                    generalViewHolder.emergencyStatus.setTextColor(Color.parseColor("#E82949"));
                }

                generalViewHolder.emergencyStatus.setText(generalItem.getPojoOfJsonArray().getEmergencyStatus());
                generalViewHolder.dateDistress.setText(generalItem.getPojoOfJsonArray().getDateDistress());

                // The avatar key is the sender's first character in lower case. An empty name
                // makes charAt(0) throw StringIndexOutOfBoundsException.
                String firstLetter = String.valueOf(generalItem.getPojoOfJsonArray().getName().charAt(0)).toLowerCase();
                // Points at a packaged drawable named after that character, for example a name
                // starting with M resolves to drawable/m.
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
                Uri fileUri = Uri.parse( urlPhotoPath );
                Drawable drawable9;
                try {
                    // Try-with-resources closes the stream after decoding. If no drawable matches
                    // that character, openInputStream throws FileNotFoundException, which the
                    // IOException handler catches, and the generic man_default drawable is used
                    // instead.
                    try (InputStream stream = mContext.getContentResolver().openInputStream( fileUri )) {
                        drawable9 = Drawable.createFromStream(stream, fileUri.toString() );
                    }
                }
                catch (IOException e) {
                    drawable9 = mContext.getResources().getDrawable(R.drawable.man_default);
                }

                Uri myUri = Uri.parse(generalItem.getPojoOfJsonArray().getImageDistress());
                // The character avatar is the placeholder until Picasso loads the alert image.
                // fit() waits until the ImageView has been measured and scales to its size, and
                // centerCrop fills the view without distortion.
                Picasso.get().load(myUri)
                        .placeholder(drawable9)
                        .fit()
                        .centerCrop()
                        .into(generalViewHolder.imageDistress);

                break;
        }
    }

    /**
     * Stores the observer that card clicks report to. It replaces any earlier one.
     */
    public void setListener(DistressIObserver obs) {
        mObserver = obs;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each ListItem itself, so headers and alerts can sit in any order in
        // the list.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls getItemViewType or bind on
        // it.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }

    /**
     * Holds the single TextView of a date header row, looked up once when the holder is created.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        protected TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
        }
    }

    /**
     * Caches every view of the alert card once, so binding does no findViewById lookups.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {

        protected TextView emergencyStatus;
        protected TextView emergencytype;
        protected TextView emergencyExtraMessage;
        protected TextView dateDistress;
        protected TextView userName;
        protected ImageView imageDistress;

        CardView cardViewContent;

        public GeneralViewHolder(View v) {
            super(v);

            userName = v.findViewById(R.id.userName);
            emergencytype = v.findViewById(R.id.emergencytype);
            emergencyExtraMessage = v.findViewById(R.id.emergencyExtraMessage);
            emergencyStatus = v.findViewById(R.id.emergencyStatus);
            dateDistress = v.findViewById(R.id.dateDistress);

            imageDistress =  v.findViewById(R.id.imageDistress);

            cardViewContent = v.findViewById(R.id.cardViewContent);

        }
    }
}
