/*
 * Exercises the home drawer's information entries and the two suggestion dialogs under
 * Robolectric, against the test server from ServerTestBase. Each test signs in, opens a screen or
 * dialog, drives it as a user would, and checks either what is shown or the JSON report the server
 * recorded. drawer and submit wrap each click in a main-looper idle so posted work runs before
 * assertions read the UI. The home field that drawer sets is where later steps look for started
 * intents and dialogs.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoScreensTest extends ServerTestBase {
	/**
	 * Set by drawer, and replaced on every call. The legal test reads its started intent from
	 * here.
	 */
	private HomeActivity home;

	/**
	 * Starts a fresh signed-in HomeActivity and clicks a left-drawer row by adapter position.
	 * Reordering the drawer changes which screen each test reaches.
	 */
	private void drawer(int row) {
		home = startSignedIn(HomeActivity.class, new Intent());
		ListView drawer = home.findViewById(R.id.left_drawer);
		// performItemClick needs a row view, so one is built from the adapter. The row number
		// serves as both the position and the id.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		// Runs click handlers posted to the main looper, so the dialog or started intent exists
		// when the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A missing id gives a NullPointerException, and a view that isn't a TextView gives a
	 * ClassCastException.
	 */
	private static String field(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the three fields both suggestion dialogs share, then presses the positive button.
	 * Empty strings are typed as they are, which the validation test relies on.
	 */
	private static void submit(AlertDialog dialog, String name, String email, String text) {
		((EditText) dialog.findViewById(R.id.editName)).setText(name);
		((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.editDescription)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void legalTextComesFromTheServer() {
		drawer(9);
		// Robolectric only records started activities, so the intent from drawer row 9 is built
		// into a LegalAndPrivacyActivity by hand.
		LegalAndPrivacyActivity legal = Robolectric.buildActivity(LegalAndPrivacyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		WebView page = legal.findViewById(R.id.webView);
		// getLastLoadData stays null until HTML is handed to the WebView, so the test waits for it
		// before checking the text and the MIME type.
		waitFor(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Votes are counted once per person and category."));
		assertEquals("text/html", shadowOf(page).getLastLoadData().mimeType);
	}

	@Test
	public void suggestedBusinessReachesTheServer() {
		drawer(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.submit_business), shadowOf(dialog).getTitle().toString());
		assertEquals("Demo", field(dialog, R.id.editName));
		assertEquals("demo@example.com", field(dialog, R.id.editEmail));
		submit(dialog, "Demo", "demo@example.com", "Try the taco truck on Main St");
		// Exactly one report is expected. Its action and keys show how the dialog maps name, email
		// and description onto full_name, email and comments.
		waitFor(() -> server.getReports().size() == 1);
		JsonObject report = server.getReports().get(0).getAsJsonObject();
		assertEquals("isSuggestLocation", report.get("action").getAsString());
		assertEquals("Demo", report.get("full_name").getAsString());
		assertEquals("demo@example.com", report.get("email").getAsString());
		assertEquals("Try the taco truck on Main St", report.get("comments").getAsString());
	}

	@Test
	public void suggestedCategoryNeedsAllFieldsAndAnEmail() {
		BasicListActivity list = startSignedIn(BasicListActivity.class, new Intent().putExtra("listProvider",
				new SubcategoryListProvider(R.layout.listitem_property, "bf52be3a6ad305c1743f70a0f0ca9e45", "Eat & Drink")));
		ListView rows = list.findViewById(R.id.lvBasicListItems);
		// The last adapter row holds the suggest control, so the test waits for more than two rows
		// before using it.
		waitFor(() -> rows.getAdapter().getCount() > 2);
		// Each attempt is name, email, description and the resource name of the expected toast.
		// The first three fail in turn: empty name, empty description, email a.b.c. The last has
		// null and must be accepted.
		String[][] tries = { { "", "a@b.c", "x", "fill_all_fields" }, { "Ann", "a@b.c", "", "fill_all_fields" }, { "Ann", "a.b.c", "x", "enter_valid_email" },
				{ "Ann", "ann@example.com", "Best tacos", null } };
		for (String[] attempt : tries) {
			// A fresh dialog is opened for every attempt, so nothing depends on a rejected dialog
			// staying open.
			rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.click_suggest_category).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(list.getString(R.string.submit_category), shadowOf(dialog).getTitle().toString());
			submit(dialog, attempt[0], attempt[1], attempt[2]);
			if (attempt[3] != null) {
				// The message id is found by resource name so the table can hold plain strings.
				// After every rejection the server must still hold no report.
				int message = list.getResources().getIdentifier(attempt[3], "string", list.getPackageName());
				assertEquals(list.getString(message), ShadowToast.getTextOfLatestToast());
				assertEquals(0, server.getReports().size());
			}
		}
		// Only the final, valid attempt may produce the single report.
		waitFor(() -> server.getReports().size() == 1);
		assertEquals("isSuggestCategory", server.getReports().get(0).getAsJsonObject().get("action").getAsString());
		assertEquals("Best tacos", server.getReports().get(0).getAsJsonObject().get("comments").getAsString());
	}

	@Test
	public void aboutShowsVersionRevisionAndBuildDate() {
		drawer(11);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.about), shadowOf(dialog).getTitle().toString());
		assertEquals("Version: 1.0", field(dialog, R.id.tvVersion));
		assertEquals("Revision: 1", field(dialog, R.id.tvRevision));
		// The build date varies, so only its label is checked, along with the date line not ending
		// in unexpected error.
		assertTrue(field(dialog, R.id.tvDate).startsWith("Build date: "));
		assertFalse(field(dialog, R.id.tvDate).endsWith("unexpected error"));
	}
}
