package com.taobao.weex.common;

/**
 * Stand-in for the uni-app host SDK's exception type (no registry serves it).
 */
public class WXException extends Exception {
}
