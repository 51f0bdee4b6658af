/*
 * Shows one news article passed in through the intent, lets the user vote it up or down, and hosts
 * a comments fragment. onCreateAuthenticated reads the serialized Article and its id, fills the
 * title, source, thumbnail and HTML body, and wires the read-article link and both vote icons.
 * Both icons share onClick, which tells them apart by view id and updates the matching count from
 * the server result. The comments list, the article id and the type string article are exposed
 * through the CommentActivity methods.
 */
package com.beltato;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.Article;
import com.beltato.api.Comment;
import com.beltato.api.VoteResult;
import com.beltato.helpers.WebImage;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewsArticleActivity extends APIActivity implements CommentActivity, View.OnClickListener {

    Article article;
    String articleId;
    ImageView ivUpVote;
    ImageView ivDownVote;
    TextView tvNumUpvotes;
    TextView tvNumDownvotes;
    /**
     * Taken from the article in onCreateAuthenticated; getComments returns it, so it stays null
     * until that runs.
     */
    List<Comment> comments;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreateAuthenticated(boolean newSession) {
        this.setContentView(R.layout.activity_news_article);

        article = (Article) this.getIntent().getSerializableExtra("article");
        articleId = this.getIntent().getStringExtra("articleId");
        // The intent must carry an article extra; the articleId extra is copied onto it because
        // voting and getId read the id from the article.
        article.setArticleId(articleId);

        TextView tvArticleTitle = (TextView) this.findViewById(R.id.tvArticleTitle);
        TextView tvArticleSource = (TextView) this.findViewById(R.id.tvArticleSource);
        ImageView ivThumbnail = (ImageView)this.findViewById(R.id.ivThumbnail);
        TextView tvContent = (TextView) this.findViewById(R.id.tvContent);
        View readArticle = this.findViewById(R.id.clickReadArticle);
        ivUpVote = (ImageView) this.findViewById(R.id.ivUpvote);
        ivDownVote = (ImageView) this.findViewById(R.id.ivDownvote);
        tvNumUpvotes = (TextView) this.findViewById(R.id.tvNumUpvotes);
        tvNumDownvotes = (TextView) this.findViewById(R.id.tvNumDownVotes);

        tvArticleTitle.setText(article.getTitle());
        tvArticleSource.setText(article.getFrom());
        // Weak references let the image load finish without keeping the activity or the view
        // alive.
        WebImage.load(new WeakReference<Activity>(this), article.getImage(), new WeakReference<ImageView>(ivThumbnail));

        // The description is HTML; LinkMovementMethod makes the links inside it tappable.
        tvContent.setText(Html.fromHtml(article.getDescription()));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        
        readArticle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Opens the article URL in whichever app handles ACTION_VIEW for it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getUrl()));
				NewsArticleActivity.this.startActivity(browserIntent);
			}
		});

        ivUpVote.setOnClickListener(this);
        ivDownVote.setOnClickListener(this);
        // Initial counts come from the article as passed in; a later successful vote replaces one
        // of them with the server count.
        tvNumUpvotes.setText(String.valueOf(article.getUpVotes()));
        tvNumDownvotes.setText(String.valueOf(article.getDownVotes()));

        comments = article.getComments();


        // Added after comments is set, into commentsFrame.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.commentsFrame, new CommentsFragment());
        ft.commit();
    }

    public void onClick(final View view) {
        // hasVoted blocks a second vote either way; it is set only in the success callback below.
        if (article.isHasVoted()) {
            Toast.makeText(this, R.string.you_already_voted, Toast.LENGTH_SHORT).show();
        } else {
            // Any view other than the up icon is sent as a down vote; the type string matches
            // getIdType.
            apiClient.postVote(article.getArticleId(), "article", view.getId() == R.id.ivUpvote ? "up" : "down",
                    new AuthAPIResponse<VoteResult>() {
                        @Override
                        public void onSuccess(VoteResult result) {
                            article.setHasVoted(true);

                            // The result count replaces only the tapped side's number; the other
                            // count stays as it was.
                            if (view.getId() == R.id.ivUpvote) {
                                tvNumUpvotes.setText(String.valueOf(result.getVoteCount()));
                            } else if (view.getId() == R.id.ivDownvote) {
                                tvNumDownvotes.setText(String.valueOf(result.getVoteCount()));
                            }
                        }
                    }
            );
        }
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getId() {
        return article.getArticleId();
    }

    public String getIdType() {
        return "article";
    }

}
