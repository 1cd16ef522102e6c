/*
 * Shows NewsComment rows with the commenter's name, timestamp, text and a round avatar. The avatar
 * drawable comes from the first character of user_name. It serves as the placeholder while Picasso
 * loads the commenter's JPG profile image, keyed by user_id. A tap anywhere on a row goes to the
 * hosting Context, which must implement NewsCommentClick, with the adapter position, the view and
 * the whole list.
 */
package com.ixledor.application.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixledor.application.R;
import com.ixledor.application.beans.NewsComment;
import com.ixledor.application.iobserver.NewsCommentIObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NewsCommentAdapter extends RecyclerView.Adapter<NewsCommentAdapter.NewsCommentHolder>{

    /**
     * The caller's list, kept by reference; its size is the row count.
     */
    List<NewsComment> newsComments;
    private NewsCommentClick onNewsCommentClick;
    private ImageView edit_tapped,delete_tapped;
    public NewsCommentIObserver mObserver;

    /**
     * Implemented by the hosting Context and called from NewsCommentHolder.onClick.
     */
    public interface NewsCommentClick {
        void onNewsCommentClick(int position, View v, List<NewsComment> newsComments);
    }



    /**
     * Stores the observer and logs whether it is null.
     */
    public void setListener(NewsCommentIObserver obs) {
        mObserver = obs;
        if(obs == null){
            System.out.println("CircleMemberIObserver called but is null");
        }else{
            System.out.println("CircleMemberIObserver called is not null");
        }
    }

    /**
     * The cast throws ClassCastException if context does not implement NewsCommentClick.
     */
    public NewsCommentAdapter(List<NewsComment> post, Context context)
    {
        newsComments = post;
        onNewsCommentClick = (NewsCommentClick) context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public NewsCommentAdapter.NewsCommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_card, viewGroup, false);
        return new NewsCommentAdapter.NewsCommentHolder(v);
    }


    @Override
    public void onBindViewHolder(final NewsCommentAdapter.NewsCommentHolder newsCommentHolder, final int i) {
        newsCommentHolder.commentName.setText(newsComments.get(i).user_name );
        newsCommentHolder.dateComment.setText(newsComments.get(i).timestamp);
        newsCommentHolder.commentContent.setText(newsComments.get(i).content);
        // Letter avatar drawable; dots and digits map to named drawables
        String letter = String.valueOf(newsComments.get(i).user_name.charAt(0)).toLowerCase();
        // user_name must be non-empty, or charAt(0) throws. Example: "Zed" gives "z" and a URI
        // ending in drawable/z, while ".net fan" gives ".", which is replaced below by
        // drawable/dot.
        String firstLetter = "android.resource://com.ixledor.application/drawable/" + letter;

        // letter is one character, so at most one check matches; characters other than the dot and
        // digits keep the name built above.
        if(letter.equals(".")){
            firstLetter = "android.resource://com.ixledor.application/drawable/dot";
        }
        if(letter.equals("0")){
            firstLetter = "android.resource://com.ixledor.application/drawable/zero";
        }
        if(letter.equals("1")){
            firstLetter = "android.resource://com.ixledor.application/drawable/one";
        }
        if(letter.equals("2")){
            firstLetter = "android.resource://com.ixledor.application/drawable/two";
        }
        if(letter.equals("3")){
            firstLetter = "android.resource://com.ixledor.application/drawable/three";
        }
        if(letter.equals("4")){
            firstLetter = "android.resource://com.ixledor.application/drawable/four";
        }
        if(letter.equals("5")){
            firstLetter = "android.resource://com.ixledor.application/drawable/five";
        }
        if(letter.equals("6")){
            firstLetter = "android.resource://com.ixledor.application/drawable/six";
        }
        if(letter.equals("7")){
            firstLetter = "android.resource://com.ixledor.application/drawable/seven";
        }
        if(letter.equals("8")){
            firstLetter = "android.resource://com.ixledor.application/drawable/eight";
        }
        if(letter.equals("9")){
            firstLetter = "android.resource://com.ixledor.application/drawable/nine";
        }



        System.out.println("firstLetter "+firstLetter);

        Uri uri = Uri.parse(firstLetter);

        Drawable d;
        // A character with no matching drawable makes openInputStream throw FileNotFoundException,
        // which is caught as IOException, so man_default is used instead. Try-with-resources
        // closes the stream.
        try (InputStream is = newsCommentHolder.itemView.getContext().getContentResolver().openInputStream(uri)) {
            d = Drawable.createFromStream(is, uri.toString());
        } catch (IOException e) {
            d = newsCommentHolder.itemView.getContext().getResources().getDrawable(R.drawable.man_default);
        }

        System.out.println("HOOOOOOOOOOOOOOOOOOOOOLDER "+"https://app.example/android/client/userProfileImages/"+newsComments.get(i).user_id+".JPG");
        // There is no local-only case here: every row requests the remote image for user_id, with
        // d as the placeholder. fit().centerCrop() sizes the image to circleImageView.
        Picasso.get().load("https://app.example/android/client/userProfileImages/"+newsComments.get(i).user_id+".JPG")
                .placeholder(d).fit().centerCrop().into(newsCommentHolder.circleImageView);


    }

    @Override
    public int getItemCount() {
        System.out.println("getItemCount circleMemberList "+newsComments.size());
        return newsComments.size();
    }

    /**
     * Looks up the row's views once and makes the whole row clickable, sending taps to onClick.
     */
    public class NewsCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView commentTitle,commentName,dateComment,commentContent;
        ImageView circleImageView;


        NewsCommentHolder(View itemView) {
            super(itemView);
            commentTitle = (TextView) itemView.findViewById(R.id.commentTitle);
            commentName = (TextView) itemView.findViewById(R.id.commentName);
            dateComment = (TextView) itemView.findViewById(R.id.dateComment);
            commentContent = (TextView) itemView.findViewById(R.id.commentContent);
            circleImageView = (ImageView) itemView.findViewById(R.id.circleImageView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Passes getAdapterPosition, which is RecyclerView.NO_POSITION (-1) while an update is
            // pending, together with the tapped row view and the full list.
            onNewsCommentClick.onNewsCommentClick(NewsCommentHolder.this.getAdapterPosition(), v,newsComments);
        }
    }
}
