/*
 * Holds process-wide configuration and state shared across screens: backend and plugin base URLs,
 * key strings for preferences and extras, two image-loader option sets, screen dimensions, and
 * caches of the logged-in user and the last job list. Nothing here is persisted or synchronized.
 * The cached objects live only as long as the process and stay null until their setter runs.
 * ApiClient reads the base URL and the places URL only when it first builds its cached clients, so
 * a changed URL must be set before that first build.
 */
package com.pelrirel.constants;

import android.graphics.Bitmap;

import com.pelrirel.network.models.JobModelResponse;
import com.pelrirel.network.models.User;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constants {

    /**
     * Can be changed through setBaseUrl. Retrofit requires a base URL that ends in a slash, as
     * this one does.
     */
    private static String BASE_URL = "https://backend.example/api/";

    public static final String SHARED_PREF_NAME = "shared_pref";
    /**
     * Key under which ApiClient's interceptor reads the token it sends in the Authorization
     * header; a missing entry yields an empty token.
     */
    public static final String SHARED_PREF_USER_TOKEN = "SHARED_PREF_USER_TOKEN";

    /**
     * Holds the last job response passed to setJobModelList and is null before that call.
     */
    private static JobModelResponse JobModelList;
    private static User LOGGED_USER_ALL;
    private static JsonObject LOGGED_USER_SUMM;
    private static String PLUGIN_URL = "http://plugin-host.example/plugin/new.html";


    public static final String RESUME_ACTIVITY = "resume";

    public static final String UNDER_GRADUATE = "UNDER_GRADUATE";
    public static final String POST_GRADUATE = "POST_GRADUATE";
    public static final String USER = "USER";
    public static final String USER2 = "USER2";
    public static final String CONTACT_ONLINE = "CONTACT_ONLINE";
    public static final String FAVOURITE = "FAVOURITE";
    public static final String USER_PREF_SALARY = "USER_PREF_SALARY";
    public static final String USER_CURRENT_SALARY = "USER_CURRENT_SALARY";
    public static final String USER_LOCATION = "USER_LOCATION";

    public static final String MY_RESUME = "my_resume";

    /**
     * Both option sets are identical: memory and disk caching, EXIF orientation applied, and
     * RGB_565 decoding, which takes two bytes per pixel instead of four.
     */
    public static DisplayImageOptions BIG_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static DisplayImageOptions IMG_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static final String JOB_ID = "JOB_ID";
    public static final String JOB_COMPANY = "JOB_COMPANY";
    public static final String JOB_DESIGNATION = "JOB_DESIGNATION";
    public static final String JOB_STATUS = "JOB_STATUS";

    public static final String WORK_EXPERIENCE = "WORK_EXPERIENCE";
    public static final String USER_INDUS_ADDRESS = "USER_INDUS_ADDRESS";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String FIRST_CHAR_NAME = "FIRST_CHAR_NAME";

    /**
     * Both are zero until some code assigns them; nothing here measures the screen.
     */
    public static int DEVICE_HEIGHT, DEVICE_WIDTH;

    public static final String DATABASE_PATH_UPLOADS = "images";
    /**
     * Base URL of the client built by ApiClient.getMapInstance. It is not final, but that getter
     * reads it only when it first builds its client.
     */
    public static String PLACES_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/";
    public static final String FROM_SEARCH = "FROM_SEARCH";
    public static final String FROM_FRAGMENT = "FROM_FRAGMENT";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static String getPluginUrl() {
        return PLUGIN_URL;
    }

    public static void setPluginUrl(String pluginUrl) {
        PLUGIN_URL = pluginUrl;
    }

    public static JobModelResponse getJobModelList() {
        return JobModelList;
    }

    public static void setJobModelList(JobModelResponse jobModelList) {
        JobModelList = jobModelList;
    }

    public static User getLoggedUserAll() {
        return LOGGED_USER_ALL;
    }

    public static void setLoggedUserAll(User loggedUserAll) {
        LOGGED_USER_ALL = loggedUserAll;
    }

    public static JsonObject getLoggedUserSumm() {
        return LOGGED_USER_SUMM;
    }

    public static void setLoggedUserSumm(JsonObject loggedUserSumm) {
        LOGGED_USER_SUMM = loggedUserSumm;
    }
}
