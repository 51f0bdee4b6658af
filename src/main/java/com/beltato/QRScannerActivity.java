/*
 * Scans QR codes from the live camera preview with ZBar and sends each result to a screen.
 * onResume opens the camera, builds the scanner and preview, and wires the rescan button; onPause
 * releases the camera and removes the preview, so every resume starts from scratch. previewCb
 * scans each frame and on a hit stops the preview, then either looks up SMS vote codes through the
 * API or reads lid/pid query parameters from a URI. The autofocus callback and doAutoFocus
 * re-trigger focus every second while previewing is true.
 */
package com.beltato;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltato.helpers.CameraZBar;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

public class QRScannerActivity extends APIActivity {
    private Camera mCamera;
	private CameraZBar mPreview;
	TextView scanText;
	Button scanButton;

	ImageScanner scanner;

	/**
	 * barcodeScanned gates the rescan button; setting previewing to false ends the autofocus loop.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	static {
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		getSupportActionBar().setTitle("QR Scanner");
		setContentView(R.layout.activity_qrscanner);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Posts the delayed autofocus retries for autoFocusCB.
		autoFocusHandler = new Handler();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return false;
	}


	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
		// Removing the preview view lets onResume add a fresh one for the new camera without
		// stacking views.
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.removeAllViews();
		mPreview = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Null when the camera cannot be opened.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// ZBar density 3 scans every third line in each direction, trading some accuracy for speed
		// per frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraZBar(this, mCamera, previewCb, autoFocusCB);
		previewing = true;
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = (TextView) findViewById(R.id.scanText);
		scanText.setText("Scanning...");

		scanButton = (Button) findViewById(R.id.ScanButton);

		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only after a scan has stopped the preview. The success path cleared the
				// preview callback, so it is set again before preview and the focus loop restart.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			// cannot get camera or does not exist
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// previewing is cleared first so a queued doAutoFocus does not call autoFocus on the
			// released camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Handler autoFocusHandler;

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is 8-bit greyscale, so ZBar reads the first width*height bytes of the frame as
			// luminance.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// A non-zero result means at least one symbol was found. The preview and its callback
			// stop at once so no more frames arrive while the result is handled.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					scanText.setText("barcode result " + sym.getData());
					Log.d("QR String:", sym.getData());
					
					//Sms to:
					if (sym.getData().startsWith("SMSTO:")) {
						
						// Expects "SMSTO:number:body" where the body has at least two spaces. For
						// example, body "VOTE 101 7" gives pcode "101" and scode "7". With fewer
						// spaces the scan fails and can be retried.
						int start = sym.getData().lastIndexOf(":");
						String input = sym.getData().substring(start+1);
						start = input.indexOf(" ");
						int end = input.lastIndexOf(" ");
						if (end <= start) {
							barcodeScanned = true;
							scanText.setText("Failed.");
							return;
						}
						String pcode = input.substring(start+1, end);
						String scode = input.substring(end+1);
						barcodeScanned = true;
						scanText.setText("Loading...");
						apiClient.getSmsCodeInfo(pcode, scode, new ProgressAPIResponse<JSONObject>(QRScannerActivity.this) {
	                        @Override
	                        public void onSuccess(final JSONObject response) {
	                            Log.d("Response", response.toString());
						    	// Only the first property is used; when that entry is absent the
						    	// scan is shown as failed.
						    	JSONObject property = response.optJSONArray("property").optJSONObject(0);
						    	String sid = null, lid = null;
						    	if(property != null){
							    	sid = property.optString("subcategoryid");
							    	lid = property.optString("locationid");
							    	
							    	Intent intent = new Intent(getApplicationContext(),
											PropertyViewActivity.class);
									intent.putExtra("locationId", lid);
									intent.putExtra("voteSubcategoryId", sid);
									startActivity(intent);
						    	} else {
						    		scanText.setText("Failed.");
						    	}

	                        }
	                    });
						
						return;
					}
					
					//Scan QR Code For Ranking
					Uri uri = Uri.parse(sym.getData());
					String pid = uri.getQueryParameter("pid");
					String lqid = uri.getQueryParameter("lid");
					
					if (lqid != null && lqid.length() != 0) {
						Intent intent = new Intent(getApplicationContext(),
								PropertyViewActivity.class);
						intent.putExtra("locationId", lqid);
						startActivity(intent);
					} else if (pid != null && pid.length() != 0) {
						
						Intent intent = new Intent(QRScannerActivity.this,
								BasicListActivity.class);
						intent.putExtra("listProvider",
								new PropertyListProvider(
										R.layout.listitem_location, "property",
										pid, null));
						startActivity(intent);
					} else {
						scanText.setText("Sorry, Best of Las Vegas Data not found, please try a different QR Code");
					}

					barcodeScanned = true;
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Each completed focus schedules the next one a second later, which imitates
			// continuous focus; doAutoFocus ends the chain once previewing is false.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};
}
