/*
 * Holds the application context in a static field once the application is created.
 */
package nz.co.selvevan.agent.android;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context for code that
 * has no context of its own.
 */
public class HMApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs, so getAppContext must not be called before the application's
        // onCreate.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
