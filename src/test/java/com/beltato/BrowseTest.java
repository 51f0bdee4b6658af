/*
 * Robolectric tests that drive the browsing screens against the test server from ServerTestBase.
 * Each test starts a signed-in HomeActivity and follows taps through the recorded intents into new
 * activities, checking list rows and dialogs along the way. Helpers turn a ListView into its
 * visible main texts, find and tap rows by name, click drawer entries and dialog buttons, and run
 * one API request to completion with fetch. Replies arrive asynchronously, so checks go through
 * waitFor or waitForNames. The main looper is idled after each click so that posted UI work runs
 * before the next step.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltato.api.APIResponse;
import com.beltato.api.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class BrowseTest extends ServerTestBase {
	/**
	 * The subcategory the sort test enters through the Shopping & Services tile.
	 */
	static final String AUTO_REPAIR = "Best Auto Repair";

	/**
	 * Takes the next intent recorded on from's shadow and checks that it targets screen. It then
	 * builds that activity with the same intent and runs it through setup. Idling the main looper
	 * afterwards runs work posted during setup. If from started nothing, the intent is null and
	 * the call fails.
	 */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * All the browsing lists here share this id, so one helper reads any BasicListActivity.
	 */
	static ListView list(Activity a) {
		return a.findViewById(R.id.lvBasicListItems);
	}

	/**
	 * Builds a fresh row with no recycled view, so the result reflects the adapter's data at call
	 * time.
	 */
	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View v, int id) {
		TextView tv = v.findViewById(id);
		// A missing or hidden TextView gives null, so a check can tell a hidden field from an
		// empty one.
		return tv == null || tv.getVisibility() != View.VISIBLE ? null : tv.getText().toString();
	}

	/** Main texts of the item rows, in list order. */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Header, footer and other rows without a visible main text are skipped, so indexes
			// here differ from adapter positions. In the category test, for example, adapter row 1
			// holds the first name.
			String t = text(row(lv, i), R.id.ListItem_tvMainText);
			if (t != null)
				names.add(t);
		}
		return names;
	}

	static void waitForNames(ListView lv, String... expected) {
		// Waits for outstanding server replies, then polls until the names match exactly and in
		// order.
		waitForReplies();
		try {
			waitFor(() -> names(lv).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			// On timeout the comparison is repeated as assertEquals, so the failure shows both the
			// expected and the actual names.
			assertEquals(Arrays.asList(expected), names(lv));
		}
	}

	/**
	 * Returns the adapter position, not the index into names, so the result can go straight to
	 * tap.
	 */
	static int find(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(text(row(lv, i), R.id.ListItem_tvMainText)))
				return i;
		throw new AssertionError(name + " not in " + names(lv));
	}

	static void tap(ListView lv, int i) {
		// The id argument is just the position again.
		lv.performItemClick(row(lv, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(ListView lv, String name) {
		tap(lv, find(lv, name));
	}

	static void drawer(Activity a, int position) {
		ListView d = a.findViewById(R.id.left_drawer);
		// These are adapter positions in the left drawer; in these tests 4 opens the nearby list
		// and 8 the location dialog.
		d.performItemClick(d.getAdapter().getView(position, null, d), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dialogButton(int id) {
		// Idles first so the dialog shown by the last action exists, then idles again so the
		// button's handlers run.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs one API call to completion: the response stores the result and waitFor blocks until it
	 * is there. Only success is recorded, so a failing request leaves the list empty and waitFor
	 * ends in an AssertionError.
	 */
	static <T> T fetch(Consumer<APIResponse<T>> request) {
		// A list rather than a plain variable, because the anonymous class and the lambda can only
		// capture effectively final locals.
		List<T> result = new ArrayList<>();
		request.accept(new APIResponse<T>() {
			@Override
			public void onSuccess(T r) {
				result.add(r);
			}
		});
		waitFor(() -> !result.isEmpty());
		return result.get(0);
	}

	/**
	 * Opens a home tile's subcategory list, waits until the named subcategory appears and taps it.
	 * Returns the places screen that this starts.
	 */
	static BasicListActivity subcategory(int tile, String subcategory) {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(tile).performClick();
		BasicListActivity subs = open(home, BasicListActivity.class);
		waitFor(() -> names(list(subs)).contains(subcategory));
		tap(list(subs), subcategory);
		return open(subs, BasicListActivity.class);
	}

	/**
	 * Notices show one at a time in the overlay: closing the first reveals the second, and closing
	 * that hides the overlay. Reading articles through the API then lowers the unread badge.
	 */
	@Test
	public void homeShowsTilesNoticesAndUnreadBadge() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		View screen = home.getWindow().getDecorView();
		assertEquals("Arts & Entertainment", text(screen, R.id.tvEntertainment));
		assertEquals("Shopping & Services", text(screen, R.id.tvShoppingServices));
		assertEquals("Casinos, Hotels & Malls", text(screen, R.id.tvCasinosHotelsMalls));
		// The overlay and the badge fill in asynchronously after sign-in, hence the waits.
		View overlay = home.findViewById(R.id.llNotice);
		waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		assertEquals("Welcome! Vote for your favourite places from any place screen.", text(screen, R.id.tvNotice));
		waitFor(() -> "2".equals(text(screen, R.id.tvNewArticles)));

		home.findViewById(R.id.btnCloseNotice).performClick();
		assertEquals("Look for our QR codes on signs around town and scan them to vote.", text(screen, R.id.tvNotice));
		home.findViewById(R.id.btnCloseNotice).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// Once both are closed the server returns no notices, so closing them is recorded there
		// too.
		waitFor(() -> fetch((APIResponse<List<Article>> r) -> api().getNotices(r)).isEmpty());

		// Fetching an article counts as reading it. onResume reloads the badge, which drops from 2
		// to 1.
		fetch((APIResponse<Article> r) -> api().getArticle("eb1bc2b4aba9e23796f85110636131e4", r));
		home.onResume();
		waitFor(() -> "1".equals(text(screen, R.id.tvNewArticles)));
		fetch((APIResponse<Article> r) -> api().getArticle("436f87d704a8e63d4e8d5c37a01220d2", r));
		home.onResume();
		// With nothing unread the whole badge container is hidden rather than showing 0.
		waitFor(() -> home.findViewById(R.id.container_new_articles).getVisibility() == View.GONE);
	}

	@Test
	public void categoryListsSubcategoriesWithCountsAndSuggestsACategory() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivFoodDrink).performClick();
		BasicListActivity subs = open(home, BasicListActivity.class);
		ListView lv = list(subs);
		// Row 0 is the header, so the counts sit at adapter rows 1 and 3 and the suggest row is
		// row 4.
		waitForNames(lv, "Best Steakhouse", "Best Buffet", "Best Coffee Shop");
		assertEquals("Eat & Drink", text(row(lv, 0), R.id.tvTitle));
		assertEquals("3", text(row(lv, 1), R.id.ListItem_tvBubbleText));
		assertEquals("8", text(row(lv, 3), R.id.ListItem_tvBubbleText));

		row(lv, 4).findViewById(R.id.click_suggest_category).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Suggest a Category", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editDescription)).setText("Best Taco Truck");
		// Sending the suggestion posts one report, whose action and comments the server records.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.getReports().size() == 1);
		assertEquals("isSuggestCategory", server.getReports().get(0).getAsJsonObject().get("action").getAsString());
		assertEquals("Best Taco Truck", server.getReports().get(0).getAsJsonObject().get("comments").getAsString());
	}

	@Test
	public void subcategoryPlacesSortByTheSpinnerAndOpenLocationsOrThePlace() {
		BasicListActivity places = subcategory(R.id.ivShoppingServices, AUTO_REPAIR);
		ListView lv = list(places);
		Spinner sort = places.findViewById(R.id.spinSortBy);
		waitForNames(lv, "Quick Lube Auto Care", "Mike's Garage");
		// The list opens on spinner position 2, where the first place row's prefix carries a '#';
		// position 0 shows "1 )" without it.
		assertEquals(2, sort.getSelectedItemPosition());
		assertEquals(AUTO_REPAIR, text(row(lv, 0), R.id.tvTitle));
		assertEquals("#1 )", text(row(lv, 2), R.id.ListItem_tvPreText));
		assertEquals("4", text(row(lv, 2), R.id.ListItem_tvBubbleText));
		// The ad view loads a page whose URL is built from the server's base URL.
		assertEquals(server.getBaseUrl() + "ad/ee178d8c6a4d53fb0a7baf6ebc58e0ab", shadowOf(places.adView).getLastLoadedUrl());

		sort.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		waitForNames(lv, "Mike's Garage", "Quick Lube Auto Care");
		assertEquals("1 )", text(row(lv, 2), R.id.ListItem_tvPreText));
		sort.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		waitForNames(lv, "Quick Lube Auto Care", "Mike's Garage");
		// The last row's show-all link resets the spinner to position 0 and reloads in that order.
		row(lv, lv.getAdapter().getCount() - 1).findViewById(R.id.click_show_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sort.getSelectedItemPosition());
		waitForNames(lv, "Mike's Garage", "Quick Lube Auto Care");

		// Position 1 lists neighborhoods instead of places. Tapping one opens its places, with the
		// neighborhood added to the title after " @ ".
		sort.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		waitForNames(lv, "Spring Valley");
		tap(lv, "Spring Valley");
		BasicListActivity hood = open(places, BasicListActivity.class);
		waitForNames(list(hood), "Mike's Garage", "Quick Lube Auto Care - West Sahara");
		assertEquals(AUTO_REPAIR + " @ Spring Valley", text(row(list(hood), 0), R.id.tvTitle));

		sort.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		waitForNames(lv, "Mike's Garage", "Quick Lube Auto Care");
		// A place with several locations opens a list of them, while Mike's Garage starts the
		// place screen straight away with its locationId.
		tap(lv, "Quick Lube Auto Care");
		BasicListActivity locations = open(places, BasicListActivity.class);
		waitFor(() -> names(list(locations)).size() == 4);
		assertEquals("Quick Lube Auto Care", text(row(list(locations), 0), R.id.tvTitle));
		tap(lv, "Mike's Garage");
		assertEquals("303c7c08063f96d3e50bc243bc2c0871", shadowOf(places).getNextStartedActivity().getStringExtra("locationId"));
	}

	/**
	 * Submitting a query in the action-bar SearchView opens a results list titled with the query.
	 */
	@Test
	public void searchFromHomeListsMatchingPlaces() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		MenuBuilder menu = new MenuBuilder(home);
		home.onCreateOptionsMenu(menu);
		SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		search.setQuery("buffet", true);
		BasicListActivity results = open(home, BasicListActivity.class);
		waitForNames(list(results), "Silver Crown Resort", "Golden Buffet", "Feast Garden Buffet");
		assertEquals("Search results for 'buffet'", text(row(list(results), 0), R.id.tvTitle));
	}

	/**
	 * Choosing device location sets the client's centre to "device". Until a fix arrives, 20
	 * places show; a simulated GPS fix reloads them ordered from that point.
	 */
	@Test
	public void nearbyAsksForALocationThenPagesPlacesByDistance() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		drawer(home, 4);
		BasicListActivity nearby = open(home, BasicListActivity.class);
		dialogButton(R.id.btnMyLocation);
		assertEquals("device", api().getLocationCenter());
		ListView lv = list(nearby);
		waitFor(() -> names(lv).size() == 20);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.1127);
		fix.setLongitude(-115.1765);
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> names(lv).size() == 20 && names(lv).get(0).equals("Silver Crown Resort"));
		// The bubble shows the distance with two decimals and "mi.".
		assertEquals("0.00 mi.", text(row(lv, 1), R.id.ListItem_tvBubbleText));
		// 22 adapter rows hold 20 places plus two extra rows, the load-more link being at 21.
		// After loading more, the names grow by 7 but the rows only by 6, which is checked right
		// after the click with no wait.
		assertEquals(22, lv.getAdapter().getCount());
		row(lv, 21).findViewById(R.id.click_load_more).performClick();
		assertEquals(27, names(lv).size());
		assertEquals(28, lv.getAdapter().getCount());
	}

	/**
	 * The location choice made from the drawer persists and applies across screens; choosing no
	 * location also finishes the nearby list.
	 */
	@Test
	public void changeLocationStoresTheChoiceAndTheNearbyListFollows() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		drawer(home, 8);
		dialogButton(R.id.btnMyLocation);
		// The choice is stored under "locationCenter" in the default shared preferences.
		assertEquals("device", PreferenceManager.getDefaultSharedPreferences(home).getString("locationCenter", null));
		drawer(home, 8);
		// Backing out of the dialog leaves no dialog fragment behind.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog_setlocation"));
		drawer(home, 4);
		BasicListActivity nearby = open(home, BasicListActivity.class);
		waitFor(() -> names(list(nearby)).size() == 20);
		drawer(nearby, 8);
		dialogButton(R.id.btnPickLocation);
		// Picking a custom point sets the centre to "pending-custom" at once.
		assertEquals("pending-custom", api().getLocationCenter());
		drawer(nearby, 8);
		dialogButton(R.id.btnNoLocation);
		assertEquals("none", PreferenceManager.getDefaultSharedPreferences(home).getString("locationCenter", null));
		assertTrue(nearby.isFinishing());
	}

	/**
	 * The winners grid and its list both show the year as "Best of 2014".
	 */
	@Test
	public void winnersGridListsTheYearsWinners() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivWinners).performClick();
		BestCategoriesActivity grid = open(home, BestCategoriesActivity.class);
		assertEquals("Best of 2014", text(grid.getWindow().getDecorView(), R.id.tvHeader));
		grid.findViewById(R.id.ivFoodDrink).performClick();
		BasicListActivity winners = open(grid, BasicListActivity.class);
		ListView lv = list(winners);
		waitForNames(lv, "Best Steakhouse", "Best Buffet", "Best Coffee Shop");
		assertEquals("Best of 2014", text(row(lv, 0), R.id.tvSupertitle));
		assertEquals("Bean There Coffee", text(row(lv, 3), R.id.ListItem_tvInfoText1));
		// A winning subcategory with several locations opens a list of them. Best Steakhouse
		// instead starts the place screen directly with its locationId.
		tap(lv, "Best Coffee Shop");
		BasicListActivity locations = open(winners, BasicListActivity.class);
		waitFor(() -> names(list(locations)).size() == 6);
		tap(lv, "Best Steakhouse");
		assertEquals("ffaa26154f4e77bb7c46aca9a4a0ec22", shadowOf(winners).getNextStartedActivity().getStringExtra("locationId"));
	}

	/**
	 * Sections come from one provider, so the other lists are read without waiting once the hotels
	 * list has filled.
	 */
	@Test
	public void sectionsFillFourListsAndOpenContainersOrSubcategories() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivCasinosHotelsMalls).performClick();
		SectionsListActivity sections = open(home, SectionsListActivity.class);
		ListView hotels = sections.findViewById(R.id.lvHotelListItems);
		waitForNames(hotels, "Silver Crown Resort", "Desert Palms Hotel");
		assertEquals(Arrays.asList("Silver Crown Resort", "Lucky Star Casino"), names(sections.findViewById(R.id.lvCasinoListItems)));
		ListView malls = sections.findViewById(R.id.lvMallListItems);
		assertEquals(Arrays.asList("Fashion Square Mall", "Canyon Outlet Mall"), names(malls));
		ListView categories = sections.findViewById(R.id.lvCategoryListItems);
		assertEquals(Arrays.asList("Best Casino", "Best Slot Selection", "Best Hotel", "Best Pool"), names(categories));

		// A mall opens the places inside it, and a subcategory opens its places.
		tap(malls, "Fashion Square Mall");
		BasicListActivity mall = open(sections, BasicListActivity.class);
		waitForNames(list(mall), "Bean There Coffee - Fashion Square", "Serenity Day Spa - Fashion Square");
		tap(categories, "Best Pool");
		BasicListActivity pool = open(sections, BasicListActivity.class);
		waitForNames(list(pool), "Silver Crown Resort", "Desert Palms Hotel");
	}

	/**
	 * New businesses show the subcategory, a month and year and the address; tapping one starts
	 * the place screen with its locationId.
	 */
	@Test
	public void newBusinessesOpenThePlaceScreen() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivNewBusinesses).performClick();
		BasicListActivity news = open(home, BasicListActivity.class);
		ListView lv = list(news);
		waitForNames(lv, "Bean There Coffee - Spring Valley", "Feast Garden Buffet", "Velvet Lounge");
		assertEquals("Best Coffee Shop", text(row(lv, 0), R.id.ListItem_tvInfoText1));
		assertEquals("December 2014", text(row(lv, 0), R.id.ListItem_tvInfoText2));
		assertEquals("4300 S Rainbow Blvd, Las Vegas, NV 89103", text(row(lv, 0), R.id.ListItem_tvAddress));
		tap(lv, "Velvet Lounge");
		Intent place = shadowOf(news).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("692b05de74e19d422b0efd7893507029", place.getStringExtra("locationId"));
	}
}
