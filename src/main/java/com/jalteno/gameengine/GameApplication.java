/*
 * Initialises AnalyticsManager with this Application in onCreate, before any activity starts.
 */
package com.jalteno.gameengine;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsManager.getInstance().init(this);
    }
}
