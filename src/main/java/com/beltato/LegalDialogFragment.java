/*
 * Shows a fixed legal and privacy message from string resources in an alert whose single OK button
 * dismisses this fragment.
 */
package com.beltato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LegalDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	  
	  return new AlertDialog.Builder(getActivity())
	  	.setTitle(R.string.legal_and_privacy)
	  	.setMessage(R.string.legal_message)	  	
	    .setPositiveButton(R.string.ok,  
	    		new DialogInterface.OnClickListener() {		    	
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Dismissing through the fragment lets the fragment manager remove the
		        	// fragment along with its dialog.
		        	dismiss();
		        }
	    	}
	    )
	    .create();
	}

}
