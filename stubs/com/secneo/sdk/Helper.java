package com.secneo.sdk;

import android.app.Application;

/**
 * Plain stand-in for the app-protection helper, which can't be had: install does nothing.
 */
public class Helper {
    public static void install(Application application) {
    }
}
