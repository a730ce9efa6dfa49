package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the uni-app host SDK (no registry serves it): one page's instance. It gives the
 * page's Context and hands each global event on to the JS side.
 */
public class UniSDKInstance {
    private final Context context;
    private final BiConsumer<String, Map<String, Object>> jsSide;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> jsSide) {
        this.context = context;
        this.jsSide = jsSide;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        jsSide.accept(eventName, params);
    }
}
