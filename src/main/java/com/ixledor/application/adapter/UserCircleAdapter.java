/*
 * Lists UserCircle names and reports a tap on a name to the UserCircleIObserver set through
 * setListener, passing the row's index, name, creator_id and id.
 */
package com.ixledor.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.application.R;
import com.ixledor.application.beans.UserCircle;
import com.ixledor.application.iobserver.UserCircleIObserver;

import java.util.List;

public class UserCircleAdapter extends RecyclerView.Adapter<UserCircleAdapter.UserCircleViewHolder>{

    /**
     * The caller's list, kept by reference; its size is the row count.
     */
    List<UserCircle> userCircles;
    private String name_tapped,creator_tapped,id_tapped;
    public UserCircleIObserver mObserver;
    public void setListener(UserCircleIObserver obs) {
        mObserver = obs;
    }

    public UserCircleAdapter(List<UserCircle> post)
    {
        userCircles = post;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public UserCircleAdapter.UserCircleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.circles_listview, viewGroup, false);

        return new UserCircleAdapter.UserCircleViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final UserCircleViewHolder userCircleViewHolder, final int i) {
        userCircleViewHolder.name.setText(userCircles.get(i).name);
        // These fields are overwritten on every bind, so they hold the values of the most recently
        // bound row, not the tapped one. The click handler reads the list by i instead.
        name_tapped = userCircles.get(i).name;
        id_tapped = userCircles.get(i).id;
        creator_tapped = userCircles.get(i).creator_id;
        // Only the name view is clickable. mObserver is used without a check, so setListener must
        // run before a name is tapped. i is the index captured at bind time.
        userCircleViewHolder.name.setOnClickListener(view -> {
            mObserver.onCardClicked(i,userCircles.get(i).name,userCircles.get(i).creator_id,userCircles.get(i).id);
        });


    }

    @Override
    public int getItemCount() {
        return userCircles.size();
    }

    public static class UserCircleViewHolder extends RecyclerView.ViewHolder {

        TextView name;



        UserCircleViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            

        }


    }
}
