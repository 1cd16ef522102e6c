package com.ixledor.application.iobserver;

public interface DistressIObserver {
    /**
     * Click on a distress log card; every field of the entry is passed through as a string.
     */
    void onCardClicked(int position, String name, String type, String messageValue, String status, String receiveTime, String receiveImage, String ratio, String latitude, String longitude, String accuracy, String distress_id, String sender_id);
}
