package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.ixledor.application.activity.Home;
import com.ixledor.application.activity.NewsContributor;
import com.ixledor.application.activity.NewsDetail;
import com.ixledor.application.activity.TabbedNewsLogsHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The news feed, an article's detail with its likes, shares and comments, and the contributor request. */
public class NewsTest extends AppTestBase {

    @Test
    public void readLikeShareAndCommentOnAnArticle() throws Exception {
        TabbedNewsLogsHome tabs = openNews();
        RecyclerView articles = tabs.findViewById(R.id.recycler_view);
        waitFor(() -> articles.getChildCount() == 2);
        tabs.findViewById(R.id.list).performClick();
        waitFor(() -> articles.findViewHolderForAdapterPosition(0) != null && articles.findViewHolderForAdapterPosition(0).getItemViewType() == 0);
        assertEquals(1, ((StaggeredGridLayoutManager) articles.getLayoutManager()).getSpanCount());
        View first = articles.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Stay alert on night walks", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.findViewById(R.id.card_view).performClick();
        NewsDetail detail = next(tabs, NewsDetail.class);
        waitFor(() -> detail.findViewById(R.id.muted_text).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.like_news_article).performClick();
        waitFor(() -> ((TextView) detail.findViewById(R.id.number_likes)).getText().toString().equals("4"));
        detail.findViewById(R.id.ic_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals("Stay alert on night walks Walk in lit streets, share your trip with a friend and keep your phone charged.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> ((TextView) detail.findViewById(R.id.ic_share_counter)).getText().toString().equals("1"));

        detail.findViewById(R.id.add_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.extra_info)).setText("Stay safe");
        dialog.findViewById(R.id.thumb_up).performClick();
        waitFor(() -> server.requests("upload_comment").size() == 1 && shadowOf(detail).peekNextStartedActivity() != null);
        NewsDetail commented = next(detail, NewsDetail.class);
        RecyclerView comments = commented.findViewById(R.id.rv);
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("Stay safe", ((TextView) comments.getChildAt(0).findViewById(R.id.commentContent)).getText().toString());
        assertEquals("Comments (1)", ((TextView) commented.findViewById(R.id.commentTitle)).getText().toString());
        assertEquals("1", ((TextView) commented.findViewById(R.id.ic_share_counter)).getText().toString());
    }

    @Test
    public void askToBecomeAContributor() throws Exception {
        TabbedNewsLogsHome tabs = openNews();
        tabs.findViewById(R.id.contributor).performClick();
        NewsContributor contributor = next(tabs, NewsContributor.class);
        contributor.findViewById(R.id.notifyMe).performClick();
        waitFor(() -> "Request received".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Home's bell, then the News tab. */
    private TabbedNewsLogsHome openNews() throws Exception {
        logInNewUser("Ann Doe", "ann@example.com", "+254712345678");
        grantPermissions();
        Home home = startAppToHome();
        home.findViewById(R.id.notificationNews).performClick();
        TabbedNewsLogsHome tabs = next(home, TabbedNewsLogsHome.class);
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(0).view.performClick();
        return tabs;
    }
}
