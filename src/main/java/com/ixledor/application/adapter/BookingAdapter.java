/*
 * Binds a list of BookingBean rows to booking_list views in a RecyclerView. Each row shows the
 * name, seat, service, church and id, plus an avatar chosen from the name's first character. The
 * avatar is a local drawable resource URI: the character itself, or a spelled-out word for a dot
 * or digit. That same drawable is loaded by Picasso and also serves as its placeholder, with
 * man_default used when the resource cannot be opened. Card and delete taps go through the holder
 * to the BookingClick context. When an observer is set at bind time, delete taps go instead to
 * BookingIObserver.onCancelClicked with the booking id.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.R;
import com.ixledor.application.beans.BookingBean;
import com.ixledor.application.iobserver.BookingIObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    List<BookingBean> bookingBeans;
    private BookingClick onBookingClick;
    public BookingIObserver mObserver;
    private ImageView delete_tapped;
    private ImageView edit_tapped;

    /**
     * Implemented by the Context passed to the constructor. It receives the holder position, the
     * tapped view (card or delete icon) and the whole list.
     */
    public interface BookingClick {
        void onBookingClick(int itemPosition, View view, List<BookingBean> bookingBeans);
    }

    /**
     * Only rows bound after this call pick up the new observer, because the delete listener is
     * attached in onBindViewHolder.
     */
    public void setListener(BookingIObserver obs) {
        mObserver = obs;
        if (mObserver == null) {
            System.out.println("BookingIObserver called but is null");
        } else {
            System.out.println("BookingIObserver called is not null");
        }
    }

    /**
     * The context must implement BookingClick, or this cast throws ClassCastException when the
     * adapter is built.
     */
    public BookingAdapter(List<BookingBean> bookingList, Context context) {
        bookingBeans = bookingList;
        onBookingClick = (BookingClick) context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @NonNull
    @Override
    public BookingHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.booking_list, viewGroup, false);

        return new BookingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookingHolder bookingHolder, @SuppressLint("RecyclerView") int position) {

        bookingHolder.name.setText(bookingBeans.get(position).name);
        bookingHolder.seatService.setText("Seat- "+bookingBeans.get(position).seat);
        bookingHolder.service.setText(bookingBeans.get(position).service);
        bookingHolder.church.setText(bookingBeans.get(position).church);
        bookingHolder.booking_id.setText(bookingBeans.get(position).id);
        // The name must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException
        // otherwise. Lowercasing sends "Mary" and "mary" to the same drawable "m".
        String letter = String.valueOf(bookingBeans.get(position).name.charAt(0)).toLowerCase();
        String firstLetter = "android.resource://com.ixledor.application/drawable/" + letter;

        // Characters that are not valid resource names map to spelled-out drawables
        if (letter.equals(".")) {
            firstLetter = "android.resource://com.ixledor.application/drawable/" + "dot";
        }

        // Example: a name starting with "7" gives letter "7", and this chain rewrites the URI to
        // end in "seven".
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
        // openInputStream throws FileNotFoundException, an IOException, when no drawable has that
        // name, for example for a name starting with "#". The catch then falls back to
        // man_default, and try-with-resources closes the stream.
        Uri imageUri = Uri.parse(firstLetter);
        try (InputStream imageStream = bookingHolder.itemView.getContext().getContentResolver().openInputStream(imageUri)) {
            defaultDrawable = Drawable.createFromStream(imageStream, imageUri.toString());
        } catch (IOException e) {
            defaultDrawable = bookingHolder.itemView.getContext().getResources().getDrawable(R.drawable.man_default);
        }

        // Picasso loads the same local resource URI, and the placeholder is shown while it loads.
        Picasso
                .get()
                .load(imageUri)
                .placeholder(defaultDrawable)
                .fit()
                .centerCrop()
                .into(bookingHolder.imageView1);

        // Setting this listener replaces whatever click listener the holder gave the delete view.
        // The lambda reports the position and booking id captured at bind time.
        if (mObserver != null) {
            bookingHolder.delete.setOnClickListener(view -> {
                mObserver.onCancelClicked(position,bookingBeans.get(position).id);
            });
        }

    }


    @Override
    public int getItemCount() {
        return bookingBeans.size();
    }

    /**
     * Holds the row's views. The card and delete icon are wired once to this holder's onClick when
     * it is created.
     */
    public class BookingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name, seatService, service, booking_id,church;
        ImageView imageView1, delete;
        ConstraintLayout booking_card;

        BookingHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            seatService = itemView.findViewById(R.id.seatService);
            imageView1 = itemView.findViewById(R.id.imageView1);
            booking_card = itemView.findViewById(R.id.booking_card);
            service = itemView.findViewById(R.id.service);
            booking_id = itemView.findViewById(R.id.booking_id);
            delete = itemView.findViewById(R.id.delete);
            // Both the card and the delete icon route taps to onClick, which forwards them to the
            // BookingClick context.
            PushDownAnim.setPushDownAnimTo(booking_card).setOnClickListener(this);
            PushDownAnim.setPushDownAnimTo(delete).setOnClickListener(this);
            church = itemView.findViewById(R.id.church);
        }


        @Override
        public void onClick(View view) {
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder is no
            // longer bound to an item, and that value is passed on as is.
            onBookingClick.onBookingClick(getBindingAdapterPosition(), view, bookingBeans);

        }
    }
}
