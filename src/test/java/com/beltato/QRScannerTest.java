/*
 * Drives the QR scanner screen against the API server the base class starts. openScannerFromHome
 * signs in, opens the scanner from home, creates the preview surface by hand and reads the
 * activity's private camera by reflection. show depends on that camera being set: it paints a QR
 * code into a synthetic preview frame and feeds it to the camera's preview callback. The tests
 * then check which screen a decoded text starts, or which status text the scanner shows, and call
 * scanAgain between codes to restart scanning.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.helpers.CameraZBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

public class QRScannerTest extends ServerTestBase {
	private static final String RED_ROCK_LID = "ffaa26154f4e77bb7c46aca9a4a0ec22";
	private QRScannerActivity scanner;
	private Camera camera;

	private void openScannerFromHome() throws Exception {
		HomeActivity home = startSignedIn(HomeActivity.class, new Intent());
		home.findViewById(R.id.btnScanQr).performClick();
		scanner = Robolectric.buildActivity(QRScannerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		CameraZBar preview = (CameraZBar) ((FrameLayout) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
		// Under Robolectric the preview view never gets a real surface, so surfaceCreated is
		// called directly; the assertion below needs it to have opened the camera and started the
		// preview.
		preview.surfaceCreated(preview.getHolder());
		Field field = QRScannerActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		camera = (Camera) field.get(scanner);
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** A 640x480 camera frame (Y plane first, as NV21) showing the code, or a blank one. */
	private void show(String code) throws Exception {
		// NV21 puts a full-size Y plane before half as many chroma bytes, so 640 * 480 * 3 / 2 =
		// 460800 bytes; filling with 255 makes the luminance white.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (code != null) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
			// The 300x300 code is drawn into the Y plane only, centred: (640 - 300) / 2 = 170
			// columns and (480 - 300) / 2 = 90 rows in, with dark modules set to 0.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y))
						frame[(y + 90) * 640 + x + 170] = 0;
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private String scanText() {
		return ((TextView) scanner.findViewById(R.id.scanText)).getText().toString();
	}

	private void scanAgain() {
		scanner.findViewById(R.id.ScanButton).performClick();
		assertEquals("Scanning...", scanText());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void codeWithLocationOpensThatPlace() throws Exception {
		openScannerFromHome();
		show(scanner.getString(R.string.api_url) + "qr?lid=" + RED_ROCK_LID);

		Intent place = shadowOf(scanner).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(RED_ROCK_LID, place.getStringExtra("locationId"));
		// A recognised place code stops the preview, so no later frame is decoded until scanning
		// restarts.
		assertFalse(shadowOf(camera).isPreviewing());
	}

	@Test
	public void otherCodesListLocationsVoteOrSayNotFoundAndScanAgain() throws Exception {
		openScannerFromHome();
		show(null);
		assertEquals("Scanning...", scanText());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		show(scanner.getString(R.string.api_url) + "qr?pid=984634e8c437cb4d77f4e19c6c8e8eb7");
		BasicListActivity list = Robolectric.buildActivity(BasicListActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.lvBasicListItems);
		waitFor(() -> rows.getAdapter().getCount() == 7);
		assertEquals("property", ((PropertyListProvider) list.getIntent().getSerializableExtra("listProvider")).getType());

		show("hello");
		// The "hello" frame leaves the previous pid result on screen, showing frames are ignored
		// until scanAgain.
		assertEquals("barcode result " + scanner.getString(R.string.api_url) + "qr?pid=984634e8c437cb4d77f4e19c6c8e8eb7", scanText());
		scanAgain();
		show(scanner.getString(R.string.api_url) + "sign?id=7");
		assertTrue(scanText().contains("not found"));
		assertNull(shadowOf(scanner).getNextStartedActivity());

		scanAgain();
		show("SMSTO:7025550100:VOTE 999 99");
		// A vote code with unknown numbers is sent to the server, so the failure only appears
		// after its reply; the two-part code below fails without a request.
		waitFor(() -> "Failed.".equals(scanText()));
		scanAgain();
		show("SMSTO:7025550100:VOTE 101");
		assertEquals("Failed.", scanText());

		scanAgain();
		show("SMSTO:7025550100:VOTE 101 11");
		// A valid vote starts the place screen only after the server answers, hence the wait.
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent vote = shadowOf(scanner).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(RED_ROCK_LID, vote.getStringExtra("locationId"));
		assertEquals("929af804903cb28fa953c45e5934dec7", vote.getStringExtra("voteSubcategoryId"));
	}
}
