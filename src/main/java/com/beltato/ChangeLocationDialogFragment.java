/*
 * Dialog offering three location choices, where each button sends a location mode to the host's
 * API client and then closes the dialog. Any dismissal, Cancel included, reloads the hosting
 * BasicListActivity so its list reflects the current setting.
 */
package com.beltato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.beltato.api.APIClient;

public class ChangeLocationDialogFragment extends DialogFragment implements View.OnClickListener {
	
	private APIClient apiClient;

	/**
	 * The framework recreates fragments through this no-argument constructor, so no state may
	 * depend on constructor arguments.
	 */
	public ChangeLocationDialogFragment() {
		// Empty constructor required for DialogFragment
	}
	
	@Override
	public void onDismiss(DialogInterface di) {
		super.onDismiss(di);
		// Reload the basic list to reflect new location
		Activity activity = getActivity();
		if (activity instanceof BasicListActivity) {
			((BasicListActivity) activity).reload();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // The host activity must be an APIActivity. Its client is captured here and used later by
	    // onClick.
	    apiClient = ((APIActivity)getActivity()).apiClient;

	    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_changelocation, null, false);
		
	    Button btnMyLocation = (Button)v.findViewById(R.id.btnMyLocation);
	    btnMyLocation.setOnClickListener(this);
	    Button btnPickLocation = (Button)v.findViewById(R.id.btnPickLocation);
	    btnPickLocation.setOnClickListener(this);
	    Button btnNoLocation = (Button)v.findViewById(R.id.btnNoLocation);
	    btnNoLocation.setOnClickListener(this);

		return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.changelocation_title)
					.setView(v)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							ChangeLocationDialogFragment.this.dismiss();
						}
					})
					.create();
	   
	}

	@Override
	public void onClick(View v) {
		// The mode strings are "device", "pending-custom" and "none". Any other id skips the
		// update but still dismisses.
		switch(v.getId()) {
		case R.id.btnMyLocation:
			apiClient.updateLocationCenter("device");
			break;
		case R.id.btnPickLocation:
			apiClient.updateLocationCenter("pending-custom");
			break;
		case R.id.btnNoLocation:
			apiClient.updateLocationCenter("none");
		}

		// Dismissing runs onDismiss, which reloads the list.
		ChangeLocationDialogFragment.this.dismiss();
	}
}
