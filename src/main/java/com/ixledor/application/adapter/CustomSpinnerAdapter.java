package com.ixledor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixledor.application.R;

/**
 * Feeds an array of country names to a spinner, showing each name in the textView of
 * custom_spinner_items.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    String[] countryNames;


    public CustomSpinnerAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return countryNames[i];
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so item ids cannot tell the rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call, and the recycled view argument is ignored. With
        // a null parent, the XML root's layout parameters are not applied.
        view = inflter.inflate(R.layout.custom_spinner_items, null);
        TextView names = (TextView) view.findViewById(R.id.textView);
        names.setText(countryNames[i]);

        return view;
    }
}
