/*
 * The camera and both callbacks are handed in by the creator, and this view never opens or
 * releases the camera. The holder callback is registered in the constructor, so the preview starts
 * as soon as the surface exists.
 */
package com.beltato.helpers;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview surface for the QR scanner. Whenever the surface is created or changed it
 * (re)starts the preview with the scanner's preview and autofocus callbacks. A null camera shows
 * nothing.
 */
public class CameraZBar extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private Camera.PreviewCallback previewCb;
	private Camera.AutoFocusCallback autoFocusCb;

	public CameraZBar(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		this.camera = camera;
		this.previewCb = previewCb;
		this.autoFocusCb = autoFocusCb;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Nothing to restart without a camera or before the surface exists.
		if (camera == null || holder.getSurface() == null)
			return;
		try {
			// Stops the preview before restarting so the new surface size takes effect.
			camera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// QRScannerActivity releases the camera in onPause
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCb);
			camera.startPreview();
			// Autofocus is started once for each preview start.
			camera.autoFocus(autoFocusCb);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// the camera was released meanwhile
		}
	}
}
