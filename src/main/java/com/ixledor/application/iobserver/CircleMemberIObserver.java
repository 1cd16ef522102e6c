package com.ixledor.application.iobserver;

/**
 * Row actions on a circle member: calling the given number, or removing the member at a position.
 */
public interface CircleMemberIObserver {
    void onPhoneClicked(int position, String number);
    void onRemoveClicked(int position);
}
