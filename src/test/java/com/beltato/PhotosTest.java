/*
 * Tests the place screen's photo viewer and uploads. upload drives the whole picker flow by hand:
 * it picks Camera or Gallery in the dialog, answers the picker with a content URI that serves a
 * small generated PNG, checks the crop request and answers it, after which the app uploads to the
 * test server. The tests then check the pager's count, the wrap-around of previous and next, that
 * delete shows only on the user's own photo and flag only on others', and that a flag reaches the
 * server as a report.
 */
package com.beltato;

import static com.beltato.PlaceTest.RED_ROCK;
import static com.beltato.PlaceTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotosTest extends ServerTestBase {

	/**
	 * Returns a View visibility constant such as VISIBLE or INVISIBLE.
	 */
	static int shown(Activity place, int id) {
		return place.findViewById(id).getVisibility();
	}

	/** Picks Camera or Gallery in the upload dialog, then answers the picker and the crop with a picture. */
	static void upload(PropertyViewActivity place, int choice, String pickerAction) {
		place.findViewById(R.id.btnCamera).performClick();
		// choice is the dialog item index: 0 Camera, 1 Gallery, as the tests pass them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowActivity.IntentForResult picker = shadowOf(place).getNextStartedActivityForResult();
		assertEquals(pickerAction, picker.intent.getAction());
		// The URI is only a key: the shadow content resolver serves the PNG bytes for it, building
		// a fresh stream on each open so the image can be read more than once.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(place.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(place).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = shadowOf(place).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// The crop must write to a new location, never over the picked picture.
		assertNotEquals(picture, crop.intent.getParcelableExtra("output"));
		// The crop answers with an empty intent, so the app must take the picture from the output
		// it chose.
		shadowOf(place).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void photoModeWrapsAndCameraUploadShowsFirst() {
		PropertyViewActivity place = PlaceTest.openFromList(PlaceTest.STEAKHOUSE, "Best Steakhouse", "Red Rock Steakhouse");
		ViewPager pager = place.findViewById(R.id.image_scroller);
		// Two photos: previous from index 0 wraps to 1, and next from 1 wraps back to 0.
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping the info panel enters photo mode: the panel hides, the mini buttons show, and
		// flag rather than delete is offered since the current photo is another user's.
		place.findViewById(R.id.rl_pvInfo).performClick();
		assertEquals(View.INVISIBLE, shown(place, R.id.rl_pvInfo));
		assertEquals(View.VISIBLE, shown(place, R.id.miniBtns));
		assertEquals(View.VISIBLE, shown(place, R.id.btnFlag));
		assertEquals(View.INVISIBLE, shown(place, R.id.btnDelete));
		place.findViewById(R.id.btnPrevImage).performClick();
		assertEquals(1, pager.getCurrentItem());
		place.findViewById(R.id.btnNextImage).performClick();
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		place.findViewById(R.id.btnInfoMini).performClick();
		assertEquals(View.VISIBLE, shown(place, R.id.rl_pvInfo));
		assertEquals(View.INVISIBLE, shown(place, R.id.btnFlag));

		upload(place, 0, MediaStore.ACTION_IMAGE_CAPTURE);
		// The upload is inserted first, so index 0 is now the user's own photo and shows delete; a
		// fresh screen shows the server kept it.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		assertEquals(0, pager.getCurrentItem());
		place.findViewById(R.id.rl_pvInfo).performClick();
		assertEquals(View.VISIBLE, shown(place, R.id.btnDelete));
		PropertyViewActivity again = open(RED_ROCK);
		assertEquals(3, ((ViewPager) again.findViewById(R.id.image_scroller)).getAdapter().getCount());
		again.findViewById(R.id.rl_pvInfo).performClick();
		assertEquals(View.VISIBLE, shown(again, R.id.btnDelete));
	}

	@Test
	public void galleryUploadThenDeleteOwnAndFlagOther() {
		PropertyViewActivity place = open(RED_ROCK);
		ViewPager pager = place.findViewById(R.id.image_scroller);
		// The upload waits for the latch, and the screen must not wait for the upload.
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean started = new AtomicBoolean();
		// Each AsyncTask gets its own thread that blocks on the latch for up to 5 seconds; started
		// stays false until then, so assertFalse proves upload returned before the upload ran.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			started.set(true);
			task.run();
		}).start());
		upload(place, 1, Intent.ACTION_CHOOSER);
		assertFalse(started.get());
		release.countDown();
		waitFor(() -> pager.getAdapter().getCount() == 3);
		place.findViewById(R.id.rl_pvInfo).performClick();
		// Deleting the just-uploaded first photo drops the count to 2, and the photo now shown is
		// another user's, so flag returns.
		place.findViewById(R.id.btnDelete).performClick();
		confirm();
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals(View.INVISIBLE, shown(place, R.id.btnDelete));
		assertEquals(View.VISIBLE, shown(place, R.id.btnFlag));

		// Next moves to the second photo; after the confirmed flag the button hides, and the
		// single report holds the flagPhoto action and the photo id.
		place.findViewById(R.id.btnNextImage).performClick();
		place.findViewById(R.id.btnFlag).performClick();
		confirm();
		waitFor(() -> shown(place, R.id.btnFlag) == View.INVISIBLE);
		assertEquals(1, server.getReports().size());
		String flagged = server.getReports().get(0).toString();
		assertTrue(flagged, flagged.contains("flagPhoto") && flagged.contains("0ea7518868de8e46fc18ae00eab48d3a"));
	}
}
