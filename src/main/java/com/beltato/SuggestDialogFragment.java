/*
 * Shows a dialog where the user suggests either a category or a business, picked by the boolean
 * "isCategory" argument. The name and email fields are prefilled from the current user when the
 * host APIActivity's client has one. On OK, a complete entry whose email contains "@" is sent to
 * the matching API call with a progress callback. The host must be an APIActivity, because
 * getActivity() is cast to it.
 */
package com.beltato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltato.api.User;

public class SuggestDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle b = getArguments();
		// Missing arguments or a missing key both mean a business suggestion.
		final boolean category = b==null?false:b.getBoolean("isCategory", false);
		// A null user leaves the name and email fields blank.
		User user = ((APIActivity)getActivity()).apiClient.getUser();
		String name = null;
		String email = null;
		if(user!=null)
		{
			name = user.getScreenName();
			email = user.getEmail();
		}
		
		// Use the Builder class for convenient dialog construction
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		// No parent is given here; the AlertDialog provides the container through setView.
		View v = inflator.inflate(R.layout.dialog_suggest, null, false);

		// Get the objects
		final EditText editName = (EditText)v.findViewById(R.id.editName);
		final EditText editEmail = (EditText)v.findViewById(R.id.editEmail);
		final EditText editDescription = (EditText)v.findViewById(R.id.editDescription);
		
		// Only null is skipped, so a non-null empty screen name still clears the field.
		if(name!=null)
			editName.setText(name);
		if(email!=null)
			editEmail.setText(email);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(category? R.string.submit_category : R.string.submit_business)
				.setView(v)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{	@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String name = editName.getText().toString();
						String email = editEmail.getText().toString();
						String comment = editDescription.getText().toString();
						// Only exactly empty text counts as missing, so spaces pass. A blank field
						// is reported before the email check runs.
						if("".equals(name) || "".equals(email) || "".equals(comment))
						{
							Toast.makeText(getActivity(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
						}
						else if(!email.contains("@"))
						{
							Toast.makeText(getActivity(), R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The flag chosen when the dialog was built picks the endpoint. The
							// ProgressAPIResponse is the only result handling.
							if(category)
								((APIActivity)getActivity()).apiClient.suggestCategory(name, email, comment, new ProgressAPIResponse<Boolean>(getActivity()));
							else
								((APIActivity)getActivity()).apiClient.suggestBusiness(name, email, comment, new ProgressAPIResponse<Boolean>(getActivity()));
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{	@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Closes the dialog without sending anything.
						dismiss();
					}
				});
		return builder.create();
	}
}
