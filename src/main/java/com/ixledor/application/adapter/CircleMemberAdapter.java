/*
 * Binds CircleMember rows to circle_member_list views, mixing each member's fields with values
 * from Constants.credentialsSharedPreferences: the signed-in user_id, the active circle's owner id
 * and the dark-mode flag. Those preference values decide, row by row, whether the remove icon, the
 * call icon and a MAKE ADMIN or ADMIN tag appear. Constants.credentialsSharedPreferences must
 * therefore be initialised before any row is bound. The avatar placeholder is a local drawable
 * picked from the name's first character, while Picasso fetches the profile image from a server
 * path built from the member id. Call and remove taps go to CircleMemberIObserver when one is set
 * at bind time, otherwise to the CircleMemberClick context through the holder.
 */
package com.ixledor.application.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.Constants;
import com.ixledor.application.R;
import com.ixledor.application.beans.CircleMember;
import com.ixledor.application.iobserver.CircleMemberIObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CircleMemberAdapter extends RecyclerView.Adapter<CircleMemberAdapter.CircleMemberHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    List<CircleMember> circleMembers;
    private CircleMemberClick onCircleMemberClick;
    public CircleMemberIObserver mObserver;
    private ImageView delete_tapped;
    private ImageView edit_tapped;

    /**
     * Implemented by the Context passed to the constructor. It receives the holder position, the
     * tapped view (call or remove icon) and the whole member list.
     */
    public interface CircleMemberClick {
        void OnCircleMemberClick(int itemPosition, View view, List<CircleMember> postBeans);
    }

    /**
     * Only rows bound after this call pick up the new observer, because the call and remove
     * listeners are attached in onBindViewHolder.
     */
    public void setListener(CircleMemberIObserver obs) {
        mObserver = obs;
        if (mObserver == null) {
            System.out.println("CircleMemberIObserver called but is null");
        } else {
            System.out.println("CircleMemberIObserver called is not null");
        }
    }

    /**
     * The context must implement CircleMemberClick, or this cast throws ClassCastException when
     * the adapter is built.
     */
    public CircleMemberAdapter(List<CircleMember> circleMemberList, Context context) {
        circleMembers = circleMemberList;
        onCircleMemberClick = (CircleMemberClick) context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @NonNull
    @Override
    public CircleMemberHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.circle_member_list, viewGroup, false);

        return new CircleMemberHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CircleMemberHolder circleMemberHolder, @SuppressLint("RecyclerView") int position) {

        circleMemberHolder.setIsRecyclable(true);

        // Even positions get back the layout's own background, saved in the holder constructor,
        // and odd positions get none, so rows 0 and 2 are shaded and rows 1 and 3 are plain. The
        // saved copy is needed because a recycled holder may have had its background cleared at an
        // odd position.
        if (position % 2 != 0) {
            circleMemberHolder.first_friend.setBackground(null);
        } else {
            circleMemberHolder.first_friend.setBackground(circleMemberHolder.firstFriendBackground);
        }

        circleMemberHolder.name.setText(circleMembers.get(position).name);
        circleMemberHolder.address.setText(circleMembers.get(position).address);
        circleMemberHolder.battery_level.setText(circleMembers.get(position).battery_info);
        // Joins two fields with a comma. For example, last_seen "Online" and location_time_date
        // "10:05" show as "Online, 10:05".
        circleMemberHolder.last_seen.setText(String.format("%s, %s", circleMembers.get(position).last_seen, circleMembers.get(position).location_time_date));

        // is_dark_mode defaults to false, so when the key is missing the regular call icon is
        // used.
        if (Constants.credentialsSharedPreferences.getBoolean("is_dark_mode", false)) {
            circleMemberHolder.ic_call_answer.setImageResource(R.drawable.ic_call_circle_white);
        } else {
            circleMemberHolder.ic_call_answer.setImageResource(R.drawable.ic_call_circle);
        }

        // The remove icon shows only when the signed-in user owns the active circle, and it is
        // then hidden on the row whose id equals the user's own id. The defaults "0" and "" never
        // match each other, so with neither key stored the icon stays hidden.
        if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0")
                .equals(Constants.credentialsSharedPreferences.getString("user_id", ""))) {
            circleMemberHolder.remove.setVisibility(View.VISIBLE);
            if (Constants.credentialsSharedPreferences.getString("user_id", "")
                    .equals(circleMembers.get(position).id)) {
                circleMemberHolder.remove.setVisibility(View.GONE);
            }
        } else {
            circleMemberHolder.remove.setVisibility(View.GONE);
        }

        // When the signed-in user owns the circle, MAKE ADMIN appears on every row except the
        // user's own. Here the user's row is matched on the member's user_id field, not on id.
        if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0")
                .equals(Constants.credentialsSharedPreferences.getString("user_id", "")) &&
                !Constants.credentialsSharedPreferences.getString("user_id", "0").equals(circleMembers.get(position).user_id)) {
            circleMemberHolder.adminTag.setVisibility(View.VISIBLE);
            circleMemberHolder.adminTag.setBackgroundResource(R.drawable.home_roundedbutton_green);
            circleMemberHolder.adminTagText.setText("MAKE ADMIN");
        } else {
            circleMemberHolder.adminTag.setVisibility(View.GONE);
        }

        // The user's own row, matched on user_id, gets no call icon. Every other row gets one.
        if (Constants.credentialsSharedPreferences.getString("user_id", "0").equals(circleMembers.get(position).user_id)) {
            circleMemberHolder.ic_call_answer.setVisibility(View.GONE);
        } else {
            circleMemberHolder.ic_call_answer.setVisibility(View.VISIBLE);
        }

        // This check runs after the MAKE ADMIN block, so it overrides the tag on the owner's row
        // for any viewer. Example: with owner id "12", the member whose id is "12" shows ADMIN on
        // the plain rounded background, and other rows keep the result of the earlier block.
        if (Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0")
                .equals(circleMembers.get(position).id)) {
            circleMemberHolder.adminTag.setVisibility(View.VISIBLE);
            circleMemberHolder.adminTag.setBackgroundResource(R.drawable.home_roundedbutton);
            circleMemberHolder.adminTagText.setText("ADMIN");
        }


        System.out.println("credentialsSharedPreferences circleMemberHolder " + Constants.credentialsSharedPreferences.getString(Constants.current_active_circle_owner_id, "0") + " " + Constants.credentialsSharedPreferences.getString("user_id", ""));

        // The name must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException
        // otherwise. Lowercasing sends "Mary" and "mary" to the same drawable "m".
        String letter = String.valueOf(circleMembers.get(position).name.charAt(0)).toLowerCase();
        String firstLetter = "android.resource://com.ixledor.application/drawable/" + letter;

        // Characters that are not valid resource names map to spelled-out drawables
        if (letter.equals(".")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "dot";
        }

        // Example: a name starting with "0" gives letter "0", and this chain rewrites the URI to
        // end in "zero".
        if (letter.equals("0")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "zero";
        }

        if (letter.equals("1")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "one";
        }

        if (letter.equals("2")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "two";
        }

        if (letter.equals("3")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "three";
        }

        if (letter.equals("4")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "four";
        }

        if (letter.equals("5")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "five";
        }

        if (letter.equals("6")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "six";
        }

        if (letter.equals("7")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "seven";
        }

        if (letter.equals("8")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "eight";
        }

        if (letter.equals("9")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "nine";
        }

        System.out.println("firstLetter " + firstLetter);

        Drawable defaultDrawable;
        // A missing drawable makes openInputStream throw FileNotFoundException, an IOException,
        // which the outer catch turns into man_default. The inner try-with-resources closes the
        // stream.
        Uri imageUri = Uri.parse(firstLetter);
        try {
            try (InputStream stream = circleMemberHolder.itemView.getContext().getContentResolver().openInputStream(imageUri)) {
                defaultDrawable = Drawable.createFromStream(stream, imageUri.toString());
            }
        } catch (IOException e) {
            defaultDrawable = circleMemberHolder.itemView.getContext().getResources().getDrawable(R.drawable.man_default);
        }

        System.out.println("HOOOOOOOOOOOOOOOOOOOOOLDER https://app.example/android/client/userProfileImages/" + circleMembers.get(position).id + ".JPG");


        // The remote image path is the member id plus ".JPG", so members with the same id share
        // one image. The letter drawable is shown while the image loads.
        Picasso
                .get()
                .load("https://app.example/android/client/userProfileImages/" + circleMembers.get(position).id + ".JPG")
                .placeholder(defaultDrawable)
                .fit()
                .centerCrop()
                .into(circleMemberHolder.imageView1);

        // Setting these listeners replaces whatever the holder put on the call and remove views.
        // The lambdas report the position and phone number captured at bind time.
        if (mObserver != null) {

            circleMemberHolder.ic_call_answer.setOnClickListener(view -> {
                mObserver.onPhoneClicked(position, circleMembers.get(position).phone);
            });

            circleMemberHolder.remove.setOnClickListener(view -> {
                mObserver.onRemoveClicked(position);
            });
        }

    }


    @Override
    public int getItemCount() {
        System.out.println("getItemCount circleMemberList " + circleMembers.size());
        return circleMembers.size();
    }

    /**
     * Holds the row's views and the original row background that onBindViewHolder restores on even
     * positions.
     */
    public class CircleMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name, address, battery_level, last_seen,last_seen_date;
        RelativeLayout first_friend, adminTag;
        TextView adminTagText, id;
        ImageView imageView1, ic_call_answer, remove, edit, delete;
        Drawable firstFriendBackground;

        CircleMemberHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            battery_level = itemView.findViewById(R.id.battery_level);
            last_seen = itemView.findViewById(R.id.last_seen);
            remove = itemView.findViewById(R.id.remove);
            adminTagText = itemView.findViewById(R.id.adminTagText);
            first_friend = itemView.findViewById(R.id.first_friend);
            // Captured here, before any bind can clear it, so shading can be restored when the
            // holder is reused at an even position.
            firstFriendBackground = first_friend.getBackground();
            adminTag = itemView.findViewById(R.id.adminTag);
            imageView1 = itemView.findViewById(R.id.imageView1);
            ic_call_answer = itemView.findViewById(R.id.ic_call_answer);
            // Until bind attaches observer listeners, call and remove taps reach onClick and go on
            // to the CircleMemberClick context.
            PushDownAnim.setPushDownAnimTo(ic_call_answer).setOnClickListener(this);
            PushDownAnim.setPushDownAnimTo(remove).setOnClickListener(this);
            id = itemView.findViewById(R.id.id);

        }


        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder is no
            // longer bound to an item, and that value is passed on as is.
            onCircleMemberClick.OnCircleMemberClick(getBindingAdapterPosition(), view, circleMembers);

        }
    }
}
