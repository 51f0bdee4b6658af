/*
 * Exercises the review list and add-review screens: listing, writing, editing and deleting
 * reviews, and the voting follow-up offered after a rating. The static helpers chain together:
 * open clicks a control, builds AddReviewActivity from the intent the list started for a result,
 * and stores that intent as the screen's decor-view tag. submit rates and posts, waiting until the
 * form is gone. back closes the screen and hands the list a cancelled result built from the stored
 * intent, so back only works on a screen that came from open. reviews waits for an exact row
 * count, doubling as the assertion.
 */
package com.beltato;

import static com.beltato.BrowseTest.row;
import static com.beltato.PlaceTest.text;
import static com.beltato.VotingTest.check;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReviewsTest extends ServerTestBase {
	/**
	 * Indexed by rating minus one, so a rating of 1 to 5 maps to its star; 0 or 6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final int[] STARS = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };

	static ListView reviews(ReviewListActivity list, int count) {
		ListView lv = list.findViewById(R.id.lvReviews);
		// The list loads asynchronously, so the wait needs both an adapter and exactly count rows;
		// a wrong count shows as a 30-second timeout rather than an assertion failure.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	static AddReviewActivity open(ReviewListActivity list, View control) {
		control.performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		AddReviewActivity screen = PlaceTest.start(AddReviewActivity.class, intent);
		// Keeps the request intent on the screen itself so back can later answer the list with the
		// same intent it started.
		screen.getWindow().getDecorView().setTag(intent);
		return screen;
	}

	static AddReviewActivity review(ReviewListActivity list, View control, int stars, String words) {
		return submit(open(list, control), stars, words);
	}

	static AddReviewActivity submit(AddReviewActivity screen, int stars, String words) {
		// Waits for every outstanding API reply first, so the clicks act on a screen whose own
		// requests have all been answered.
		waitForReplies();
		screen.findViewById(STARS[stars - 1]).performClick();
		((EditText) screen.findViewById(R.id.editReview)).setText(words);
		screen.findViewById(R.id.btnSubmitReview).performClick();
		// The edit field leaving the view hierarchy marks that the submit reply arrived and the
		// screen moved on to its follow-up content.
		waitFor(() -> screen.findViewById(R.id.editReview) == null);
		return screen;
	}

	static void back(ReviewListActivity list, AddReviewActivity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		waitFor(screen::isFinishing);
		// Robolectric does not carry a finished screen's result back on its own, so it is
		// delivered here; the following reviews calls then wait for the list's new count.
		shadowOf(list).receiveResult((Intent) screen.getWindow().getDecorView().getTag(), Activity.RESULT_CANCELED, null);
	}

	static ReviewListActivity listOf(String pid, String lid) {
		return startSignedIn(ReviewListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class).putExtra("pid", pid).putExtra("lid", lid));
	}

	@Test
	public void writeReviewFromPlaceScreenThenDeleteIt() {
		PropertyViewActivity place = PlaceTest.openFromList(VotingTest.BUFFET, "Best Buffet", "Golden Buffet");
		assertEquals("0 REVIEWS", text(place, R.id.tvReviewButton));
		place.findViewById(R.id.tvReviewButton).performClick();
		ReviewListActivity list = PlaceTest.start(ReviewListActivity.class, PlaceTest.next(place));
		ListView lv = reviews(list, 0);
		// With zero rows the empty-list message must be visible.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoReviews).getVisibility());

		// A 5-star rating is what makes the screen offer voting, as the label below shows.
		AddReviewActivity screen = review(list, list.findViewById(R.id.btnWriteReview), 5, "Crab legs all day.");
		assertEquals("Since you rated this property a 5 star, would you like to vote for this property in one of these categories?",
				text(screen, R.id.tvVotingLabel));
		back(list, screen, R.id.btnNoThanks);
		reviews(list, 1);
		View mine = row(lv, 0);
		assertEquals("Demo", text(mine, R.id.tvScreenName));
		assertEquals("Crab legs all day.", text(mine, R.id.tvReviewText));
		assertEquals(5f, ((RatingBar) mine.findViewById(R.id.rbStars)).getRating(), 0f);
		mine.findViewById(R.id.tvDelete).performClick();
		reviews(list, 0);
	}

	@Test
	public void editOwnReviewOnlyAndThankYouWhenNothingToVote() {
		ReviewListActivity list = listOf("0aacb0c6ada6cb2c7b0d2ce70f995339", PlaceTest.RED_ROCK);
		ListView lv = reviews(list, 2);
		waitFor(() -> text(list, R.id.tvReviewsTitle).length() > 0);
		// Row 0 here belongs to another user, so its edit controls are hidden.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.llEditControls).getVisibility());
		AddReviewActivity screen = review(list, list.findViewById(R.id.btnWriteReview), 3, "Good steak.");
		// With a 3-star rating no voting is offered; the screen thanks the user by place name
		// instead.
		assertEquals("Thank you for rating and reviewing Red Rock Steakhouse!", text(screen, R.id.tvCompleteTitle));
		back(list, screen, R.id.btnBackToReviews);
		reviews(list, 3);

		// The new review is now row 0, and its edit control opens the screen prefilled with the
		// saved text and stars.
		AddReviewActivity prefilled = open(list, row(lv, 0).findViewById(R.id.tvEdit));
		assertEquals("Good steak.", text(prefilled, R.id.editReview));
		// Star 3 yellow and star 4 gray mean the prefilled rating is exactly 3.
		assertEquals(R.drawable.icon_star_yellow, shadowOf(((ImageView) prefilled.findViewById(R.id.ivStar3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_star_gray, shadowOf(((ImageView) prefilled.findViewById(R.id.ivStar4)).getDrawable()).getCreatedFromResId());
		screen = submit(prefilled, 4, "Better steak.");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvCompleteTitle).getVisibility());
		back(list, screen, R.id.btnBackToReviews);
		// The reload is asynchronous, so the wait is on the new text; the count staying at 3 shows
		// the edit replaced the review rather than adding one.
		waitFor(() -> text(row(lv, 0), R.id.tvReviewText).equals("Better steak."));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(4f, ((RatingBar) row(lv, 0).findViewById(R.id.rbStars)).getRating(), 0f);
	}

	@Test
	public void reviewVoteFollowUpOrdersRankedPlaces() {
		ReviewListActivity list = listOf("3030b07974f6542976224fd21099abb5", PlaceTest.SILVER_CROWN);
		reviews(list, 1);
		AddReviewActivity screen = review(list, list.findViewById(R.id.btnWriteReview), 4, "");
		// Choosing a category and submitting shows a ranking step; here it lists 3 places to
		// order.
		check(screen, R.id.rgVotingSubcategories, "Best Steakhouse");
		VotingTest.tap(screen, R.id.llContent, screen.findViewById(R.id.btnSubmit));
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.llRankings)).getChildCount());
		VotingTest.save(screen, R.id.llContent);
		// After the vote is saved, the label switches to offering another category, and a second
		// category is chosen below.
		assertEquals("Would you like to vote for this property in another category?", text(screen, R.id.tvVotingLabel));
		check(screen, R.id.rgVotingSubcategories, "Best Pool");
		VotingTest.tap(screen, R.id.llContent, screen.findViewById(R.id.btnSubmit));

		// A second property, with no reviews yet, is rated and then voted into the same category.
		ReviewListActivity other = listOf("e95da6e7b8c65c9801de2b7115004398", "376277a20d5007f2ccb50031b2e90cab");
		reviews(other, 0);
		AddReviewActivity second = review(other, other.findViewById(R.id.btnWriteReview), 5, "");
		check(second, R.id.rgVotingSubcategories, "Best Pool");
		VotingTest.tap(second, R.id.llContent, second.findViewById(R.id.btnSubmit));
		// The pairwise choice is answered with Desert Palms Hotel before saving; the place screen
		// must then list Best Pool with rank #1.
		check(second, R.id.rgBinarySort, "Desert Palms Hotel");
		VotingTest.save(second, R.id.llContent);
		ViewGroup votes = PlaceTest.open("376277a20d5007f2ccb50031b2e90cab").findViewById(R.id.llEditableSubcategories);
		assertEquals("Best Pool", text(votes, R.id.tvDescription));
		assertEquals("#1", text(votes, R.id.tvRank));
	}
}
