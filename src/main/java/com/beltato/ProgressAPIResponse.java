/*
 * An APIResponse that shows a progress dialog while a request runs and reports failures in an
 * alert. The dialog is built in the constructor, shown from onStart and dismissed from onFinish.
 * Cancelling it finishes the hosting activity, so the context given must be an Activity.
 */
package com.beltato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.beltato.api.APIResponse;

import java.net.ConnectException;

public class ProgressAPIResponse<T> extends APIResponse<T> {
	
	private ProgressDialog pdlg;
	private Context context;
	
	protected ProgressAPIResponse(
			Context context) {
		this(context, "Loading...");
	}

	protected ProgressAPIResponse(
			Context context,
			String loadingMessage) {
		this.context = context;
		this.pdlg = new ProgressDialog(context);
		this.pdlg.setMessage(loadingMessage);
		// The cast requires an Activity context; cancelling closes the whole screen, not just the
		// dialog.
		this.pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		     public void onCancel(DialogInterface dialog) {
		        ((Activity) context).finish();
		     }
		});
	}
	
	@Override
	public void onStart() {
		this.pdlg.show();
	}
	
	@Override
	public void onFinish() {
		this.pdlg.dismiss();
	}
	
	@Override
	public void onError(String message, Throwable t) {
		String title;
		// Connection failures get a connectivity title and a hint followed by a blank line before
		// the original message; anything else keeps the message as is.
		if(t instanceof ConnectException) {
			title = "Connectivity Error";
			message = "Please check your internet connection.  Cannot reach server.\n\n"+
					message;
		} else {
			title = "Unexpected Error";
		}
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);
		// The text appends the throwable's string form after a colon, so t must not be null.
		alertBuilder
				.setTitle(title)
				.setCancelable(true)
				.setMessage(message+": "+t.toString())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
 
		AlertDialog alertDialog = alertBuilder.create();
		
		alertDialog.show();
	}

}
