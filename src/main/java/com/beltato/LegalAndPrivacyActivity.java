/*
 * Loads legal text from the server into a WebView as UTF-8 HTML, leaving the view blank when the
 * text is null or empty.
 */
package com.beltato;

import android.webkit.WebView;

public class LegalAndPrivacyActivity extends APIActivity {
	WebView webView;
	
	@Override
	protected void onCreateAuthenticated(boolean newSession) {

		setContentView(R.layout.activity_legal);
		
		webView = (WebView) findViewById(R.id.webView);
	
		apiClient.getLegalText(new AuthAPIResponse<String>() {

			@Override
			public void onSuccess(String legalText) {
				if (null != legalText && !legalText.equals("")) {
					webView.loadData(legalText, "text/html", "UTF-8");
				}
			}
		});
	}

}
