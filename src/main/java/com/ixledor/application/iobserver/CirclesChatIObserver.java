package com.ixledor.application.iobserver;

public interface CirclesChatIObserver {
    /**
     * Click on a chat card; every field of the card is passed through as a string.
     */
    void onCardClicked(int position, String id, String user, String card_type, String message_date, String userName, String circle_name);
}
