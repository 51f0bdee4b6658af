/*
 * Subclasses store a ShareInfo for each network as data arrives and call the share methods from
 * their UI. Each method turns the stored info into plain text with shareText. It sends that as an
 * ACTION_SEND intent to the matching app, or shows an alert when no such app is installed.
 */
package com.beltato;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.beltato.api.ShareInfo;
import com.beltato.util.Share;

/**
 * Base for screens that offer sharing. facebookShare() and twitterShare() send the last stored
 * ShareInfo to the Facebook app or a Twitter client; a null ShareInfo is ignored.
 */
public abstract class ShareActivity extends APIActivity {
	protected ShareInfo facebookShare;
	protected ShareInfo twitterShare;

	public void setFacebookShare(ShareInfo facebookShare) {
		this.facebookShare = facebookShare;
	}

	public void setTwitterShare(ShareInfo twitterShare) {
		this.twitterShare = twitterShare;
	}

	public void facebookShare() {
		if (facebookShare == null)
			return;
		try {
			// Used only as an installed check: NameNotFoundException jumps to the alert before any
			// intent is built.
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			Intent intent = new Intent();
			// Limits the send to that app's activities instead of offering every app that accepts
			// text.
			intent.setPackage("com.facebook.katana");
			intent.setType("text/plain");
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareText(facebookShare));
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.nofacebook_title)
				.setMessage(R.string.nofacebook_message)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
	}

	public void twitterShare() {
		if (twitterShare == null)
			return;
		// Share.findTwitterClient gives null when it finds no client. A non-null intent only gets
		// the action and text added here.
		Intent intent = Share.findTwitterClient(getPackageManager());
		if (intent != null) {
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareText(twitterShare));
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.notwitter_title)
				.setMessage(R.string.notwitter_message)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
	}

	/**
	 * Name, caption, description and URL, each present one on its own line.
	 */
	private static String shareText(ShareInfo info) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { info.getShareName(), info.getShareCaption(), info.getShareDescription(), info.getShareUrl() }) {
			// Null and empty parts are skipped, and a newline goes only between parts. For
			// example, name "A", no caption, description "B" and no URL give "A\nB"; all parts
			// empty give "".
			if (part != null && part.length() > 0)
				text.append(text.length() > 0 ? "\n" : "").append(part);
		}
		return text.toString();
	}
}
