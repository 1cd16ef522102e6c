package com.ixledor.application.iobserver;

public interface NewsIObserver {
    /**
     * Click on a news card; every field of the article is passed through as a string.
     */
    void onCardClicked(int position, String title, String summary, String date, String imageURL, String id, String likes, String comments, String creatorID, String article_type, String shares);
}
