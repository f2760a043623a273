package com.galtanex.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamsUtils {

	/**
	 * @return the params as a query string, "k1=v1&k2=v2", keys and values URL-encoded in UTF-8
	 */
	public static String buildQuery(Map<String, String> params) {
		// An empty map gives "". Pairs follow the map's iteration order.
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is never reached.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
