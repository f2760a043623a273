package com.galtanex.app.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewUtils {

	/**
	 * Turns on what the pages and the JS bridge need (JavaScript, DOM storage, UTF-8 text) and
	 * loads the url, its non-ASCII characters (e.g. Chinese) percent-encoded in UTF-8.
	 */
	public static void loadUrl(WebView webView, String url) throws UnsupportedEncodingException {
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are both needed by the pages and the JS bridge.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(encodeNonAscii(url));
	}

	private static String encodeNonAscii(String url) throws UnsupportedEncodingException {
		StringBuilder encoded = new StringBuilder();
		// Steps by code point, so a character outside the BMP is encoded whole rather than as two
		// broken surrogate halves.
		for (int i = 0; i < url.length(); ) {
			int codePoint = url.codePointAt(i);
			String ch = new String(Character.toChars(codePoint));
			// ASCII passes unchanged, including spaces, '%' and reserved characters; '中' becomes
			// %E4%B8%AD.
			encoded.append(codePoint > 0x7f ? URLEncoder.encode(ch, "UTF-8") : ch);
			i += Character.charCount(codePoint);
		}
		return encoded.toString();
	}
}
