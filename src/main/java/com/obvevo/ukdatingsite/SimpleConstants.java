/*
 * Holds the app's fixed strings. These are base URLs for the chat server and the app server,
 * endpoint URLs built from them, photo storage paths, intent action names for chat traffic, and
 * IDs for analytics, push messaging and ads. Every value is static final, so the endpoint strings
 * are composed once, when the class is initialized.
 */
package com.obvevo.ukdatingsite;

public class SimpleConstants {

	public static final String CAYIR_CODE = "simple_uk";
	
	/**
	 * System.getProperty returns the "melon_url" property when it is set and the default
	 * otherwise. The three MELON_API URLs below are concatenated at class initialization, so the
	 * property must be set before this class is first used; later changes are not seen.
	 */
	public static final String MELON_URL = System.getProperty("melon_url", "https://chat-server.example");
	public static final String MELON_DOMAIN = "chat-server.example";
    /**
     * The chat namespace and CAYIR_CODE share one value, "simple_uk".
     */
    public static final String MELON_NAMESPACE = CAYIR_CODE;
	/**
	 * Same override rule as melon_url, read from the "melon_ws_url" property.
	 */
	public static final String MELON_WS_URL = System.getProperty("melon_ws_url", "wss://chat-server.example/chatsocket");
	public static final String MELON_API_GET_USER_TOKEN = MELON_URL + "/api/1/get_user_token";
	public static final String MELON_API_CREATE_USER = MELON_URL + "/api/1/create_user";
	public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE = MELON_URL + "/api/1/update_gcm_id_with_namespace";
	
	public static final String SIMPLE_URL = System.getProperty("simple_url", "https://app-server.example:8081");
	public static final String SIMPLE_DOMAIN = "app-server.example:8081";
	public static final String SIMPLE_CODE = "simple_uk";
	public static final String SIMPLE_API_MELON_SIGNIN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/melon_signin";
	/**
	 * Ends in a slash, ready for a path segment to be appended.
	 */
	public static final String SIMPLE_API_GET_PROFILE_INFO = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_profile_info/" ;
	public static final String SIMPLE_API_GET_PLACES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_places";
    public static final String SIMPLE_API_FAVORITE_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_list";
    public static final String SIMPLE_API_NOTIFICATION_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/notification_list";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/update_last_seen";
    public static final String SIMPLE_API_LATEST_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/latest_profiles";
    public static final String SIMPLE_API_PROFILE_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_update";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_photo_update";
    public static final String SIMPLE_API_SEARCH_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profile_with_username";
    public static final String SIMPLE_API_FEEDBACK_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/feedback_add";
    public static final String SIMPLE_API_FAVORITED_ME_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorited_me_list";
    public static final String SIMPLE_API_IS_FAVORITED = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/is_favorited";
    public static final String SIMPLE_API_FAVORITE_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_add";
    public static final String SIMPLE_API_FAVORITE_DELETE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_delete";
	
	
	/**
	 * Both image bases end in a slash. Callers append the username and ".jpg", as the profile
	 * screens do with this one.
	 */
	public static final String SIMPLE_IMAGE_PROFILE_URL = "https://photo-storage.example/apps/" + SIMPLE_CODE + "/images/profile/" ;
    public static final String SIMPLE_IMAGE_PROFILE_50_URL = "https://photo-storage.example/apps/" + SIMPLE_CODE + "/images/profile_50/" ;
    
    public static final String ANALYTICS_PROPERTY_ID = "." ;
    public static final String PACKAGE = "com.obvevo.ukdatingsite";
    
    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";
    public static final String GCM_SENDER_ID_MELON = "YOUR_GCM_SENDER_ID_MELON";
    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";
    
    /** Held by this app alone (signature): the chat broadcasts are sent and received under it. */
    public static final String MESSAGE_PERMISSION = PACKAGE + ".permission.MESSAGE";
    /**
     * Intent action names for chat messages going to and from the server. CAYIR has its own pair
     * below.
     */
    public static final String MELON_MESSAGE_TO_SERVER = "com.obvevo.ukdatingsite.message_to_server";
    public static final String MELON_MESSAGE_TO_CLIENT = "com.obvevo.ukdatingsite.message_to_client";
    
    /**
     * Evaluates to "simple_uk.g".
     */
    public static final String CAYIR_ROOM = CAYIR_CODE + ".g";
    public static final String CAYIR_MESSAGE_TO_SERVER = "com.obvevo.ukdatingsite.cayir_message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT = "com.obvevo.ukdatingsite.cayir_message_to_client";
    
    public static final String AD_UNIT_ID_BANNER = "YOUR_AD_UNIT_ID_BANNER";
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_AD_UNIT_ID_INTERSTITIAL";
}
