package com.ixledor.application.iobserver;

import com.ixledor.application.beans.Contacts;

import java.util.List;

public interface ContactsIObserverTest {
    /**
     * Same shape as ContactsIObserver, but takes a List of Contacts rather than an ArrayList of
     * Contact.
     */
    void onCardClicked(int position, String name, String phone, List<Contacts> contact_list);
}
