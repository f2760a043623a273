package com.galtanex.app.config;

import com.galtanex.app.entity.UserInfo;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters every call starts from, and the constants sent with some calls.
 */
public class RequestParams {

	/**
	 * Sent as "chanerl_type" (adverts, login) and as "client" (version check).
	 */
	public static final String clientType = "android";

	/**
	 * Shared key of the "skin" signature: skin = SignUtil.sign(telephone + signKey).
	 */
	public static final String signKey = "galtanex-app-sign";

	/**
	 * A fresh mutable map with the logged-in user's userId and sessionId ("" when logged out);
	 * callers put their own keys into it.
	 */
	public static Map<String, String> getCommonParams() {
		// A new map on every call, so keys one caller adds never reach another request.
		Map<String, String> params = new HashMap<String, String>();
		UserInfo userInfo = LoginHelper.getUserInfo();
		// Uses "" rather than null when logged out, so both keys are always present.
		params.put("userId", userInfo == null ? "" : userInfo.getId());
		params.put("sessionId", userInfo == null ? "" : userInfo.getSessionId());
		return params;
	}

	/**
	 * The url with the params appended as a URL-encoded query, after "?" or, when the url already
	 * has a query, after "&".
	 */
	public static String appendQuery(String url, Map<String, String> params) {
		// For example "u?a=1" plus {b=2} gives "u?a=1&b=2", and "u" plus {b=2} gives "u?b=2".
		return url + (url.contains("?") ? "&" : "?") + ParamsUtils.buildQuery(params);
	}

	/**
	 * The common user keys plus city_id.
	 */
	public static Map<String, String> forHomePage(String cityId) {
		Map<String, String> params = getCommonParams();
		params.put("city_id", cityId);
		return params;
	}

	public static Map<String, String> forCarBrands(String cityId) {
		Map<String, String> params = getCommonParams();
		params.put("city_id", cityId);
		return params;
	}
}
