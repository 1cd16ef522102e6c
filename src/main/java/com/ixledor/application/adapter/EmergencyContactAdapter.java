/*
 * Shows a list of EmergencyContactBean rows, each with name, phone, id and an avatar image, and
 * sends taps to two callbacks. The hosting Context must implement OnEmergencyContactClick, which
 * the holder calls for taps on the edit and delete icons. An EmergencyContactIObserver set through
 * setListener gets edit and delete calls carrying the row's index, phone, name and id. The avatar
 * is a drawable picked by the name's first character. It is shown on its own, or as the
 * placeholder for a remote profile image when usalama_id is set and is not "0".
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.R;
import com.ixledor.application.beans.EmergencyContactBean;
import com.ixledor.application.iobserver.EmergencyContactIObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.EmergencyContactHolder>{

    /**
     * The caller's list, kept by reference and not copied; it drives the row count, the binding
     * and the click callbacks.
     */
    List<EmergencyContactBean> emergencyContactsBean;
    private OnEmergencyContactClick onEmergencyContactClick;
    private ImageView edit_tapped,delete_tapped;
    public EmergencyContactIObserver mObserver;

    /**
     * Implemented by the hosting Context; receives the holder's adapter position, the tapped view
     * (the edit or delete icon) and the whole list.
     */
    public interface OnEmergencyContactClick {
        void OnEmergencyContactClick(int position, View v, List<EmergencyContactBean> emergencyContactsBean);
    }



    /**
     * The observer is only stored and logged here. onBindViewHolder reads mObserver at bind time,
     * so rows bound before this call get no observer listeners until they are bound again.
     */
    public void setListener(EmergencyContactIObserver obs) {
        mObserver = obs;
        if(obs == null){
            System.out.println("EmergencyContactIObserver called but is null");
        }else{
            System.out.println("EmergencyContactIObserver called is not null");
        }
    }

    /**
     * The context must implement OnEmergencyContactClick, otherwise this cast throws
     * ClassCastException.
     */
    public EmergencyContactAdapter(List<EmergencyContactBean> post, Context context)
    {
        emergencyContactsBean = post;
        onEmergencyContactClick = (OnEmergencyContactClick) context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public EmergencyContactHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.emergency_contact_list, viewGroup, false);
        return new EmergencyContactAdapter.EmergencyContactHolder(v);
    }


    @Override
    public void onBindViewHolder(final EmergencyContactHolder emergencyContactHolder, final int i) {
        emergencyContactHolder.name.setText(emergencyContactsBean.get(i).name );
        emergencyContactHolder.phone.setText(emergencyContactsBean.get(i).phone);
        emergencyContactHolder.id.setText(emergencyContactsBean.get(i).id);
        // Letter avatar drawable; dots and digits map to named drawables
        String letter = String.valueOf(emergencyContactsBean.get(i).name.charAt(0)).toLowerCase();
        // The name must be non-empty, since charAt(0) throws on an empty string. Example: "Anna"
        // gives "a" and a URI ending in drawable/a, while "3rd Ward" gives "3", which the checks
        // below turn into drawable/three.
        String firstLetter = "android.resource://com.ixledor.application/drawable/" + letter;

        // letter is a single character, so at most one of these checks matches; any other
        // character keeps the name built above.
        if(letter.equals(".")){
            firstLetter = "android.resource://com.ixledor.application/drawable/dot";
        }
        if(letter.equals("0")){
            firstLetter = "android.resource://com.ixledor.application/drawable/zero";
        }
        if(letter.equals("1")){
            firstLetter = "android.resource://com.ixledor.application/drawable/one";
        }
        if(letter.equals("2")){
            firstLetter = "android.resource://com.ixledor.application/drawable/two";
        }
        if(letter.equals("3")){
            firstLetter = "android.resource://com.ixledor.application/drawable/three";
        }
        if(letter.equals("4")){
            firstLetter = "android.resource://com.ixledor.application/drawable/four";
        }
        if(letter.equals("5")){
            firstLetter = "android.resource://com.ixledor.application/drawable/five";
        }
        if(letter.equals("6")){
            firstLetter = "android.resource://com.ixledor.application/drawable/six";
        }
        if(letter.equals("7")){
            firstLetter = "android.resource://com.ixledor.application/drawable/seven";
        }
        if(letter.equals("8")){
            firstLetter = "android.resource://com.ixledor.application/drawable/eight";
        }
        if(letter.equals("9")){
            firstLetter = "android.resource://com.ixledor.application/drawable/nine";
        }



        System.out.println("firstLetter "+firstLetter);

        Uri uri = Uri.parse(firstLetter);

        Drawable d;
        // A character with no matching drawable makes openInputStream throw FileNotFoundException,
        // which is an IOException, so d falls back to man_default. Try-with-resources closes the
        // stream either way.
        try (InputStream in = emergencyContactHolder.itemView.getContext().getContentResolver().openInputStream(uri)) {
            d = Drawable.createFromStream(in, uri.toString());
        } catch (IOException e) {
            d = emergencyContactHolder.itemView.getContext().getResources().getDrawable(R.drawable.man_default);
        }

        // A null usalama_id or "0" loads the local letter URI. Any other value loads that user's
        // JPG profile image from the server, keyed by usalama_id, with d shown while it loads.
        // fit().centerCrop() scales the image to the ImageView's size.
        if(emergencyContactsBean.get(i).usalama_id!=null){
            if(emergencyContactsBean.get(i).usalama_id.equals("0")){
                Picasso.get().load(uri)
                        .placeholder(d).fit().centerCrop().into(emergencyContactHolder.imageView1);
                System.out.println("HOOOOOOOOOOOOOOOOOOOOOLDER A"+"https://app.example/android/client/userProfileImages/"+emergencyContactsBean.get(i).usalama_id+".JPG");
            }else{
                Picasso.get().load("https://app.example/android/client/userProfileImages/"+emergencyContactsBean.get(i).usalama_id+".JPG")
                        .placeholder(d).fit().centerCrop().into(emergencyContactHolder.imageView1);
                System.out.println("HOOOOOOOOOOOOOOOOOOOOOLDER B"+"https://app.example/android/client/userProfileImages/"+emergencyContactsBean.get(i).usalama_id+".JPG");
            }
        }else{
            Picasso.get().load(uri)
                    .placeholder(d).fit().centerCrop().into(emergencyContactHolder.imageView1);
        }


        // The lambdas capture the bound index i and read the list only when tapped. A View keeps
        // one click listener, so setting these replaces any click listener set earlier on these
        // views.
        if (mObserver != null) {
            emergencyContactHolder.edit.setOnClickListener(view -> {
                mObserver.onEditClicked(i,emergencyContactsBean.get(i).phone,emergencyContactsBean.get(i).name,emergencyContactsBean.get(i).id);
            });
            emergencyContactHolder.delete.setOnClickListener(view -> {
                mObserver.onDeleteClicked(i,emergencyContactsBean.get(i).phone,emergencyContactsBean.get(i).name,emergencyContactsBean.get(i).id);
            });
        }

    }

    @Override
    public int getItemCount() {
        return emergencyContactsBean.size();
    }

    /**
     * Finds the row's views once and sends taps on the edit and delete icons, which get
     * PushDownAnim's press effect, to onClick.
     */
    public class EmergencyContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView name,phone,id;
        ImageView imageView1,edit,delete;



        EmergencyContactHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            edit = (ImageView) itemView.findViewById(R.id.edit);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            PushDownAnim.setPushDownAnimTo(edit).setOnClickListener(this);
            PushDownAnim.setPushDownAnimTo(delete).setOnClickListener(this);
            id = (TextView) itemView.findViewById(R.id.id);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter update
            // is pending, and the host receives that value unchanged.
            onEmergencyContactClick.OnEmergencyContactClick(EmergencyContactAdapter.EmergencyContactHolder.this.getAdapterPosition(), v,emergencyContactsBean);
        }
    }
}
