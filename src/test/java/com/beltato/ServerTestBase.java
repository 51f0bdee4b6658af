/*
 * Before every test, startServer brings up ApiServer on the port taken from api_url, then empties
 * APIClient's static instance map and APIResponseHandler's pending set by reflection, so no
 * client, token or outstanding reply carries over from an earlier test. stopServer shuts down
 * whichever server the field holds last. The static helpers wait by pumping the main looper, and
 * they sign in either through the login screen an activity opened or straight through the API
 * before building a screen.
 */
package com.beltato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.beltato.api.APIClient;
import com.beltato.api.APIResponse;
import com.beltato.api.APIResponseHandler;
import com.beltato.api.Category;
import com.beltato.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the API server stand-in on the port of R.string.api_url for each test, and gives each
 * test a new APIClient (it keeps one instance per URL in a static map).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * Not final, so a test can stop it and start a new server on the same port; stopServer stops
	 * whatever is stored here at the end.
	 */
	protected ApiServer server;

	static {
		// URL.getContent() gives an image's InputStream on Android, as WebImage expects; the JVM
		// would decode it into an AWT image source instead.
		try {
			// The JVM allows this factory to be set only once and throws an Error on a second
			// call, which the empty catch absorbs; every content type gets the raw stream.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new ApiServer().start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
		Field instances = APIClient.class.getDeclaredField("instances");
		instances.setAccessible(true);
		((Map<?, ?>) instances.get(null)).clear();
		// Handlers left pending by an earlier test would otherwise keep waitForReplies waiting.
		pendingReplies().clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static APIClient api() {
		return APIClient.getInstance(RuntimeEnvironment.getApplication().getString(R.string.api_url), RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds: loopj delivers its callbacks there. */
	protected static void waitFor(BooleanSupplier condition) {
		// A 30-second deadline turns a condition that never holds into an AssertionError.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// idleFor advances the looper clock 10 ms and runs due tasks, while the sleep gives
			// background HTTP threads real time to post their callbacks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every API reply asked for in this test has been delivered. */
	protected static void waitForReplies() {
		waitFor(pendingReplies()::isEmpty);
	}

	/** The handlers APIResponseHandler holds until their replies are delivered. */
	private static Set<?> pendingReplies() {
		try {
			Field pending = APIResponseHandler.class.getDeclaredField("pending");
			pending.setAccessible(true);
			return (Set<?>) pending.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in through the login screen that the activity started, and hands its result back. */
	protected static void logIn(Activity waiting, String email, String password) {
		Intent login = shadowOf(waiting).getNextStartedActivityForResult().intent;
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.etEmail)).setText(email);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		waitFor(screen::isFinishing);
		shadowOf(waiting).receiveResult(login, shadowOf(screen).getResultCode(), null);
	}

	/** Starts a screen already signed in as the demo account, as LoginActivity leaves it. */
	protected static <T extends Activity> T startSignedIn(Class<T> screen, Intent intent) {
		APIClient api = api();
		// The empty response ignores the reply; success is detected by the token becoming
		// non-null.
		api.authWithEmail("demo@example.com", "secret", new APIResponse<Object>());
		waitFor(() -> api.getAuthToken() != null);
		api.loadCategories(new APIResponse<List<Category>>() {
			@Override
			public void onSuccess(List<Category> categories) {
				api.setCategories(categories);
			}
		});
		// Screens read the categories when they are created, so they must be loaded before the
		// activity is built.
		waitFor(() -> api.getCategories() != null);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs tasks posted during setup so the returned screen has handled them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
