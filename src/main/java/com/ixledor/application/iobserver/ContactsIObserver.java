package com.ixledor.application.iobserver;

import com.ixledor.application.beans.Contact;

import java.util.ArrayList;

public interface ContactsIObserver {
    /**
     * Click on a contact card; the whole contact list is passed along with the chosen name and
     * phone.
     */
    void onCardClicked(int position, String name, String phone, ArrayList<Contact> contact_list);
}
