package com.ixledor.application.iobserver;

public interface BookingIObserver {
    /**
     * Passes the clicked list position and the id of the entry to cancel.
     */
    void onCancelClicked(int position,String id);
}
