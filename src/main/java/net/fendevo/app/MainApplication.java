/*
 * Application subclass whose startup runs only the default Application initialisation.
 */
package net.fendevo.app;

import android.app.Application;

/**
 * Main Application class
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
