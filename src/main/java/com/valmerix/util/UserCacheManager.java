package com.valmerix.util;

import android.content.Context;

/**
 * The signed-in user's data, as sign-in stored it in the app's preferences.
 */
public class UserCacheManager {
    public static final String PREFERENCES = "user_cache";
    public static final String TOKEN = "token";
    private static UserCacheManager instance;
    /**
     * Always the application context, so holding the instance statically doesn't keep an activity
     * alive.
     */
    private final Context application;

    private UserCacheManager(Context application) {
        this.application = application;
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized UserCacheManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Replaced when called with another application's context, so the instance never reads
        // another application's preferences.
        if (instance == null || instance.application != application) {
            instance = new UserCacheManager(application);
        }
        return instance;
    }

    public String getToken() {
        // Read on every call, so a token written or cleared later is seen. Null when nobody has
        // signed in.
        return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, null);
    }
}
