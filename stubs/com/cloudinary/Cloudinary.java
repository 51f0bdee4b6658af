// Stand-in for the Cloudinary Android client, 1.0-era form (com.cloudinary.Cloudinary), which is
// not served. It takes the upload URL from the manifest's <meta-data android:name="CLOUDINARY_URL">
// (here the plain upload URL of the photo host, e.g. http://127.0.0.1:18080/upload, not a
// cloudinary:// URL) and uploads through Uploader.
package com.cloudinary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class Cloudinary {

	private final String uploadUrl;

	public Cloudinary(Context context) {
		String url = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				url = ai.metaData.getString("CLOUDINARY_URL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("cannot read the application's meta-data", e);
		}
		if (url == null || url.length() == 0) {
			throw new IllegalStateException("no CLOUDINARY_URL meta-data in the manifest");
		}
		this.uploadUrl = url;
	}

	public static Map<String, Object> emptyMap() {
		return new HashMap<String, Object>();
	}

	public Uploader uploader() {
		return new Uploader(uploadUrl);
	}
}
