/*
 * Follows the news flow against the test server: from the home news tile to the list, into one
 * article, and back. The article checks cover its fields, the external read link, one vote per
 * user, posting a comment and the report-abuse dialog, whose report the server records. Resuming
 * the list at the end shows that opening an article clears its NEW marker while unread ones keep
 * it.
 */
package com.beltato;

import static com.beltato.BrowseTest.list;
import static com.beltato.BrowseTest.open;
import static com.beltato.BrowseTest.row;
import static com.beltato.BrowseTest.tap;
import static com.beltato.BrowseTest.text;
import static com.beltato.BrowseTest.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class NewsTest extends ServerTestBase {
	@Test
	public void newsArticleShowsVotesOnceAndTakesComments() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivNewsEvents).performClick();
		BasicListActivity news = open(home, BasicListActivity.class);
		ListView lv = list(news);
		waitForNames(lv, "Voting opens for the 2015 Best of the City awards", "Five new buffets worth the line", "Downtown's arts district after dark");
		assertEquals("NEW", text(row(lv, 0), R.id.ListItem_tvPreText));
		assertNull(text(row(lv, 2), R.id.ListItem_tvPreText));

		tap(lv, 0);
		// The article starts asynchronously after the tap, so the test waits for the intent before
		// open consumes it.
		waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
		NewsArticleActivity article = open(news, NewsArticleActivity.class);
		View screen = article.getWindow().getDecorView();
		assertEquals("Voting opens for the 2015 Best of the City awards", text(screen, R.id.tvArticleTitle));
		assertEquals("City Guide Staff", text(screen, R.id.tvArticleSource));
		// Only the first 38 characters are compared, the exact length of the expected sentence,
		// since the content goes on past it.
		assertEquals("Voting for next year's awards is open.", text(screen, R.id.tvContent).substring(0, 38));
		waitFor(() -> article.findViewById(R.id.ivThumbnail).getVisibility() == View.VISIBLE);
		article.findViewById(R.id.clickReadArticle).performClick();
		// The read link opens the article's address on the test server rather than showing it in
		// the app.
		assertEquals(server.getBaseUrl() + "articles/eb1bc2b4aba9e23796f85110636131e4", shadowOf(article).getNextStartedActivity().getDataString());

		// Upvote raises 2 to 3; the next downvote is refused with a toast and downvotes stay at 0.
		assertEquals("2", text(screen, R.id.tvNumUpvotes));
		article.findViewById(R.id.ivUpvote).performClick();
		waitFor(() -> "3".equals(text(screen, R.id.tvNumUpvotes)));
		article.findViewById(R.id.ivDownvote).performClick();
		assertEquals("You have already voted on this article.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(screen, R.id.tvNumDownVotes));

		assertEquals("2 Comments", text(screen, R.id.tvNumComments));
		ViewGroup comments = article.findViewById(R.id.comment_list);
		// The comment list starts expanded: the first click hides it and the second shows it
		// again.
		article.findViewById(R.id.ivExpandComments).performClick();
		assertEquals(View.GONE, comments.getVisibility());
		article.findViewById(R.id.ivExpandComments).performClick();
		assertEquals(View.VISIBLE, comments.getVisibility());
		((EditText) article.findViewById(R.id.editComment)).setText("See you at the polls");
		article.findViewById(R.id.clickPostComment).performClick();
		waitFor(() -> "3 Comments".equals(text(screen, R.id.tvNumComments)));
		// The new comment goes to the top under the signed-in user's name, pushing the earlier
		// ones down.
		assertEquals("See you at the polls", text(comments.getChildAt(0), R.id.tvCommentText));
		assertEquals("Demo", text(comments.getChildAt(0), R.id.tvUsername));

		// Index 2 is the second earlier comment after the insert. Confirming the report hides it
		// once the main looper runs, and the server records one report carrying its comment id.
		View silver = comments.getChildAt(2);
		assertEquals("Silver Crown all the way.", text(silver, R.id.tvCommentText));
		silver.findViewById(R.id.tvReportAbuse).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, silver.getVisibility());
		waitFor(() -> server.getReports().size() == 1);
		assertEquals("e85529c26a6367f0a90896c334eac499", server.getReports().get(0).getAsJsonObject().get("commentid").getAsString());

		// Calling onResume directly makes the list reload: the opened first article loses NEW, the
		// second keeps it.
		news.onResume();
		waitFor(() -> text(row(lv, 0), R.id.ListItem_tvPreText) == null);
		assertEquals("NEW", text(row(lv, 1), R.id.ListItem_tvPreText));

	}
}
