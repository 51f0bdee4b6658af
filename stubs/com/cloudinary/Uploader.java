// Stand-in for the Cloudinary Android client's Uploader (com.cloudinary.Uploader), 1.0-era form:
// upload(InputStream, Map) posts the bytes as they are (Content-Type application/octet-stream) to
// the upload URL and returns the host's JSON answer ({"public_id": ..., "url": ...}). The options
// map is accepted but nothing in it is sent (the app passes an empty one).
package com.cloudinary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Uploader {

	private final String uploadUrl;

	Uploader(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/** Throws IOException when the upload fails or the answer is not a JSON object. */
	public JSONObject upload(InputStream file, Map<String, Object> options) throws IOException {
		byte[] body = readAll(file);
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body goes out raw here, unlike the library's upload, which posts a signed
			// multipart form with the options as its fields.
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
			String answer = in != null ? new String(readAll(in), "UTF-8") : "";
			if (status < 200 || status >= 300) {
				throw new IOException("upload failed: HTTP " + status + " " + answer);
			}
			try {
				return new JSONObject(answer);
			} catch (JSONException e) {
				throw new IOException("upload answer is not a JSON object: " + answer, e);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
