/*
 * Dialog that checks an old, new and repeated password locally and then asks the API client to
 * change the password. The AlertDialog is built once and cached, so after a failed check an alert
 * can re-show that same dialog with the typed text still in place. setAPIClient must be called
 * before OK is pressed, because the client is only set there.
 */
package com.beltato;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.beltato.api.APIClient;
import com.beltato.api.APIResponse;

public class ChangePasswordDialogFragment extends DialogFragment {
	
	private APIClient apiClient;
	/**
	 * Cached dialog, returned by later onCreateDialog calls and re-shown by showAlert.
	 */
	private AlertDialog dialog;

	public void setAPIClient(APIClient apiClient) {
		this.apiClient = apiClient;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_password, null, false);
		
		// Only the first call builds the dialog. Later calls return the cached one, which keeps
		// its original view.
		if (dialog == null) {		
			final Context context = getActivity();
			
			dialog = (new AlertDialog.Builder(getActivity()))
						.setTitle(R.string.change_password)
						.setView(v)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String alertMessage = null;
								boolean validated = false;
                                EditText editOldPassword = (EditText)((AlertDialog) dialog).findViewById(R.id.editOldPassword);
                                EditText editNewPassword = (EditText)((AlertDialog) dialog).findViewById(R.id.editNewPassword);
                                EditText editVerifyPassword = (EditText)((AlertDialog) dialog).findViewById(R.id.editVerifyPassword);
                                final String currentPassword = editOldPassword.getText().toString();
                                final String newPassword = editNewPassword.getText().toString();
                                String confirmPassword = editVerifyPassword.getText().toString();
								// Checks run in order and the first failure wins. For example, old
								// "a", new "" and confirm "" reports the missing new password, not
								// a mismatch.
								if (currentPassword == null || currentPassword.length() == 0) {
									alertMessage = "Please enter your current password.";
								} else if (newPassword == null || newPassword.length() == 0) {
									alertMessage = "Please enter a new password.";
								} else if (!newPassword.equals(confirmPassword)) {
									alertMessage = "Your new password does not match the confirmation password.";
								} else {
									validated = true;
								}
								// Send updates if validated
								if (validated) {
									// The result arrives through the callback. True means the
									// change was accepted, and false means the current password
									// was rejected.
									apiClient.changePassword(currentPassword, newPassword, new APIResponse<Boolean>() {
										@Override
										public void onSuccess(Boolean result) {
											if (result) {
												showAlert(context, "Password Changed", "Your password has been changed.", false);
												dialog.dismiss();
											} else {
												// relaunch is true, so the dialog comes back for
												// another try.
												showAlert(context, "Incorrect Password", "Your current password is incorrect, please try again.", true);
											}
										}
									});
								} else {
									showAlert(context, "Invalid Entry", alertMessage, true);
								}
                            }
                        })
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                               dialog.dismiss();
                            }
                        })
						.create();
		}
						
		return dialog;
	}
	
	/**
	 * Shows a one-button message. With relaunch set, OK re-shows the cached dialog, which the
	 * button press had closed.
	 */
	private void showAlert(Context context, String title, String message, boolean relaunch) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int btn) {
					if (relaunch) dialog.show();
				}
			})
			.show();
	}
}
