/*
 * Builds each JSON call and web page address of the app as a string constant, by joining a path to
 * one host read from the app's string resources. All constants are computed once, when the class
 * is first loaded, so App.getInstance() must already return the running application at that
 * moment. Changing the host resource moves every address at once.
 */
package com.galtanex.app.config;

import com.galtanex.app.R;
import com.galtanex.app.activity.App;

/**
 * Every endpoint and web page of the API, built from the one address setting R.string.api_host.
 */
public class ApiUrls {
	public static final String HOST = App.getInstance().getString(R.string.api_host);

	public static final String STARTUP_ADVERT_URL = HOST + "/api/startup_advert";
	public static final String VERSION_URL = HOST + "/api/version";
	public static final String homePageUrl = HOST + "/api/home_page";
	public static final String carBrandUrl = HOST + "/api/car_brand";
	public static final String CITY_LIST = HOST + "/api/city_list";
	public static final String SEARCH_CAR_URL = HOST + "/api/search_car";
	public static final String SOLD_CAR_LIST = HOST + "/api/sold_car_list";
	public static final String sendCode = HOST + "/api/send_code";
	public static final String login = HOST + "/api/login";
	/**
	 * The car actions share the /api/car/ prefix, so they sit apart from the user calls.
	 */
	public static final String ADD_FAVOUR = HOST + "/api/car/add_favour";
	public static final String CANCEL_FAVOUR = HOST + "/api/car/cancel_favour";
	public static final String SUBSCRIBE_PRICE = HOST + "/api/car/subscribe_price";
	public static final String SHARE = HOST + "/api/car/share";
	public static final String BARGAIN_INFO = HOST + "/api/car/bargain_info";
	public static final String BARGAIN_OFFER = HOST + "/api/car/bargain_offer";
	/**
	 * The user lists below mostly come in pairs: a list call followed by its matching delete call.
	 */
	public static final String OFFER = HOST + "/api/user/offer";
	public static final String APPOINTMENT_URL = HOST + "/api/user/appointment_list";
	public static final String DELETE_APPOINTMENT = HOST + "/api/user/delete_appointment";
	public static final String BARGAIN_URL = HOST + "/api/user/bargain_list";
	public static final String deleteBargain = HOST + "/api/user/delete_bargain";
	public static final String COLLECTION_URL = HOST + "/api/user/collection_list";
	public static final String deleteCollection = HOST + "/api/user/delete_collection";
	public static final String remindListUrl = HOST + "/api/user/remind_list";
	public static final String deleteRemind = HOST + "/api/user/delete_remind";
	public static final String browseList = HOST + "/api/user/browse_list";
	public static final String deleteBrowse = HOST + "/api/user/delete_browse";

	/**
	 * These point to .html pages under /h5/ rather than to /api/ calls.
	 */
	public static final String SELL_CAR_URL = HOST + "/h5/sell.html";
	public static final String SELL_SCHEDULE_URL = HOST + "/h5/sale_progress.html";
	public static final String feedbackUrl = HOST + "/h5/feedback.html";
	public static final String CAR_SCHOOL_URL = HOST + "/h5/car_school.html";
	public static final String GUARANTEE_URL = HOST + "/h5/guarantee.html";
}
