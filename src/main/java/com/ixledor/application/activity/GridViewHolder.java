/*
 * Holds the views of one grid card, so a RecyclerView adapter can fill the date, title, summary,
 * counters, article id and image without looking them up again.
 */
package com.ixledor.application.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.application.R;

public class GridViewHolder extends RecyclerView.ViewHolder{
    public TextView date, summary, likes, comments, title,article_id;
    public ImageView imageView;
    public CardView card_view;
    /**
     * Each view is looked up once from the inflated card. An id missing from the layout leaves its
     * field null.
     */
    public GridViewHolder(View view) {
        super(view);
        date = view.findViewById(R.id.date);
        summary = view.findViewById(R.id.summary);
        title = view.findViewById(R.id.title);
        imageView = view.findViewById(R.id.topImage);
        likes = view.findViewById(R.id.thumb_up_counter);
        comments = view.findViewById(R.id.comment_counter);
        article_id = view.findViewById(R.id.article_id);
        card_view = view.findViewById(R.id.card_view);

    }
}
