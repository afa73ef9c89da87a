package com.prinorel.android;

import app.config.EnvironmentDefaults;
import app.config.ServerConfig;

import api.ApiManager;
import api.ClientConfigurer;

import app.auth.UserSession;

import valvolin.CastDelegate;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.prinorel.download.AppDownloadManager;
import com.prinorel.util.MigrationHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class MainApplication extends Application {

    private AdjustConfig adjustConfig;

    private void createNotificationChannel() {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Importance and lights are fixed when the channel is first created. Calling this
            // again with the same id does not change them.
            NotificationChannel notificationChannel = new NotificationChannel( "com.prinorel.android.NOTIFICATION_CHANNEL_ID_DEFAULT",
                                            "StreamBox", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("StreamBox Downloads");
            notificationChannel.enableLights(false);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if( notificationManager != null ) {
                notificationManager.createNotificationChannel( notificationChannel );
            }
        }
    }

    public void setAppSource( int appSource ) {
	    // save app source in preferences
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt( "com.prinorel.android.PREF_APP_SOURCE", appSource )
                .apply();

        // update environment global instance
        ServerConfig.getInstance().setEnvironment( appSource);

        // update adjust token
        try {
            // Rewrites the private token on the config built in onCreate(). If adjustConfig is
            // still null, set() throws, and the catch keeps the old token.
            Field field = AdjustConfig.class.getDeclaredField("appToken");
            field.setAccessible(true);
            // Read after setEnvironment(), so any key change made by that call is used.
            field.set( adjustConfig, ServerConfig.getInstance().appToken );
        } catch (Exception exc) {
            // keep the previous token
        }
    }

	@Override
    public void onCreate() {
        // Migration runs before anything reads preferences or initializes services.
        super.onCreate();

        // perform data migration
        MigrationHelper.migrate( getApplicationContext() );

        // load application source, default it if it was not set before
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        int appSource = preferences.getInt("com.prinorel.android.PREF_APP_SOURCE", EnvironmentDefaults.DEFAULT_ENVIRONMENT);

        // Writes the default back, so later reads find a stored value even on first launch.
        preferences.edit()
                   .putInt( "com.prinorel.android.PREF_APP_SOURCE", appSource )
                   .apply();

        // set up the environment for the app source
        ServerConfig.init();
        // init() must come before getInstance(). The environment must be set before the Adjust
        // config below reads appToken.
        ServerConfig.getInstance().setEnvironment( appSource );

        Log.d("ADJUST", "Using Adjust environment:" + appSource);

        // Chromecast delegate
        CastDelegate.getInstance().initialize( getApplicationContext() );

		// session
		UserSession.init(getApplicationContext());

		// initialize ApiManager
		ApiManager.init( getApplicationContext() );

        // Initialize download manager
		AppDownloadManager.init( getApplicationContext() );

        // Create notification channels
        createNotificationChannel();

        // OkHttp client
        OkHttpClient okHttpClient = new OkHttpClient();
        // The client is configured before Picasso wraps it.
        ClientConfigurer.configureClient(okHttpClient);

        // Picasso singleton instance using the OkHttp client
        Picasso picassoInstance = new Picasso.Builder( this )
                .downloader( new OkHttpDownloader( okHttpClient ) )
                .build();

        // This has to run before any other Picasso singleton use; setting the singleton a second
        // time throws IllegalStateException.
        Picasso.setSingletonInstance( picassoInstance );

        // Adjust initialization
        adjustConfig = new AdjustConfig( this, ServerConfig.getInstance().appToken, "production" );

        // Change the log level.
        adjustConfig.setLogLevel(LogLevel.ASSERT);
        // The listener is registered before Adjust.onCreate(), so the config carries it when the
        // SDK starts.
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // report the attribution to the backend
                ApiManager.getInstance().trackAdjustAttribution();
            }
        });

        // Initialize the SDK
        Adjust.onCreate( adjustConfig );

    }
}
