/*
 * launcherLogsInAndShowsHome signs in through the login screen home opens, then lays home's window
 * out at 480x800. It prints the visible texts collected by collectTexts and writes the PNG. It
 * then clears APIClient's instances and builds a second home, which must open without asking to
 * log in.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltato.api.APIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's start: the launcher screen, the login screen it opens without a stored token, then the
 * home screen; a later start finds the stored token and categories and opens home directly. Also
 * the README's start command: it prints the home screen's texts and saves a picture of it as
 * target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTestBase {

	@Test
	public void launcherLogsInAndShowsHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home must be running with an action bar set.
		assertNotNull(home.getSupportActionBar());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());

		logIn(home, "demo@example.com", "secret");

		assertEquals("Eat & Drink", ((TextView) home.findViewById(R.id.tvFoodDrink)).getText().toString());
		assertEquals("Winners (2014)", ((TextView) home.findViewById(R.id.tvWinnersYear)).getText().toString());

		View content = home.getWindow().getDecorView();
		// Robolectric gives the window no size of its own, so it is measured and laid out at
		// exactly 480x800; getWidth and getHeight below then return those values.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collectTexts(content, texts);
		System.out.println("Home screen:" + texts);
		Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			// compress returns false on failure; PNG is lossless, so the quality of 100 has no
			// effect.
			assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
		}

		Field instances = APIClient.class.getDeclaredField("instances");
		instances.setAccessible(true);
		((Map<?, ?>) instances.get(null)).clear();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// No login request means the stored token was found.
		assertNull(shadowOf(again).peekNextStartedActivityForResult());
		assertEquals("Eat & Drink", ((TextView) again.findViewById(R.id.tvFoodDrink)).getText().toString());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden or gone views are skipped with all their children, so the printout matches what
		// is on screen.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text goes on its own indented line, in depth-first view order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
