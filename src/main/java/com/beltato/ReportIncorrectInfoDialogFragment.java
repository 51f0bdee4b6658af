/*
 * Builds a dialog for reporting wrong details about the location whose id arrives in the lid
 * argument. The name and email fields are pre-filled from the signed-in user when the API client
 * has one. The OK button reads the spinner and text fields, checks them, and sends the report
 * through the host activity's API client with a progress callback.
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

public class ReportIncorrectInfoDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments that carry lid, and a host activity that is an APIActivity, both here
        // and in the OK handler.
        final String lid = (String) getArguments().get("lid");
        
        User user = ((APIActivity) getActivity()).apiClient.getUser();
        String userFullName = null, userEmail = null;
        if (user != null) {
            userFullName = user.getFullName();
            userEmail = user.getEmail();
        }
        
        // Inflated without a parent because the AlertDialog attaches the view through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_report_incorrect_info, null, false);

        final EditText editName = (EditText) view.findViewById(R.id.editName);
        final EditText editEmail = (EditText) view.findViewById(R.id.editEmail);
        final EditText editDescription = (EditText) view.findViewById(R.id.editDescription);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        if(userFullName != null)
            editName.setText(userFullName);
        if(userEmail != null)
            editEmail.setText(userEmail);
        
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_incorrect_information)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text of the selected spinner entry becomes the report title.
                        String title = spinner.getSelectedItem().toString();
                        String fullName = editName.getText().toString();
                        String email = editEmail.getText().toString();
                        String comments = editDescription.getText().toString();
                        
                        // All three text fields must be non-empty, and the email only has to
                        // contain an @, so "a@b" passes.
                        if (fullName.equals("") || email.equals("") || comments.equals("")) {
                            Toast.makeText(getActivity(), R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
                        } else if (!email.contains("@")) {
                            Toast.makeText(getActivity(), R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                        }
                        else {
                                ((APIActivity) getActivity()).apiClient.reportIncorrect(lid, title, fullName, email, comments, new ProgressAPIResponse<Boolean>(getActivity()));
                                // This toast appears as soon as the request starts, before any
                                // server reply.
                                Toast.makeText(getActivity(), "submit." , Toast.LENGTH_SHORT).show();
                            } 
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closes the dialog without sending anything.
                        ReportIncorrectInfoDialogFragment.this.dismiss();
                    }
                })
                .create();
    }
}
