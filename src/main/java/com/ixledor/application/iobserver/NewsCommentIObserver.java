package com.ixledor.application.iobserver;

public interface NewsCommentIObserver {
    /**
     * Only the clicked list position is passed; no item data comes with it.
     */
    void onCommentClicked(int position);
}
