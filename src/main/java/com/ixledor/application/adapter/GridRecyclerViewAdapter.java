/*
 * Binds ItemObject news items to GridViewHolder cards whose layout follows the shared
 * StaggeredGridLayoutManager: a span count of one gives the list layout, and more spans give the
 * grid layout. Each card shows the title, date, likes and comments. The summary appears only when
 * it is 120 characters or fewer, and a remote image appears when the item names one. Tapping a
 * card passes all the item's fields to the NewsIObserver set through setListener.
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;
import com.ixledor.application.R;
import com.ixledor.application.activity.GridViewHolder;
import com.ixledor.application.beans.ItemObject;
import com.ixledor.application.iobserver.NewsIObserver;

import java.util.List;

public class GridRecyclerViewAdapter extends RecyclerView.Adapter<GridViewHolder> {

    boolean isGrid;
    private List<ItemObject> itemList;
    private Context context;
    public NewsIObserver mObserver;
    /**
     * The layout manager the caller uses; getItemViewType reads its span count on every call.
     */
    StaggeredGridLayoutManager sGridLayoutManager;

    public GridRecyclerViewAdapter(Context context, List<ItemObject> itemList, StaggeredGridLayoutManager sGridLayoutManager) {
        this.itemList = itemList;
        this.context = context;
        this.sGridLayoutManager = sGridLayoutManager;
    }

    public void setListener(NewsIObserver obs) {
        mObserver = obs;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 comes from a span count of 1. Inflating with a null root means the item
        // root's layout_ attributes are not turned into layout params here.
        if(viewType == 0){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_list_item_list, null);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_list_item_grid, null);
        }
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {

        // getImageURL must be non-null, because equals is called on it. An empty string hides the
        // image; otherwise the image is shown and loaded. Visibility is set in both branches
        // because holders are reused and may still carry the other state.
        if (itemList.get(position).getImageURL().equals("")){
            holder.title.setText(itemList.get(position).getTitle());
            holder.date.setText(itemList.get(position).getDate());
            // Summaries longer than 120 characters are hidden rather than cut: a 121-character
            // summary is GONE, and a 120-character one is shown.
            if(itemList.get(position).getSummary().length()>120){
                holder.summary.setVisibility(View.GONE);
            }else{
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(itemList.get(position).getSummary());
            }
            holder.likes.setText(itemList.get(position).getLikes());
            holder.comments.setText(itemList.get(position).getComments());
            holder.imageView.setVisibility(View.GONE);
        }else{
            holder.title.setText(itemList.get(position).getTitle());
            holder.date.setText(itemList.get(position).getDate());
            if(itemList.get(position).getSummary().length()>120){
                holder.summary.setVisibility(View.GONE);
            }else{
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(itemList.get(position).getSummary());
            }
            holder.likes.setText(itemList.get(position).getLikes());
            holder.comments.setText(itemList.get(position).getComments());
            holder.imageView.setVisibility(View.VISIBLE);
            // ic_picture shows while Picasso fetches the file named by getImageURL under the news
            // media path. resize(150,130) decodes it to 150 by 130 pixels.
            Drawable placeholder = context.getResources().getDrawable(R.drawable.ic_picture);
            Uri uri = Uri.parse("https://app.example/backend/files/news_media/"+itemList.get(position).getImageURL());
            System.out.println("URIIII "+uri);
            Picasso.get().load(uri)
                    .resize(150,130)
                    .placeholder(placeholder)
                    .into(holder.imageView);
        }

        // mObserver is used without a null check, so setListener must be called before any card is
        // tapped. position is the index captured at bind time.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mObserver.onCardClicked(
                        position,
                        itemList.get(position).getTitle(),
                        itemList.get(position).getSummary(),
                        itemList.get(position).getDate(),
                        itemList.get(position).getImageURL(),
                        itemList.get(position).getId(),
                        itemList.get(position).getLikes(),
                        itemList.get(position).getComments(),
                        itemList.get(position).getCreatorID(),
                        itemList.get(position).getArticleType(),
                        itemList.get(position).getShares());
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Example: a manager with a span count of 2 gives type 1, so onCreateViewHolder inflates
        // news_list_item_grid.
        if(sGridLayoutManager.getSpanCount() == 1){
            return 0;
        }else{
            return 1;
        }

    }
}
