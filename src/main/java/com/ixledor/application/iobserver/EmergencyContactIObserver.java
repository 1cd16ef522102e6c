package com.ixledor.application.iobserver;

/**
 * Delete and edit both receive the contact's name, phone and id along with the position.
 */
public interface EmergencyContactIObserver {
    void onDeleteClicked(int position, String name, String phone, String id);
    void onEditClicked(int position, String name, String phone, String id);
}
