/*
 * Lists Walker names and reports a tap on a name to the WalkerIObserver set through setListener,
 * passing the row's index, name and phone.
 */
package com.ixledor.application.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.application.R;
import com.ixledor.application.beans.Walker;
import com.ixledor.application.iobserver.WalkerIObserver;

import java.util.List;

public class WalkerAdapter extends RecyclerView.Adapter<WalkerAdapter.WalkerViewHolder>{

    /**
     * The caller's list, kept by reference; its size is the row count.
     */
    List<Walker> walker;
    private String name_tapped,phone_tapped;
    public WalkerIObserver mObserver;
    public void setListener(WalkerIObserver obs) {
        mObserver = obs;
    }

    public WalkerAdapter(List<Walker> post)
    {
        walker = post;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public WalkerAdapter.WalkerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.walker_listview, viewGroup, false);

        return new WalkerAdapter.WalkerViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final WalkerViewHolder walkerViewHolder, final int i) {
        walkerViewHolder.name.setText(walker.get(i).name);
        // These fields are overwritten on each bind, so they keep the values of the last bound
        // row. The click handler reads walker.get(i) when tapped instead.
        name_tapped = walker.get(i).name;
        phone_tapped = walker.get(i).phone;
        // Only the name view takes clicks. mObserver is used without a check, so setListener must
        // be called before a name is tapped. i is the index captured at bind time.
        walkerViewHolder.name.setOnClickListener(view -> {
            mObserver.onCardClicked(i,walker.get(i).name,walker.get(i).phone);
        });


    }

    @Override
    public int getItemCount() {
        return walker.size();
    }

    public static class WalkerViewHolder extends RecyclerView.ViewHolder {

        TextView name;



        WalkerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            

        }


    }
}
