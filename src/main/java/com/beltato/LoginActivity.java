/*
 * Sends the typed email and password, or the Facebook profile held in FacebookLogin's static
 * fields, to APIClient. On success it records which kind of login was used and then loads the
 * categories into the client before finishing. Both requests report through ProgressAPIResponse.
 * Only a refusal that arrives as HttpResponseException gets this screen's own alert.
 */
package com.beltato;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltato.api.APIClient;
import com.beltato.api.Category;
import com.facebook.FacebookLogin;

import org.apache.http.client.HttpResponseException;

import java.util.List;

/**
 * Sign-in screen, started for result by APIActivity.doLogin. Email or Facebook login, then the
 * categories are cached and RESULT_OK is returned. Back without logging in closes the app's
 * screens.
 */
public class LoginActivity extends ActionBarActivity {
	private APIClient apiClient;
	private EditText etEmail;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		apiClient = APIClient.getInstance(getString(R.string.api_url), getApplicationContext());
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
	}

	public void loginClick(View view) {
		// Only the email is trimmed, so a password of spaces still counts as entered. An empty
		// field on either side stops here with a toast and sends no request.
		String email = etEmail.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_enter_email_password, Toast.LENGTH_SHORT).show();
			return;
		}
		apiClient.authWithEmail(email, password, new LoginResponse(true));
	}

	public void facebookLoginClick(View view) {
		// Sends whatever FacebookLogin currently holds; this screen does not check that those
		// fields are filled.
		apiClient.authWithFacebook(FacebookLogin.name, FacebookLogin.userName, FacebookLogin.email, FacebookLogin.id, new LoginResponse(false));
	}

	public void legalClick(View view) {
		new LegalDialogFragment().show(getSupportFragmentManager(), "legal_dialog");
	}

	@Override
	public void onBackPressed() {
		// Leaving without a login closes the screens that are waiting for it.
		APIActivity.finishAll();
		finish();
	}

	private class LoginResponse extends ProgressAPIResponse<Object> {
		/**
		 * Kept per request so onSuccess can tell the client which kind of login succeeded.
		 */
		private boolean emailLogin;

		LoginResponse(boolean emailLogin) {
			super(LoginActivity.this);
			this.emailLogin = emailLogin;
		}

		@Override
		public void onSuccess(Object result) {
			apiClient.setEmaiLogin(emailLogin);
			// The result is set only after the categories arrive, so the caller never resumes
			// before the category cache is filled. If this second request fails, finish is never
			// called and the screen stays open.
			apiClient.loadCategories(new ProgressAPIResponse<List<Category>>(LoginActivity.this) {
				@Override
				public void onSuccess(List<Category> categories) {
					apiClient.setCategories(categories);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		@Override
		public void onError(String message, Throwable t) {
			// A refusal from the server shows its message; other failures get the usual alert.
			if (t instanceof HttpResponseException) {
				// An empty or missing server message falls back to the exception's own text.
				new AlertDialog.Builder(LoginActivity.this)
					.setTitle(R.string.login_failed)
					.setMessage(message == null || message.length() == 0 ? t.getMessage() : message)
					.setPositiveButton(R.string.ok, null)
					.show();
			} else
				super.onError(message, t);
		}
	}
}
