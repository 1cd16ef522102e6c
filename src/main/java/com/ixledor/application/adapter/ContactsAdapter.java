/*
 * Shows Contact entries in an ArrayAdapter with a case-insensitive search by name. The filter
 * matches the query against originalData, which the filter never alters, and publishResults swaps
 * the adapter's entries for the matches. A null or empty query restores every contact. Each row
 * shows the name and first phone number, and a card tap reports the contact and the current
 * filtered list to ContactsIObserver.
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixledor.application.R;
import com.ixledor.application.beans.Contact;
import com.ixledor.application.iobserver.ContactsIObserver;

import java.util.ArrayList;

/**
 * Contact list with name search. searcherFiltered and the adapter's own storage start as the list
 * passed in; originalData starts as a copy of it.
 */
public class ContactsAdapter extends ArrayAdapter<Contact> {

    public ArrayList<Contact> searcherFiltered;
    public ContactsIObserver mObserver;
    /**
     * Only the constructor assigns this field, so repeated searches always start from the full
     * contact set, not from the previous result.
     */
    public ArrayList<Contact> originalData = null;
    Context context;

    public ContactsAdapter(Context context, ArrayList<Contact> contactArrayList, ContactsIObserver listener) {
        super(context, 0, contactArrayList);
        searcherFiltered = contactArrayList;
        originalData = new ArrayList<>(contactArrayList);
        mObserver = listener;
        this.context = context;
    }

    public void setListener(ContactsIObserver obs) {
        mObserver = obs;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and then publishResults on the main
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Contact> refArrayList = originalData;
                int count = originalData.size();
                ArrayList<Contact> filteredArrayNames = new ArrayList<>(count);
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    // Both the query and the names are lowercased, and contains matches anywhere
                    // in the name. Example: the query "  Ann " becomes "ann" and matches both
                    // "Joanna" and "ANNE".
                    String filterString = constraint.toString().toLowerCase().trim();
                    for (Contact me : refArrayList) {
                        if (me.getName().toLowerCase().contains(filterString)) {
                            filteredArrayNames.add(me);
                        }
                    }
                    // filteredArrayNames is a fresh list on each run, so searcherFiltered never
                    // points at originalData.
                    searcherFiltered = filteredArrayNames;
                } else {
                    filteredArrayNames.addAll(refArrayList);
                    searcherFiltered = filteredArrayNames;
                }
                filterResults.values = searcherFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                System.out.println("---------Published results");
                searcherFiltered = (ArrayList<Contact>) results.values;
                // Let the adapter know about the updated list
                clear();
                if (searcherFiltered != null) {
                    ContactsAdapter customContactAdapter = ContactsAdapter.this;
                    if (customContactAdapter != null) {
                        customContactAdapter.addAll(searcherFiltered);
                        notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * getItem reads the adapter's backing list, which after filtering holds only the matches. The
     * position therefore indexes the same list as searcherFiltered, which is sent to the observer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Contact contact = getItem(position);
        // Only contacts whose first number is non-null get a phone and a click listener. Other
        // contacts get their name, an empty phone and no click listener.
        if (contact.numbers.size() > 0 && contact.numbers.get(0) != null) {
            System.out.println("On view we are here in numbers");
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_list_item, parent, false);
            }

            RelativeLayout contact_card = convertView.findViewById(R.id.contact_card);
            // A new listener is set on every call, so a reused row view always reports the contact
            // it now shows. mObserver must be non-null by the time a card is tapped.
            contact_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mObserver.onCardClicked(position, contact.name,
                            contact.numbers.get(0).phoneNumber, searcherFiltered);
                }
            });

            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            tvName.setText(contact.name);
            if (contact.numbers.size() > 0 && contact.numbers.get(0) != null) {
                tvPhone.setText(contact.numbers.get(0).phoneNumber);
            }
            return convertView;
        } else {
            System.out.println("On view we are here in numbers outside");
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.contacts_list_item, parent, false);
            }
            // Clearing the listener and blanking tvPhone keep a reused view from showing or
            // reporting the previous contact's number.
            convertView.findViewById(R.id.contact_card).setOnClickListener(null);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(contact.name);
            ((TextView) convertView.findViewById(R.id.tvPhone)).setText("");
            return convertView;
        }

    }
}
