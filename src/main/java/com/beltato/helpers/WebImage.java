/*
 * Loads an image from a web address into an ImageView through a shared in-memory LRU cache keyed
 * by the address string. On a cache hit, the image is shown at once on the calling thread. On a
 * miss, a new thread downloads and decodes the image, caches it, then posts to the activity's UI
 * thread to show it. The activity and the view are both held weakly, so one that is gone by then
 * is skipped.
 */
package com.beltato.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class WebImage {
	final static int cacheSize = 8 * 1024 * 1024; // 8 MiB
	final static int cacheCount = 25;
	final static int cacheImageSize = 335544;
	static LruCache<String, BitmapDrawable> imageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			// Before API 12, each entry is charged the fixed cacheImageSize, so at most 25 such
			// entries fit in the 8 MiB limit (8388608 / 335544 = 25).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return value.getBitmap().getByteCount();
			} else {
				return cacheImageSize;
			}
		}
	};

	public static void load(final WeakReference<Activity> activity, final String webAddress,
			final WeakReference<ImageView> iv) {
		Drawable cached = imageCache.get(webAddress);
		if (cached != null) {
			ImageView img = iv.get();
			if (img != null) {
				img.setImageDrawable(cached);
				img.setVisibility(View.VISIBLE);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final BitmapDrawable bitmap;
					try {
						URL url = new URL(webAddress);
						InputStream in = (InputStream) url.getContent();
						bitmap = (BitmapDrawable) BitmapDrawable.createFromStream(in, "src");
						in.close();
						// createFromStream returns null when the data cannot be decoded, and then
						// nothing is cached or shown.
						if (bitmap == null) {
							return;
						}
						synchronized (imageCache) {
							imageCache.put(webAddress, bitmap);
						}
					} catch (OutOfMemoryError e) {
						return;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// This is reached only after a successful download. If the activity has been
					// collected, the image stays cached but is not displayed.
					Activity a = activity.get();
					if (a != null) {
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView img = iv.get();
								if (img != null) {
									img.setImageDrawable(bitmap);
									img.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}).start();
		}
	}
}
