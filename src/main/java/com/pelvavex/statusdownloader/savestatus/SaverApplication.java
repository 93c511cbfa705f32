package com.pelvavex.statusdownloader.savestatus;

import android.app.Application;

/**
 * The application named in the manifest: hands Preference its context once at start.
 */
public class SaverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preference.init(this);
    }
}
