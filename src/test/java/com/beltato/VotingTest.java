package com.beltato;

import static com.beltato.PlaceTest.open;
import static com.beltato.PlaceTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.beltato.util.RankSorter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VotingTest extends ServerTestBase {
	static final String BUFFET = "2339760efcd369796ed7e1ed6bf55536";

	static void check(Activity screen, int groupId, String label) {
		ViewGroup group = screen.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++)
			if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label))
				((RadioButton) group.getChildAt(i)).setChecked(true);
	}

	static void vote(PropertyViewActivity place, String subcategory) {
		if (place.findViewById(R.id.flVotingContent).getVisibility() != View.VISIBLE)
			place.findViewById(R.id.tvVotingHeader).performClick();
		check(place, R.id.rgVotingSubcategories, subcategory);
		tap(place, R.id.flVotingContent, place.findViewById(R.id.btnSubmit));
	}

	/** Taps a control of the panel shown in the container, and waits for the next panel. */
	static void tap(Activity screen, int containerId, View control) {
		View panel = ((ViewGroup) screen.findViewById(containerId)).getChildAt(0);
		control.performClick();
		waitFor(() -> ((ViewGroup) screen.findViewById(containerId)).getChildAt(0) != panel);
	}

	/** Taps the panel's last control, its save button. */
	static void save(Activity screen, int containerId) {
		ViewGroup panel = (ViewGroup) ((ViewGroup) screen.findViewById(containerId)).getChildAt(0);
		tap(screen, containerId, panel.getChildAt(panel.getChildCount() - 1));
	}

	@Test
	public void voteThenPickBetterThenRateAndReview() {
		PropertyViewActivity golden = PlaceTest.openFromList(BUFFET, "Best Buffet", "Golden Buffet");
		vote(golden, "Best Buffet");
		assertEquals(View.VISIBLE, golden.findViewById(R.id.llShare).getVisibility());
		assertEquals("This is your current vote:", text(golden, R.id.tvEditableLabel));
		assertEquals("Would you mind rating Golden Buffet?", text(golden, R.id.tvRatingLabel));
		((RatingBar) golden.findViewById(R.id.rbRating)).setRating(4);
		((EditText) golden.findViewById(R.id.etReviewText)).setText("Crab legs!");
		tap(golden, R.id.flVotingContent, golden.findViewById(R.id.btnSubmitReview));
		assertEquals("Thank you for rating and reviewing Golden Buffet!", text(golden, R.id.tvCompleteTitle));

		PropertyViewActivity feast = open("5f7b4fa61660e9e226f5199239ec6e9f");
		vote(feast, "Best Buffet");
		assertEquals(2, ((ViewGroup) feast.findViewById(R.id.rgBinarySort)).getChildCount());
		check(feast, R.id.rgBinarySort, "Feast Garden Buffet");
		save(feast, R.id.flVotingContent);

		PropertyViewActivity again = open(PlaceTest.GOLDEN);
		assertEquals("#2", text(again.findViewById(R.id.llEditableSubcategories), R.id.tvRank));
		assertEquals("1", text(again, R.id.tvRatingCount));
	}

	static void drag(View handle, int dy) {
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
		for (int y = 500; y >= 500 + dy; y -= 10)
			handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragOrdersThreeAndEditDeletesTheTappedRow() {
		PropertyViewActivity silver = open(PlaceTest.SILVER_CROWN);
		vote(silver, "Best Steakhouse");
		RankSorter sorter = silver.findViewById(R.id.llRankings);
		View last = sorter.getChildAt(2);
		assertEquals("Silver Crown Resort", text(last, R.id.tvPropertyName));
		drag(last.findViewById(R.id.draghandle), -last.getTop());
		assertEquals("#1", text(last, R.id.tvRank));
		save(silver, R.id.flVotingContent);
		assertEquals("#1", text(silver.findViewById(R.id.llEditableSubcategories), R.id.tvRank));

		PropertyViewActivity red = open(PlaceTest.RED_ROCK);
		red.findViewById(R.id.tvVotingHeader).performClick();
		ViewGroup editable = red.findViewById(R.id.llEditableSubcategories);
		assertEquals("#2", text(editable, R.id.tvRank));
		tap(red, R.id.flVotingContent, editable.getChildAt(0));
		RankSorter edit = red.findViewById(R.id.llRankings);
		assertEquals("Prime Cut Grill", text(edit.getChildAt(2), R.id.tvPropertyName));
		tap(red, R.id.flVotingContent, edit.getChildAt(2).findViewById(R.id.btnDeleteRank));
		assertEquals("Red Rock Steakhouse", text(((RankSorter) red.findViewById(R.id.llRankings)).getChildAt(1), R.id.tvPropertyName));
		save(red, R.id.flVotingContent);
		assertEquals("#2", text(red.findViewById(R.id.llEditableSubcategories), R.id.tvRank));
	}

	@Test
	public void voteCodePreselectsAndVotingNeedsAChoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyViewActivity.class)
				.putExtra("locationId", PlaceTest.SILVER_CROWN).putExtra("voteSubcategoryId", BUFFET);
		PropertyViewActivity place = PlaceTest.loaded(startSignedIn(PropertyViewActivity.class, intent));
		assertEquals(View.VISIBLE, place.findViewById(R.id.flVotingContent).getVisibility());
		RadioGroup choices = place.findViewById(R.id.rgVotingSubcategories);
		assertEquals("Best Buffet", ((RadioButton) choices.findViewById(choices.getCheckedRadioButtonId())).getText().toString());
		choices.clearCheck();
		place.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please select a subcategory to vote for.", ShadowToast.getTextOfLatestToast());
		place.findViewById(R.id.tvVotingHeader).performClick();
		assertEquals(View.GONE, place.findViewById(R.id.flVotingContent).getVisibility());
	}
}
