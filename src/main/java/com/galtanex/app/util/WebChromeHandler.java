package com.galtanex.app.util;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web screens. Each screen overrides onReceivedTitle for its
 * title and onShowFileChooser, whose callback it answers in its onActivityResult.
 */
public class WebChromeHandler extends WebChromeClient {

	/**
	 * The screen's activity. It is null when the handler is built in a fragment's field
	 * initializer, before the fragment is attached.
	 */
	protected Activity activity;

	public WebChromeHandler(Activity activity) {
		// Stored as given, null included; it does not change when the fragment attaches later.
		this.activity = activity;
	}
}
