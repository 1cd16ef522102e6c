package com.ixledor.application.iobserver;

public interface UserCircleIObserver {
    /**
     * Click on a circle card, carrying the circle id, the card id and the user id.
     */
    void onCardClicked(int position, String circle_id, String id, String user_id);
}
