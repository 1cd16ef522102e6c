/*
 * Loads the device's contacts off the main thread and hands them to a listener on the UI thread.
 * doInBackground queries the contacts table, leaving out display names that contain '@' and, when
 * a search query is given, keeping only names that contain it, sorted case-insensitively. Each row
 * becomes a Contact that goes into both a list and an id-keyed map holding the same objects.
 * matchContactNumbers then reads the phone table and attaches each number to the Contact whose id
 * matches, so the numbers also appear in the returned list. onPostExecute passes the list to the
 * listener.
 */
package com.ixledor.application.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import com.ixledor.application.beans.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {

    public interface OnContactFetchListener {
        void onContactFetch(ArrayList<Contact> contacts);
    }

    private final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    private String FILTER;
    private final String ORDER;
    private Context activity;
    private final Context context;
    private OnContactFetchListener listener;
    private final String searchQuery;

    public FetchContacts(Context context, OnContactFetchListener listener, String searchQuery) {
        // Base selection that drops contacts whose display name contains '@'; doInBackground may
        // append a search clause to it.
        this.FILTER = DISPLAY_NAME + " NOT LIKE '%@%'";
        // Case-insensitive sort on display name, so "alice" comes before "Bob" instead of after
        // it.
        this.ORDER = String.format("%1$s COLLATE NOCASE", DISPLAY_NAME);
        this.activity = context;
        this.context = context;
        this.listener = listener;
        this.searchQuery = searchQuery;
    }

    /**
     * Looper.prepare throws if the thread already has a Looper, hence the myLooper check first.
     */
    @Override
    protected void onPreExecute() {
        //If a normal Java thread, prepare the looper
        if(activity != null && Looper.myLooper() == null)
            Looper.prepare();
    }

    public void matchContactNumbers(Map<String, Contact> contactsMap) {
        //Get Phone Numbers from another table
        final String[] numberProjection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        };
        // Reads every phone row with no selection; rows are matched to contacts in memory by
        // CONTACT_ID below.
        Cursor phone = new CursorLoader(context,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                numberProjection,
                null, // filter handled below
                null,
                null).loadInBackground();

        if (phone.moveToFirst()) {
            final int numberIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int typeIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            final int idIndex = phone.getColumnIndex( ContactsContract.CommonDataKinds.Phone.CONTACT_ID );

            while (!phone.isAfterLast()) {
                String number = phone.getString(numberIndex);
                // A miss means the contact was left out by the name filter or search, so its
                // number is skipped.
                Contact contact = contactsMap.get(phone.getString(idIndex));
                if (contact == null) {
                    phone.moveToNext();
                    continue;
                }
                int type = phone.getInt(typeIndex);
                // getTypeLabel turns the TYPE int into a label such as Mobile, and returns
                // "Custom" when the type is the custom one.
                contact.addNumber(number, ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "Custom").toString());
                phone.moveToNext();
            }

        }
        phone.close();
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... voids) {
        //Columns to read from the contacts table
        final String[] PROJECTION = new String[] {
                ContactsContract.Contacts._ID,
                DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
        };

        //Narrow the contacts down to those matching the search query
        String[] filterArgs = null;
        // An empty query adds no clause; otherwise the text is bound as a LIKE argument wrapped in
        // '%', so "ann" matches "Joanna".
        if (!searchQuery.equals("")) {
            FILTER = FILTER + " AND " + DISPLAY_NAME + " LIKE ? ";
            filterArgs = new String[] {"%" + searchQuery + "%"};
        }

        //Get all contacts from the cursor
        Cursor contacts = new CursorLoader(context,
                ContactsContract.Contacts.CONTENT_URI,
                PROJECTION,
                FILTER,
                filterArgs,
                ORDER).loadInBackground();

        //Create a Contacts list and map
        ArrayList<Contact> contactList = new ArrayList<>();
        // Presized to the row count, the number of contacts to be added.
        Map<String, Contact> contactMap = new HashMap<>(contacts.getCount());
        if(contacts.moveToFirst()) {
            final int contactIdIndex = contacts.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameIndex = contacts.getColumnIndex(DISPLAY_NAME);
            do {
                String contactId = contacts.getString(contactIdIndex);
                String name = contacts.getString(nameIndex);
                Contact contact = new Contact(contactId, name);
                contactMap.put(contactId, contact);
                contactList.add(contact);
            } while(contacts.moveToNext());
        }

        //close the cursor
        contacts.close();

        // Must run after the loop, since it adds numbers to the same Contact objects held in
        // contactList.
        matchContactNumbers(contactMap);

        return contactList;
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> contacts) {
        super.onPostExecute(contacts);

        // With no listener the fetched list is dropped.
        if(listener != null)
            listener.onContactFetch(contacts);
    }
}
