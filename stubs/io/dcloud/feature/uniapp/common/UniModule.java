package io.dcloud.feature.uniapp.common;

import android.content.Intent;
import android.util.Log;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app host SDK (no registry serves it): the base of JS modules. The host sets
 * mUniSDKInstance when it creates a module.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** Where a module's unhandled activity results end; the host logs them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UniModule", "onActivityResult not handled: " + requestCode);
    }
}
