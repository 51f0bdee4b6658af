/*
 * Robolectric tests for the signed-in user's own lists against the ServerTestBase server:
 * favorites, the to-do list and rankings. Each test opens a drawer row on HomeActivity and turns
 * the recorded intent into the next screen with BrowseTest.open. The helpers read rows back as
 * names or flattened text, and waitFor guards every read that depends on an asynchronous response.
 * The rankings tests also read the server's stored order through ranked, so a change that shows on
 * screen but never reaches the server still fails.
 */
package com.beltato;

import static com.beltato.BrowseTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.api.APIResponse;
import com.beltato.api.BasicListItem;
import com.beltato.api.Property;
import com.beltato.api.PropertyListResult;
import com.beltato.util.RankSorter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyListsTest extends ServerTestBase {
	/**
	 * Subcategory id used both by ranked and by the PropertyListProvider in
	 * sortRankingsByDragAndSubmit, so both tests read and change the same ranking.
	 */
	private static final String STEAK_SID = "929af804903cb28fa953c45e5934dec7";

	/**
	 * row is both the adapter position and the id given to performItemClick, so the tests depend
	 * on the drawer's order (5, 6 and 7 as used below). The click only records a started intent;
	 * open launches it as the given class.
	 */
	private static <T extends Activity> T fromDrawer(int row, Class<T> screen) {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		ListView drawer = home.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		return open(home, screen);
	}

	/**
	 * Depth-first: a TextView gives its text, a ViewGroup joins its children with '|', and any
	 * other view gives an empty string. A bar is added only once something precedes it, so an
	 * empty later child still leaves one: a rank row reads '#1|Red Rock Steakhouse|', and two such
	 * rows join as '...Steakhouse||#2...'.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		// The instanceof test sits in the loop condition, so a plain View skips the loop and
		// returns an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.append(all.length() > 0 ? "|" : "").append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/** The list's item rows once it has the given number of rows (title and footer included). */
	private static List<String> rows(BasicListActivity list, int count) {
		ListView view = list.findViewById(R.id.lvBasicListItems);
		// Waiting for the exact count makes the call block until the whole list has loaded; rows
		// with a null item are skipped, so rows(list, 4) yields two names.
		waitFor(() -> view.getAdapter().getCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			if (view.getAdapter().getItem(i) != null)
				names.add(((BasicListItem) view.getAdapter().getItem(i)).getMainText());
		return names;
	}

	private static View row(BasicListActivity list, int position) {
		return BrowseTest.row(BrowseTest.list(list), position);
	}

	private static void tap(BasicListActivity list, int position) {
		BrowseTest.tap(BrowseTest.list(list), position);
	}

	private static List<String> ranked(String sid) {
		List<String> names = new ArrayList<String>();
		// Reads the ranking straight from the API, not the screen. The callback appends an empty
		// string as an end marker after all names; waitFor watches for it and subList drops it, so
		// an empty ranking still returns an empty list.
		api().getMyRankingsProperties(sid, new APIResponse<PropertyListResult>() {
			@Override
			public void onSuccess(PropertyListResult result) {
				for (Property p : result.getProperties())
					names.add(p.getPropertyName());
				names.add("");
			}
		});
		waitFor(() -> names.contains(""));
		return names.subList(0, names.size() - 1);
	}

	@Test
	public void favoritesGroupedByCategoryOpenPlaceAndShare() {
		MyFavoritesActivity favorites = fromDrawer(6, MyFavoritesActivity.class);
		LinearLayout items = favorites.findViewById(R.id.llItems);
		waitFor(() -> items.getChildCount() > 0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			shown.add(((TextView) items.getChildAt(i).findViewById(R.id.ListItem_tvMainText)).getText().toString());
		// Category headers and places share llItems, so index 3 is the second place and index 2 a
		// header.
		assertEquals(Arrays.asList("ARTS & ENTERTAINMENT", "Pulse Nightclub", "EAT & DRINK", "Red Rock Steakhouse", "Bean There Coffee - Fashion Square"), shown);

		items.getChildAt(3).performClick();
		Intent place = shadowOf(favorites).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("ffaa26154f4e77bb7c46aca9a4a0ec22", place.getStringExtra("locationId"));
		assertEquals("0aacb0c6ada6cb2c7b0d2ce70f995339", place.getStringExtra("propertyId"));
		// A header click starts nothing, which shows as a null next intent.
		items.getChildAt(2).performClick();
		assertNull(shadowOf(favorites).getNextStartedActivity());

		// With no sharing app installed, share shows the not-found alert instead of starting an
		// activity.
		favorites.findViewById(R.id.tvFavsFacebookShare).performClick();
		assertEquals(favorites.getString(R.string.nofacebook_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void todoListOpensItsPlace() {
		BasicListActivity todo = fromDrawer(7, BasicListActivity.class);
		// Two rows, one of them a null item, so position 1 is the only place.
		assertEquals(Arrays.asList("Neon Nights Revue"), rows(todo, 2));
		tap(todo, 1);
		Intent place = shadowOf(todo).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("48c03e9e76fb93627546cff36bef888b", place.getStringExtra("locationId"));
	}

	@Test
	public void myRankingsListRankedPlacesAndAddOrRemoveThem() {
		BasicListActivity subcategories = fromDrawer(5, BasicListActivity.class);
		// Four rows: two subcategories between two null-item rows; position 1 opens Best
		// Steakhouse.
		assertEquals(Arrays.asList("Best Steakhouse", "Best Casino"), rows(subcategories, 4));
		tap(subcategories, 1);
		BasicListActivity places = open(subcategories, BasicListActivity.class);
		assertEquals(Arrays.asList("Red Rock Steakhouse", "Prime Cut Grill"), rows(places, 4));

		// Position 3 is the footer after the two places; it holds the share, add/remove and sort
		// controls.
		View footer = row(places, 3);
		footer.findViewById(R.id.ivFBShare).performClick();
		assertEquals(places.getString(R.string.nofacebook_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		footer.findViewById(R.id.click_rankings_add_remove).performClick();
		BasicListActivity add = open(places, BasicListActivity.class);
		// The add/remove list shows every place in the subcategory, with ranked ones ending in the
		// ranked label; position 3 starts unranked.
		assertEquals(Arrays.asList("Red Rock Steakhouse", "Prime Cut Grill", "Silver Crown Resort"), rows(add, 5));
		String ranked = add.getString(R.string.ranked);
		assertTrue(texts(row(add, 1)).endsWith(ranked));
		assertTrue(!texts(row(add, 3)).endsWith(ranked));
		// The tap toggles ranking on the server and the label updates asynchronously; ranked then
		// shows the place added last.
		tap(add, 3);
		waitFor(() -> texts(row(add, 3)).endsWith(ranked));
		assertEquals(Arrays.asList("Red Rock Steakhouse", "Prime Cut Grill", "Silver Crown Resort"), ranked(STEAK_SID));
		// Tapping a ranked row removes it, and the other two keep their relative order.
		tap(add, 1);
		waitFor(() -> !texts(row(add, 1)).endsWith(ranked));
		assertEquals(Arrays.asList("Prime Cut Grill", "Silver Crown Resort"), ranked(STEAK_SID));
	}

	@Test
	public void sortRankingsByDragAndSubmit() {
		// Starts the place list directly with a rankings provider, then waits for its four rows so
		// the footer at position 3 exists.
		BasicListActivity places = startSignedIn(BasicListActivity.class, new Intent().putExtra("listProvider", new PropertyListProvider("rankings", STEAK_SID, "Best Steakhouse")));
		rows(places, 4);
		row(places, 3).findViewById(R.id.click_rankings_sort).performClick();
		SortRankingsActivity sort = open(places, SortRankingsActivity.class);
		assertEquals("Best Steakhouse", ((TextView) sort.findViewById(R.id.tvTitle)).getText().toString());
		RankSorter sorter = sort.findViewById(R.id.llRankings);
		waitFor(() -> sorter.getChildCount() == 2);
		assertEquals("#1|Red Rock Steakhouse|", texts(sorter.getChildAt(0)));

		sort.findViewById(R.id.btnAddRemove).performClick();
		// peek leaves the intent queued for open, and the same intent is later handed to
		// receiveResult so it matches the request SortRankingsActivity made.
		Intent addIntent = shadowOf(sort).peekNextStartedActivity();
		BasicListActivity add = open(sort, BasicListActivity.class);
		rows(add, 5);
		tap(add, 3);
		waitFor(() -> texts(row(add, 3)).endsWith(add.getString(R.string.ranked)));
		// Position 4 is the add list's footer and finishes that screen. The result is delivered by
		// hand as RESULT_CANCELED, yet the sorter reloads to three entries.
		row(add, 4).performClick();
		assertTrue(add.isFinishing());
		shadowOf(sort).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		waitFor(() -> sorter.getChildCount() == 3);
		assertEquals("#3|Silver Crown Resort|", texts(sorter.getChildAt(2)));

		// obtain takes downTime, eventTime, action, x, y and metaState: the handle is pressed at y
		// 0 and dragged to y 400 in one move, which carries the first entry to the end and
		// renumbers the ranks 1 to 3.
		View handle = sorter.getChildAt(0).findViewById(R.id.draghandle);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
		assertEquals("#1|Prime Cut Grill||#2|Silver Crown Resort||#3|Red Rock Steakhouse|", texts(sorter));
		// Submit sends the new order and closes the screen; ranked then confirms the server stored
		// it.
		sort.findViewById(R.id.btnSubmitVote).performClick();
		waitFor(sort::isFinishing);
		assertEquals(Arrays.asList("Prime Cut Grill", "Silver Crown Resort", "Red Rock Steakhouse"), ranked(STEAK_SID));
	}
}
