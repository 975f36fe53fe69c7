/*
 * Holds app-wide settings as static fields: timeouts, size limits, server URLs, the preference
 * file and key names for the stored user profile, a date pattern and cache folder names.
 */
package com.velmelix.qcz.common;

public class Constants {

    public static final int NOTIFICATION_ID = 0x0001;

    /**
     * 20 seconds, in milliseconds.
     */
    public static final int CON_OUT_TIME = 20 * 1000;

    /**
     * 50 KB, in bytes.
     */
    public static final int MAX_IMAGE_SIZE = 50 * 1024;

    /**
     * 10 MB, in bytes.
     */
    public static final int CACHE_SIZE = 10 * 1024 * 1024;

    public static final int PAGE_SIZE = 10;

    public static final String BASE_URL = "http://www.app-server.example/FunApp";

    /**
     * Built on BASE_URL; the image reference is appended after "target=".
     */
    public static final String IMAGE_URL_PREFIX = BASE_URL + "/2wimage/androidshow?target=";

    public static final boolean IS_ENABLED = true;

    public static final String SP_USER = "sp_user";

    public static final String USER_ID_KEY = "id";

    public static final String USER_NICKNAME_KEY = "nickname";

    public static final String USER_ICON_KEY = "iconimg";

    public static final String USER_LOGIN_NAME_KEY = "loginname";

    public static final String USER_AGE_KEY = "age";

    public static final String USER_GENDER_KEY = "gender";

    public static final String USER_SCORE_KEY = "score";

    public static final String USER_BIRTHDAY_KEY = "birthday";

    public static final String NEW_MSG_COUNT_KEY = "new_msg_count";

    public static final String DAY_RECORD_KEY = "g_day";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Not final, so it is set at run time and is null until then.
     */
    public static String TEMP_PATH = null;

    /**
     * The logged-in user's nickname, set at splash, login and when the profile is reloaded.
     */
    public static String nickname;

    /**
     * 3 seconds, in milliseconds.
     */
    public static final long DELAY_MILLIS = 3000;

    public static final String CACHE_DIR_NAME = "cache_qcz";

    /**
     * Starts and ends with '/', so appending it to a base path gives a folder path ending in '/',
     * the form ImageLoader.init asks for.
     */
    public static final String IMAGE_CACHE_DIR = "/cache_image/";
}
