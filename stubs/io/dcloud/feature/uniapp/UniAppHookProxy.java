package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app host SDK (no registry serves it): the hook the host calls at app start.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
