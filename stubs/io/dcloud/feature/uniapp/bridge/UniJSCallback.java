package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host SDK (no registry serves it): the JS callback handed to a module
 * method; the host implements it.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
