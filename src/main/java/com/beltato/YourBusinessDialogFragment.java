/*
 * Shows a dialog where the user claims the listing named by the "lid" argument. It collects a
 * title from a spinner, plus name, phone, email and a description. Name and email are prefilled
 * from the current user's full name and email. On OK, all four text fields must be non-empty and
 * the email must contain "@". Then reportMyListing sends everything with the listing id. Arguments
 * must be set, because they are read without a null check.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.beltato.api.User;

public class YourBusinessDialogFragment extends DialogFragment
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		Bundle b = getArguments();
		// Bundle.get returns null for a missing key. A value that is not a String makes the cast
		// throw.
		final String lid = (String)b.get("lid");
		User user = ((APIActivity)getActivity()).apiClient.getUser();
		String name = null;
		String email = null;
		if(user!=null)
		{
			// Uses the full name, while the suggest dialog uses the screen name.
			name = user.getFullName();
			email = user.getEmail();
		}

		// Use the Builder class for convenient dialog construction
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		View v = inflator.inflate(R.layout.dialog_your_business, null, false);

		// Get the objects
		final EditText editName = (EditText)v.findViewById(R.id.editName);
		final EditText editPhone = (EditText)v.findViewById(R.id.editPhone);
		final EditText editEmail = (EditText)v.findViewById(R.id.editEmail);
		final EditText editDescription = (EditText)v.findViewById(R.id.editDescription);
		// The spinner's choices come from the inflated layout, not from code.
		final Spinner spinner = (Spinner)v.findViewById(R.id.spinner);
		
		if(name!=null)
			editName.setText(name);
		if(email!=null)
			editEmail.setText(email);

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.is_this_your_business)
				.setView(v)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{	@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The text of the selected spinner entry becomes the title; it is not
						// validated.
						String title = spinner.getSelectedItem().toString();
						String name = editName.getText().toString();
						String phone = editPhone.getText().toString();
						String email = editEmail.getText().toString();
						String comment = editDescription.getText().toString();
						// Phone is required here in addition to name, email and description. Only
						// exactly empty text counts as missing.
						if("".equals(name) || "".equals(phone) || "".equals(email) || "".equals(comment))
						{
							Toast.makeText(getActivity(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
						}
						else if(!email.contains("@"))
						{
							Toast.makeText(getActivity(), R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
						}
						else
						{
							((APIActivity)getActivity()).apiClient.reportMyListing(lid, title, name, phone, email, comment, new ProgressAPIResponse<Boolean>(getActivity()));
							// Shown as soon as the request is started, before any reply arrives.
							Toast.makeText(getActivity(), "submit.", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dismiss();
					}
				}).create();
	}
	

}
