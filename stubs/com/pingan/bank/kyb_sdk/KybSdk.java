package com.pingan.bank.kyb_sdk;

import android.app.Activity;
import android.app.Application;

import com.pingan.bank.kyb_sdk.bean.KybCallStatusInfo;
import com.pingan.bank.kyb_sdk.bean.KybStatusInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the bank SDK, whose H5 pages can't be had. It keeps what init gives and posts
 * its status events on EventBus, built from its input.
 */
public class KybSdk {
    private static String env;
    private static String appId;

    public static void init(Application application, String env, String appId) {
        KybSdk.env = env;
        KybSdk.appId = appId;
    }

    /** Stands for opening the H5 page at url: posts the start as a KybStatusInfo. */
    public static void startWithYunReceiveMoney(Activity activity, String url) {
        try {
            JSONObject data = new JSONObject().put("url", url).put("env", env);
            EventBus.getDefault().post(new KybStatusInfo(data.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Hands the host's data to the H5 page; its answer is posted as a KybCallStatusInfo. */
    public static void hostCallbackH5(JSONObject data) {
        EventBus.getDefault().post(new KybCallStatusInfo(data.toString()));
    }
}
