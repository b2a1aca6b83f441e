package com.lorredex.navad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.google.android.gms.analytics.Tracker;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DaggerDataRepositoryComponent;
import com.lorredex.navad.data.DataRepositoryComponent;
import com.lorredex.navad.data.DataRepositoryModule;
import com.lorredex.navad.data.dao.DatabaseHelper;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.push.AdpPushClient;

import java.util.Map;

/**
 * Holds what the whole app shares: the preferences, the database, the one DataRepositoryComponent
 * (so every screen sees the same repository and cache), the push client, the analytics tracker and
 * the typefaces.
 */
public class NavadApplication extends Application {

    /**
     * The app's own preference file (the settings of earlier versions and first-run flags); user
     * settings live in Preferences.
     */
    private static final String PREFERENCES_NAME = "com.lorredex.jam21";

    private static NavadApplication instance;

    private DataRepositoryComponent dataRepositoryComponent;
    private Tracker tracker;
    private Map<String, Object> defaults;
    private Typeface boldTypeFace;
    private Typeface lightTypeFace;

    public static NavadApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // DatabaseHelper reads the user name from Preferences when it creates or upgrades tables.
        Preferences.getInstance().init(this);
        dataRepositoryComponent = DaggerDataRepositoryComponent.builder()
                .dataRepositoryModule(new DataRepositoryModule())
                .build();
        AdpPushClient.init(this, MainActivity.class, "navad/90", "navad-key", "navad", "navad-pass");
    }

    public DataRepositoryComponent getDataRepositoryComponent() {
        return dataRepositoryComponent;
    }

    public DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(this);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null)
            tracker = new Tracker();
        return tracker;
    }

    /**
     * The push message defaults by message type ("0" for all types), as PushMessageReceiver.Default
     * values.
     */
    public synchronized Map<String, Object> getDefaults() {
        if (defaults == null)
            defaults = PushMessageReceiver.createDefaults();
        return defaults;
    }

    /**
     * The assets hold two text weights, bold and light; medium text uses the bold one and normal
     * text the light one.
     */
    public synchronized Typeface getBoldTypeFace() {
        if (boldTypeFace == null)
            boldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        return boldTypeFace;
    }

    public Typeface getMediumTypeFace() {
        return getBoldTypeFace();
    }

    public Typeface getNormalTypeFace() {
        return getLightTypeFace();
    }

    public synchronized Typeface getLightTypeFace() {
        if (lightTypeFace == null)
            lightTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
        return lightTypeFace;
    }
}
