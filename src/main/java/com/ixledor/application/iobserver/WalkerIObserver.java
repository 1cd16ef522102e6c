package com.ixledor.application.iobserver;

public interface WalkerIObserver {
    /**
     * Click on a card; card_type lets one handler tell different kinds of card apart.
     */
    void onCardClicked(int position, String id, String card_type);
}
