/*
 * Covers signing in and out, the screen-name prompt, password changes, analytics hits and how
 * errors reach the user. The tests drive HomeActivity, LoginActivity and LegalAndPrivacyActivity
 * against the shared ApiServer. For failures they stop that server, and answering puts a fixed
 * HttpServer on the same port that returns one status and body for every path. stopFixed runs
 * after each test and before every new answer to free that port. The private helpers build each
 * navigation drawer row through its adapter, so they can read or click it without a layout pass.
 * They also wait for the newest alert dialog that carries a title.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.api.Location;
import com.beltato.api.PropertyListResult;
import com.beltato.server.ApiServer;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Signing in and out, the screen name, the password, analytics and how failures reach the user. */
public class SessionTest extends ServerTestBase {
	/**
	 * At most one fixed server runs at a time; null when none does.
	 */
	private HttpServer fixed;

	@After
	public void stopFixed() {
		if (fixed != null)
			fixed.stop(0);
		// Cleared so that a second call, such as the @After after an explicit stopFixed, does
		// nothing.
		fixed = null;
	}

	@Test
	public void emailLoginRefusesWrongPasswordThenSignsIn() {
		// Without a stored token, HomeActivity starts the login screen for a result during setup.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

		type(screen, R.id.etEmail, "demo@example.com");
		type(screen, R.id.etPassword, "wrong");
		screen.findViewById(R.id.btnLogin).performClick();
		// A wrong password is refused by the server with an alert, and the login screen stays
		// open.
		AlertDialog refused = awaitAlert(null);
		assertEquals("Login failed", shadowOf(refused).getTitle().toString());
		assertEquals("Incorrect email or password", shadowOf(refused).getMessage().toString());
		assertFalse(screen.isFinishing());

		type(screen, R.id.etPassword, "secret");
		screen.findViewById(R.id.btnLogin).performClick();
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result is handed back by hand; home then shows its categories and the signed-in
		// drawer.
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);

		assertEquals("Eat & Drink", ((TextView) home.findViewById(R.id.tvFoodDrink)).getText().toString());
		// Row 0 shows the screen name, and row 2 offers Change Password to an email account.
		assertEquals("Logged in as Demo", drawerText(home, 0));
		assertEquals("Change Password", drawerText(home, 2));
	}

	@Test
	public void loginScreenChecksFieldsShowsLegalAndBackClosesWaitingScreens() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Intent login = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		// Home is put in the background as it would be behind the login screen, so the later
		// restart runs its sign-in check.
		home.pause().stop();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

		type(screen, R.id.etEmail, "demo@example.com");
		screen.findViewById(R.id.btnLogin).performClick();
		// A missing password is caught locally with a toast, and no token is stored.
		assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
		assertNull(api().getAuthToken());

		screen.findViewById(R.id.tvLegal).performClick();
		// Idling commits the dialog fragment so it can be found by tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("legal_dialog") instanceof LegalDialogFragment);
		assertEquals("Legal & Privacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Back finishes the login screen; home gets RESULT_CANCELED, its settings item still
		// handles a click, and on restart without a token it finishes itself.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		shadowOf(home.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(shadowOf(home.get()).clickMenuItem(R.id.action_settings));
		home.restart();
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void facebookLoginHidesChangePassword() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

		screen.findViewById(R.id.btnFacebook).performClick();
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);

		assertEquals("Eat & Drink", ((TextView) home.findViewById(R.id.tvFoodDrink)).getText().toString());
		assertEquals("Demo Facebook User", api().getUser().getFullName());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer(home).getAdapter().getCount(); i++)
			rows.add(drawerText(home, i));
		// A Facebook account has an empty screen name and no Change Password row, so Legal &
		// Privacy sits at row 8 here.
		assertEquals(List.of("Logged in as ", "Logout", "QR Scanner", "Nearby", "My Rankings", "My Favorites", "To-Do List",
				"Set Location", "Legal & Privacy", "Suggest a Business", "About"), rows);
		clickDrawer(home, 8);
		assertEquals(LegalAndPrivacyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutFromDrawerLeadsToLoginAndNextUser() {
		HomeActivity home = startSignedIn(HomeActivity.class, null);
		assertEquals("Logged in as Demo", drawerText(home, 0));

		clickDrawer(home, 1);
		// Logout clears the token and starts the login screen for a result.
		assertNull(api().getAuthToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());

		// Signing in as a different account must replace the drawer name.
		logIn(home, "fan@example.com", "secret");
		assertEquals("Logged in as VegasFan", drawerText(home, 0));
		assertEquals("Eat & Drink", ((TextView) home.findViewById(R.id.tvFoodDrink)).getText().toString());
	}

	@Test
	public void blankScreenNameIsAskedForUntilAccepted() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Home is in the background while the nameless account signs in; restart and resume then
		// bring up the screen-name prompt.
		controller.pause().stop();
		logIn(home, "noname@example.com", "secret");
		controller.restart().resume();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Enter a Screen Name", shadowOf(prompt).getTitle().toString());
		((EditText) prompt.findViewById(R.id.etName)).setText("vegasfan");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A taken name is refused with a toast, and the prompt stays open for another try.
		assertEquals("The screen name \"vegasfan\" is already taken. Please choose another.", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());

		((EditText) prompt.findViewById(R.id.etName)).setText("Newbie");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The accepted name reaches the drawer only after the server replies, hence the wait.
		waitFor(() -> drawerText(home, 0).equals("Logged in as Newbie"));
		assertFalse(prompt.isShowing());
		assertEquals("Newbie", api().getUser().getScreenName());
	}

	@Test
	public void changedPasswordLogsIn() {
		HomeActivity home = startSignedIn(HomeActivity.class, null);
		AlertDialog dialog = openChangePassword(home);
		AlertDialog done = submitPassword(dialog, "secret", "newsecret", "newsecret");
		assertEquals("Password Changed", shadowOf(done).getTitle().toString());
		assertFalse(dialog.isShowing());

		// Row 1 logs out; signing in again with the new password shows the server kept it.
		clickDrawer(home, 1);
		logIn(home, "demo@example.com", "newsecret");
		assertNotNull(api().getAuthToken());
		assertEquals("Logged in as Demo", drawerText(home, 0));
	}

	@Test
	public void changePasswordReportsFirstProblemAndReopens() {
		HomeActivity home = startSignedIn(HomeActivity.class, null);
		AlertDialog dialog = openChangePassword(home);
		// Each row holds current, new and confirmation passwords, then the expected title and
		// message. The first row has every field wrong, yet only the current password is reported.
		// The first three rows fail before any request is sent, and the last fails at the server.
		String[][] cases = {
				{ "", "", "x", "Invalid Entry", "Please enter your current password." },
				{ "secret", "", "x", "Invalid Entry", "Please enter a new password." },
				{ "secret", "a", "b", "Invalid Entry", "Your new password does not match the confirmation password." },
				{ "wrong", "n", "n", "Incorrect Password", "Your current password is incorrect, please try again." } };
		for (String[] c : cases) {
			AlertDialog alert = submitPassword(dialog, c[0], c[1], c[2]);
			assertEquals(c[3], shadowOf(alert).getTitle().toString());
			assertEquals(c[4], shadowOf(alert).getMessage().toString());
			// Dismissing each alert must leave the change-password dialog showing for the next
			// case.
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void responsesBecomeAnalyticsHitsAndScreensReportStartStop() {
		// Both trackers keep static records, so they are cleared to hold only this test's hits and
		// activities.
		Tracker.clearSentHits();
		EasyTracker.getInstance().clear();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		logIn(home.get(), "demo@example.com", "secret");

		// The message lists every hit on failure; the set must contain a hit equal to this whole
		// map, so any extra or missing field fails the match.
		assertTrue(Tracker.getSentHits().toString(), Tracker.getSentHits().contains(Map.of("&t", "screenview", "&tid", "UA-00000000-1",
				"&cd", "Home", "&cd1", "Android", "&cd2", "email", "&cm1", "1.0")));
		assertEquals(List.of(HomeActivity.class.getName()), EasyTracker.getInstance().getStartedActivities());
		home.pause().stop();
		assertEquals(List.of(HomeActivity.class.getName()), EasyTracker.getInstance().getStoppedActivities());
	}

	@Test
	public void expiredSessionSendsToLoginAndReloadsAfter() throws Exception {
		HomeActivity home = startSignedIn(HomeActivity.class, null);
		// A new ApiServer on the same port does not know the token the client holds, so the next
		// request is refused and the screen asks for login.
		int port = server.getPort();
		server.stop();
		server = new ApiServer().start(port);

		// Row 9 is Legal & Privacy for an email account, one below its Facebook position because
		// Change Password is listed.
		LegalAndPrivacyActivity legal = Robolectric.buildActivity(LegalAndPrivacyActivity.class, openFromDrawer(home, 9)).setup().get();
		awaitLogin(legal);

		logIn(legal, "demo@example.com", "secret");
		// After signing in, the screen repeats its request and loads the page into its web view.
		waitFor(() -> shadowOf(legal.webView).getLastLoadData() != null);
		assertTrue(shadowOf(legal.webView).getLastLoadData().data.contains("Legal &amp; Privacy"));
	}

	@Test
	public void failuresShowTheirAlertOrLogin() throws Exception {
		HomeActivity home = startSignedIn(HomeActivity.class, null);
		// The intent is taken while the real server still runs, and the same intent is reused for
		// every screen below.
		Intent legal = openFromDrawer(home, 9);
		int port = server.getPort();
		server.stop();

		// A 500 with an error body becomes an Unexpected Error alert whose message starts with the
		// server's text.
		answering(port, 500, "{\"error\":\"Database is down\"}");
		Robolectric.buildActivity(LegalAndPrivacyActivity.class, legal).setup();
		AlertDialog alert = awaitAlert(null);
		assertEquals("Unexpected Error", shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Database is down"));

		// A 403 asking for forced login and a bare 401 both lead to the login screen; the request
		// is then taken off the list.
		for (String[] answer : new String[][] { { "403", "{\"error\":\"Session ended\",\"action\":\"forcelogin\"}" }, { "401", "Unauthorized" } }) {
			answering(port, Integer.parseInt(answer[0]), answer[1]);
			LegalAndPrivacyActivity screen = Robolectric.buildActivity(LegalAndPrivacyActivity.class, legal).setup().get();
			awaitLogin(screen);
			shadowOf(screen).getNextStartedActivityForResult();
		}
		// An empty JSON object makes each of these three calls deliver null.
		answering(port, 200, "{}");
		assertNull(BrowseTest.<JSONArray>fetch(r -> api().getWinnerProperties("bf52be3a6ad305c1743f70a0f0ca9e45", "2014", r)));
		assertNull(BrowseTest.<PropertyListResult>fetch(r -> api().getProperties(Map.of("type", "nearby"), r)));
		assertNull(BrowseTest.<Location>fetch(r -> api().getLocation(PlaceTest.RED_ROCK, r)));
		// With nothing listening on the port the request cannot connect, giving a Connectivity
		// Error; awaitAlert skips the earlier alert.
		stopFixed();

		Robolectric.buildActivity(LegalAndPrivacyActivity.class, legal).setup();
		alert = awaitAlert(alert);
		assertEquals("Connectivity Error", shadowOf(alert).getTitle().toString());
	}

	private void answering(int port, int status, String body) throws Exception {
		stopFixed();
		// Binds the port just freed by stopping the server; a backlog of 0 leaves the system
		// default.
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fixed.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			// The length is known, so the response is sent with a fixed Content-Length.
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		fixed.start();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for a shown alert other than the given one. */
	private static AlertDialog awaitAlert(AlertDialog other) {
		waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Checking identity, showing state and a non-empty title skips the previous dialog and
			// any dialog not yet titled.
			return latest != null && latest != other && latest.isShowing() && shadowOf(latest).getTitle() != null && shadowOf(latest).getTitle().length() > 0;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ListView drawer(Activity screen) {
		return (ListView) screen.findViewById(R.id.left_drawer);
	}

	private static String drawerText(Activity screen, int position) {
		// The row is built by the adapter each time, so no layout pass of the ListView is needed.
		View row = drawer(screen).getAdapter().getView(position, null, drawer(screen));
		return ((TextView) row.findViewById(R.id.tvText)).getText().toString();
	}

	private static void clickDrawer(Activity screen, int position) {
		ListView list = drawer(screen);
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The started intent, taken off both of Robolectric's lists of started activities. */
	private static Intent openFromDrawer(Activity screen, int position) {
		clickDrawer(screen, position);
		// Without this, a later getNextStartedActivity on this screen would return this intent
		// first.
		shadowOf(screen).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	private static void awaitLogin(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static AlertDialog openChangePassword(Activity home) {
		clickDrawer(home, 2);
		// The click and idle show the dialog synchronously, so the latest dialog is the one just
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Change Password", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static AlertDialog submitPassword(AlertDialog dialog, String current, String next, String verify) {
		((EditText) dialog.findViewById(R.id.editOldPassword)).setText(current);
		((EditText) dialog.findViewById(R.id.editNewPassword)).setText(next);
		((EditText) dialog.findViewById(R.id.editVerifyPassword)).setText(verify);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Passing the form dialog makes the wait return only a new alert, never the form itself.
		return awaitAlert(dialog);
	}
}
