/*
 * Holds the string and number constants shared across the app. Every server endpoint is built from
 * SERVER, so changing that one value moves all of them together.
 */
package com.jalnerio.dginfinite.db;

/**
 * App-wide settings: the servers' base URLs (all on this machine, where the stand-in back end of
 * stubs/backend answers), broadcast actions, order statuses, message types and page size.
 */
public class Constants {

	/** Base of every server the app talks to. */
	public static final String SERVER = "http://127.0.0.1:8088";

	public static final String HOST_URL = SERVER + "/commonUserPlatform";
	/**
	 * TEST_URL has the same value as HOST_URL, so requests built on either reach the same server.
	 */
	public static final String TEST_URL = HOST_URL;
	/** Image and download paths are appended directly, so it ends with "/". */
	public static final String HOST_IMAGES_URL = HOST_URL + "/images/";
	public static final String PAY_URL = SERVER + "/payServer";
	public static final String HOST_URL_BUS = SERVER + "/busportal";
	public static final String WIFIPORTAL_URL = SERVER + "/wifiportal";
	public static final String ABOUT_URL = SERVER + "/about";

	/**
	 * Number of rows requested for each page of a paged list.
	 */
	public static final int PASG_SIZE = 10;

	/** Values of the "someOrderStatus" query of the order lists. */
	public static final String ORDER_STATUS_JUST_ORDER = "1";
	public static final String ORDER_STATUS_SENDING = "2";
	public static final String ORDER_STATUS_FINISHED = "3";
	public static final String ORDER_STATUS_CLOSED = "4";

	/** Push message type of order notices. */
	public static final int msg_type3 = 3;

	/** SharedPreferences file of the logged-in user. */
	public static final String SP_USER = "user";

	/**
	 * Broadcasts are matched by their action text, so sender and receiver must both use these
	 * exact strings.
	 */
	public static final String GESTURE_PWD_ISPASS = "com.jalnerio.dginfinite.GESTURE_PWD_ISPASS";
	public static final String BIND_DEVICE_SUCCESS = "com.jalnerio.dginfinite.BIND_DEVICE_SUCCESS";
	public static final String HAS_SET_PAY_PASSWORD = "com.jalnerio.dginfinite.HAS_SET_PAY_PASSWORD";
}
