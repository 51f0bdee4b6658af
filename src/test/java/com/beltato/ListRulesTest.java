/*
 * Checks list-screen rules against the seeded test server: which rows open nothing, how the sort
 * spinner and the server's default sort reshape the list, where ad links lead, the nearby list
 * with and without a chosen location, and an empty new-businesses list. Navigation, row and text
 * helpers are static methods shared from BrowseTest. field reaches into private server state so a
 * test can change seed data before a screen requests it. Those changes take effect because each
 * screen asks the server afresh when it opens.
 */
package com.beltato;

import static com.beltato.BrowseTest.AUTO_REPAIR;
import static com.beltato.BrowseTest.drawer;
import static com.beltato.BrowseTest.fetch;
import static com.beltato.BrowseTest.list;
import static com.beltato.BrowseTest.open;
import static com.beltato.BrowseTest.row;
import static com.beltato.BrowseTest.subcategory;
import static com.beltato.BrowseTest.tap;
import static com.beltato.BrowseTest.text;
import static com.beltato.BrowseTest.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.beltato.api.APIResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ListRulesTest extends ServerTestBase {

	/**
	 * Looks only in the object's own class, not its superclasses. A wrong name throws
	 * NoSuchFieldException, which callers let propagate.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void rowsBesideTheItemsOpenNothingAndTheFooterFollowsTheSort() {
		BasicListActivity places = subcategory(R.id.ivShoppingServices, AUTO_REPAIR);
		ListView lv = list(places);
		waitForNames(lv, "Quick Lube Auto Care", "Mike's Garage");
		// Under the initial sort, five rows hold the two places. Rows 0, 1 and 4 start nothing and
		// row 3 opens a PropertyViewActivity.
		assertEquals(5, lv.getAdapter().getCount());
		for (int i : new int[] { 0, 1, 4 }) {
			tap(lv, i);
			assertNull(shadowOf(places).getNextStartedActivity());
		}
		tap(lv, 3);
		assertEquals(PropertyViewActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());

		((Spinner) places.findViewById(R.id.spinSortBy)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		waitForNames(lv, "Mike's Garage", "Quick Lube Auto Care");
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("Quick Lube Auto Care", text(row(lv, 3), R.id.ListItem_tvMainText));
	}

	@Test
	public void defaultSortComesFromSystemSettings() throws Exception {
		// Follows server.store.seed.system by reflection and edits that JsonObject in place, so
		// the next list request sees the new defaultsortorder.
		JsonObject system = (JsonObject) field(field(field(server, "store"), "seed"), "system");
		system.addProperty("defaultsortorder", "alpha");
		BasicListActivity places = subcategory(R.id.ivShoppingServices, AUTO_REPAIR);
		waitForNames(list(places), "Mike's Garage", "Quick Lube Auto Care");
		// alpha makes the spinner start at position 0 with Mike's Garage first.
		assertEquals(0, ((Spinner) places.findViewById(R.id.spinSortBy)).getSelectedItemPosition());

		system.addProperty("defaultsortorder", "bestof");
		BasicListActivity best = subcategory(R.id.ivShoppingServices, AUTO_REPAIR);
		waitForNames(list(best), "Quick Lube Auto Care", "Mike's Garage");
		// bestof makes the spinner start at position 3, restores the other order and five rows,
		// and gives row 2 the rank prefix 1 ).
		assertEquals(3, ((Spinner) best.findViewById(R.id.spinSortBy)).getSelectedItemPosition());
		assertEquals("1 )", text(row(list(best), 2), R.id.ListItem_tvPreText));
		assertEquals(5, list(best).getAdapter().getCount());
	}

	@Test
	public void adLinksOpenThePlaceOrItsLocations() throws Exception {
		BasicListActivity places = subcategory(R.id.ivShoppingServices, AUTO_REPAIR);
		waitFor(() -> places.adView != null);
		// adView is set only once the ad arrives. Its last URL is fetched directly to read the ad
		// HTML.
		String page = new String(new URL(shadowOf(places.adView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The greedy leading .* makes the capture the last href in the page, and (?s) lets it
		// cross line breaks. &amp; is unescaped so the link is a real URL.
		String link = page.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Calling the captured WebViewClient's onLoadResource stands for the WebView following the
		// link. A link with an encoded pid parameter starts a property list for that id.
		shadowOf(places.adView).getWebViewClient().onLoadResource(places.adView, link);
		PropertyListProvider locations = (PropertyListProvider) shadowOf(places).getNextStartedActivity().getSerializableExtra("listProvider");
		assertEquals("property", locations.getType());
		assertEquals("0c5b4eca8a935864093bdeaa946242c8", locations.typeId);

		// Swapping the encoded pid for an lid parameter makes the same handler start a screen with
		// a locationId extra instead.
		shadowOf(places.adView).getWebViewClient().onLoadResource(places.adView, link.replace("pid%3D0c5b4eca8a935864093bdeaa946242c8", "lid%3D303c7c08063f96d3e50bc243bc2c0871"));
		assertEquals("303c7c08063f96d3e50bc243bc2c0871", shadowOf(places).getNextStartedActivity().getStringExtra("locationId"));
	}

	@Test
	public void nearbyClosesWhenNoLocationIsChosenAndMeasuresFromAPickedPlace() {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		drawer(home, 4);
		BasicListActivity nearby = open(home, BasicListActivity.class);
		// Row 4 opens the nearby list. Before this test has set a location, pressing the dialog's
		// negative button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nearby.isFinishing());

		// A location is set through the API first, so the second visit to row 4 needs no dialog
		// click and loads 22 rows.
		fetch((APIResponse<Boolean> r) -> api().setGeolocationToLocation("ffaa26154f4e77bb7c46aca9a4a0ec22", r));
		drawer(home, 4);
		ListView lv = list(open(home, BasicListActivity.class));
		waitFor(() -> lv.getAdapter().getCount() == 22);
		assertEquals("Red Rock Steakhouse", text(row(lv, 1), R.id.ListItem_tvMainText));
		// Distances are shown with two decimals, starting at 0.00 mi. on row 1 and 0.01 mi. on row
		// 2.
		assertEquals("0.00 mi.", text(row(lv, 1), R.id.ListItem_tvBubbleText));
		assertEquals("0.01 mi.", text(row(lv, 2), R.id.ListItem_tvBubbleText));
	}

	@Test
	public void newBusinessesShowOneInertRowWhenThereAreNone() throws Exception {
		// Clearing opened on every stored location leaves nothing to list. The screen then shows a
		// single No new locations row, which must start nothing when tapped.
		for (Object l : ((Map<?, ?>) field(field(server, "store"), "locations")).values()) {
			Field opened = l.getClass().getDeclaredField("opened");
			opened.setAccessible(true);
			opened.set(l, null);
		}
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivNewBusinesses).performClick();
		BasicListActivity news = open(home, BasicListActivity.class);
		waitForNames(list(news), "No new locations");
		tap(list(news), 0);
		assertNull(shadowOf(news).getNextStartedActivity());
	}
}
