/*
 * Tests the place screen and the screens it leads to, and holds helpers other tests reuse. A place
 * is reached either through openFromList, which builds the intent the category list sends and taps
 * the named row, or through open with a location id; both return only after loaded sees the name.
 * Robolectric records started intents without running them, so next takes the latest and start
 * launches it. The tests cover details, awards and rank lists, rankings paging, the to-do,
 * favorite and location-center toggles, the container screen, report dialogs and their validation,
 * and sharing.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.api.BasicListItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class PlaceTest extends ServerTestBase {
	/**
	 * Ids known to the test server; STEAKHOUSE is a subcategory id and the others are location
	 * ids.
	 */
	static final String SILVER_CROWN = "69197db0611fec85c24c4cf2914ac8f1", RED_ROCK = "ffaa26154f4e77bb7c46aca9a4a0ec22",
			GOLDEN = "fafe0d9a2c8efc21674c763ab5346fc9", STEAKHOUSE = "929af804903cb28fa953c45e5934dec7";

	/** Opens a subcategory's place list as the category list does, and taps a place. */
	static PropertyViewActivity openFromList(String sid, String subcategory, String place) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicListActivity.class)
				.putExtra("enableMap", true).putExtra("enableSort", true)
				.putExtra("listProvider", new PropertyListProvider("subcategory", sid, subcategory));
		BasicListActivity list = startSignedIn(BasicListActivity.class, intent);
		ListView lv = list.findViewById(R.id.lvBasicListItems);
		// A lambda cannot assign a local, so the found index lives in a one-element array; the
		// loop keeps the last match, and the adapter null check covers the list before it first
		// loads.
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof BasicListItem && ((BasicListItem) lv.getAdapter().getItem(i)).getMainText().equals(place))
					row[0] = i;
			return row[0] >= 0;
		});
		// The click only records the intent; next takes it and start launches the place screen.
		lv.performItemClick(lv.getAdapter().getView(row[0], null, lv), row[0], row[0]);
		return loaded(start(PropertyViewActivity.class, next(list)));
	}

	/** The place screen with the extras the app's lists give it. */
	static PropertyViewActivity open(String lid) {
		return loaded(startSignedIn(PropertyViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PropertyViewActivity.class).putExtra("locationId", lid)));
	}

	static PropertyViewActivity loaded(PropertyViewActivity place) {
		// The name field stays empty until the place loads, so a non-empty name marks the request
		// done.
		waitFor(() -> text(place, R.id.tvPropertyName).length() > 0);
		return place;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup carries the activity through create, start and resume, so its loads begin before
		// the test reads it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String rowText(ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		TextView t = v.findViewById(R.id.ListItem_tvMainText);
		// Rows without a main text view fall back to tvTitle; a row with neither throws.
		return (t != null ? t : (TextView) v.findViewById(R.id.tvTitle)).getText().toString();
	}

	static ListView list(Activity screen, int minRows) {
		ListView lv = screen.findViewById(R.id.lvBasicListItems);
		// At least minRows, unlike MyListsTest.rows, which waits for an exact count.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= minRows);
		return lv;
	}

	@Test
	public void placeScreenShowsDetailsAwardsAndRanks() {
		PropertyViewActivity place = openFromList(STEAKHOUSE, "Best Steakhouse", "Silver Crown Resort");
		assertEquals("3600 Las Vegas Blvd S, Las Vegas, NV 89109", text(place, R.id.tvPropertyAddress));
		place.findViewById(R.id.btnPhone).performClick();
		assertEquals("tel:7025550115", next(place).getDataString());
		// Map starts with typeId set to this place's id. This place shows no container button,
		// while Red Rock Steakhouse below shows its container's name.
		place.findViewById(R.id.btnMap).performClick();
		assertEquals(SILVER_CROWN, next(place).getStringExtra("typeId"));
		assertEquals(View.GONE, place.findViewById(R.id.btnContainer).getVisibility());

		ViewGroup awards = place.findViewById(R.id.llAwardList), ranks = place.findViewById(R.id.llSubcategoryRankList);
		// Both lists start at three rows; show more grows awards to 6 and ranks to 7, and the
		// awards link turns into 'see less'.
		assertEquals(3, awards.getChildCount());
		place.findViewById(R.id.tvShowMoreAwards).performClick();
		assertEquals(6, awards.getChildCount());
		assertEquals("see less", text(place, R.id.tvShowMoreAwards));
		assertEquals(3, ranks.getChildCount());
		place.findViewById(R.id.tvShowMoreRanks).performClick();
		assertEquals(7, ranks.getChildCount());
		ranks.getChildAt(0).performClick();
		BasicListActivity rankings = start(BasicListActivity.class, next(place));
		// With 13 rows loaded, row 1 is the summary line, row 5's rank-it button starts sorting
		// for Best Casino, and row 7 opens the Best Hotel list.
		ListView lv = list(rankings, 13);
		assertEquals("Silver Crown Resort is ranked #1 of 3", rowText(lv, 1));
		lv.getAdapter().getView(5, null, lv).findViewById(R.id.click_rankit).performClick();
		Intent sort = next(rankings);
		assertEquals(SortRankingsActivity.class.getName(), sort.getComponent().getClassName());
		assertEquals("Best Casino", sort.getStringExtra("subcategoryName"));
		assertEquals("#2 in Best Hotel", rowText(lv, 7));
		// The click handler uses only the position, so a null view is enough.
		lv.performItemClick(null, 7, 7);
		assertEquals("Best Hotel", rowText(list(start(BasicListActivity.class, next(rankings)), 5), 0));
	}

	@Test
	public void rankingListShowsFiveThenTheNextFive() {
		PropertyViewActivity grind = open("66503953fe102cb933cdf60c1665348f");
		((ViewGroup) grind.findViewById(R.id.llSubcategoryRankList)).getChildAt(0).performClick();
		BasicListActivity rankings = start(BasicListActivity.class, next(grind));
		ListView lv = list(rankings, 5);
		assertEquals("Desert Grind Cafe is ranked #2 of 2", rowText(lv, 1));
		// Only five entries are shown at first, 10 rows in all with 'Show next 5' at row 7;
		// clicking it grows the same list to 12 rather than opening a screen.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("Show next 5", rowText(lv, 7));
		lv.performItemClick(null, 7, 7);
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("#2 Desert Grind Cafe - Summerlin", rowText(lv, 9));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(10, null, lv).findViewById(R.id.click_rankit).getVisibility());
		assertEquals("Other Rankings", rowText(lv, 11));
		lv.performItemClick(null, 9, 9);
		// Row 9 is one of the newly shown entries and opens its own place.
		assertEquals("cc4e11f3833625bc4b909ab2eb694fcb", next(rankings).getStringExtra("locationId"));
	}

	/**
	 * Labels change only after the server answers, so the helper waits for the new label instead
	 * of reading it right after the click.
	 */
	static void tapUntil(Button button, String label) {
		button.performClick();
		waitFor(() -> button.getText().toString().equals(label));
	}

	static int color(View v) {
		// Works only while the background is a plain ColorDrawable; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void toDoFavoritesAndCenterFollowTheServer() {
		PropertyViewActivity red = open(RED_ROCK);
		Button todo = red.findViewById(R.id.btnAddToList), favs = red.findViewById(R.id.btnAddToFavs);
		// Red Rock Steakhouse starts off the to-do list and in favorites. Index 2 of
		// getCompoundDrawables is the right-hand icon, which changes with each state along with
		// the background color.
		assertEquals("Add to To-Do List", todo.getText().toString());
		tapUntil(todo, "On My To-Do List");
		assertEquals(red.getResources().getColor(R.color.pv_button_addedtolist_background), color(todo));
		assertEquals(R.drawable.icon_add_to_list_black, shadowOf(todo.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("In My Favorites", favs.getText().toString());
		tapUntil(favs, "Add to Favorites");
		assertEquals(R.drawable.icon_heart, shadowOf(favs.getCompoundDrawables()[2]).getCreatedFromResId());
		tapUntil(red.findViewById(R.id.btnSetLocation), "Location Center Set");
		assertEquals("custom", api().getLocationCenter());

		// A fresh screen reads the server's state, so the toggles must have been stored; the test
		// then turns center and to-do back off.
		PropertyViewActivity again = open(RED_ROCK);
		assertEquals("On My To-Do List", text(again, R.id.btnAddToList));
		assertEquals("Add to Favorites", text(again, R.id.btnAddToFavs));
		Button center = again.findViewById(R.id.btnSetLocation);
		assertEquals(red.getResources().getColor(R.color.pv_button_locationset_background), color(center));
		tapUntil(center, "Set as Location Center");
		tapUntil(again.findViewById(R.id.btnAddToList), "Add to To-Do List");
	}

	@Test
	public void containerScreenFromPlace() {
		PropertyViewActivity red = open(RED_ROCK);
		assertEquals("Silver Crown Resort", text(red, R.id.btnContainer));
		red.findViewById(R.id.btnContainer).performClick();
		ContainerViewActivity screen = start(ContainerViewActivity.class, next(red));
		// Row 0 is the container's info view and row 1 its award; later rows list the places
		// inside it and then other containers.
		ListView lv = list(screen, 7);
		View info = lv.getAdapter().getView(0, null, lv);
		assertEquals("Red Rock Steakhouse", text(info, R.id.tvPropertyName));
		info.findViewById(R.id.btnPhone).performClick();
		assertEquals("tel:7025550101", next(screen).getDataString());
		View award = lv.getAdapter().getView(1, null, lv);
		assertEquals("Best Steakhouse", text(award, R.id.tvSubcategory));
		// Each award year has its own view; here 2012 is visible and 2013 gone.
		assertEquals(View.VISIBLE, award.findViewById(R.id.award2012).getVisibility());
		assertEquals(View.GONE, award.findViewById(R.id.award2013).getVisibility());
		assertEquals("Also In Silver Crown Resort", rowText(lv, 2));
		assertEquals("Neon Nights Revue", rowText(lv, 4));
		lv.performItemClick(null, 4, 4);
		assertEquals("48c03e9e76fb93627546cff36bef888b", next(screen).getStringExtra("locationId"));
		assertEquals("Other Casinos", rowText(lv, 5));
		// Row 5 is the 'Other Casinos' heading, so row 6 is its first entry, which opens another
		// container screen.
		lv.performItemClick(null, 6, 6);
		ListView other = list(start(ContainerViewActivity.class, next(screen)), 1);
		assertEquals("Lucky Star Casino", text(other.getAdapter().getView(0, null, other), R.id.tvPropertyName));
	}

	/**
	 * Opens the dialog behind link and fills the given fields in order with the fixed values: the
	 * first gets the description text, the second the phone, the third the email-like string.
	 * Fields not listed stay empty, so fewer ids exercise the form's checks; more than three
	 * throws ArrayIndexOutOfBoundsException. Idling the main looper after each click lets the
	 * dialog appear and then runs its submit.
	 */
	static AlertDialog dialog(Activity place, int link, int... fields) {
		place.findViewById(link).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String[] values = { "Closed on Mondays.", "702 555 0199", "demo.example.com" };
		for (int i = 0; i < fields.length; i++)
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static JsonObject report(ServerTestBase test) {
		// Waits for exactly one report, so each caller must cause a single one.
		waitFor(() -> test.server.getReports().size() == 1);
		return test.server.getReports().get(0).getAsJsonObject();
	}

	@Test
	public void reportIncorrectInfoReachesTheServer() {
		// Only the description is typed; the name and title in the report come from the app, not
		// the dialog.
		dialog(open(RED_ROCK), R.id.tvReportIncorrect, R.id.editDescription);
		JsonObject report = report(this);
		assertEquals("Demo User", report.get("full_name").getAsString());
		assertEquals("isBadLocationInfo", report.get("action").getAsString());
		assertEquals(RED_ROCK, report.get("lid").getAsString());
		assertEquals("Wrong address", report.get("title").getAsString());
		assertEquals("Closed on Mondays.", report.get("comments").getAsString());
	}

	@Test
	public void reportFormsRequireEveryFieldAndAnEmail() {
		PropertyViewActivity red = open(RED_ROCK);
		// An empty form gives the fill-in toast. Passing description, name and email puts the
		// email-like string into the email field, which is rejected; with only a description the
		// form was accepted above.
		dialog(red, R.id.tvReportIncorrect);
		assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
		dialog(red, R.id.tvReportIncorrect, R.id.editDescription, R.id.editName, R.id.editEmail);
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		// The business form needs a phone: description alone fails, an email that fails the check
		// is rejected, and description plus phone sends an isMyListing report with that phone.
		dialog(red, R.id.tvYourBusiness, R.id.editDescription);
		assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
		dialog(red, R.id.tvYourBusiness, R.id.editDescription, R.id.editPhone, R.id.editEmail);
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		dialog(red, R.id.tvYourBusiness, R.id.editDescription, R.id.editPhone);
		JsonObject report = report(this);
		assertEquals("isMyListing", report.get("action").getAsString());
		assertEquals("702 555 0199", report.get("phone").getAsString());
	}

	@Test
	public void shareGoesToInstalledAppsOrAlerts() {
		// The vote makes the share links available. The two targets are found differently: one by
		// an installed package, the other by resolving a text/plain intent; without them each link
		// shows its not-found alert.
		PropertyViewActivity golden = open(GOLDEN);
		VotingTest.vote(golden, "Best Buffet");
		golden.findViewById(R.id.tvVoteFacebookShare).performClick();
		assertEquals("Facebook Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		golden.findViewById(R.id.tvVoteTwitterShare).performClick();
		assertEquals("Twitter Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ShadowPackageManager pm = shadowOf(golden.getPackageManager());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		pm.installPackage(facebook);
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		pm.addResolveInfoForIntent(new Intent().setType("text/plain"), twitter);
		// Once found, each link sends an ACTION_SEND intent addressed to that package, carrying
		// the user's picks as text.
		golden.findViewById(R.id.tvVoteFacebookShare).performClick();
		Intent sent = next(golden);
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("My picks for Best Buffet"));
		golden.findViewById(R.id.tvVoteTwitterShare).performClick();
		sent = next(golden);
		assertEquals("com.twitter.android", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("1. Golden Buffet"));
	}
}
