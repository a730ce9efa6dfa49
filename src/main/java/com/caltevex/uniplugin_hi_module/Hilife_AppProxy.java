/*
 * Application start-up hook for the plugin. It installs the Helper library, registers HilifeModel
 * under the JS module name "hxh-hilife_HilifeModel", and initialises the Kyb SDK four seconds
 * later. The SDK environment comes from the manifest meta-data key "HiPlugin_pingan_env". The
 * module is registered at once, while SDK initialisation waits for the delay.
 */
package com.caltevex.uniplugin_hi_module;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.bank.kyb_sdk.KybSdk;
import com.secneo.sdk.Helper;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class Hilife_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(final Application application) {
        String TAG = "Hilife_AppProxy";
        Log.e(TAG, "初始化了Hilife_AppProxy");
        Helper.install(application);
        // The Handler binds to the looper of the thread running onCreate, and the runnable is
        // posted with a 4000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationInfo appInfo = null;
                try {
                    appInfo = application.getPackageManager()
                            .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package lookup fails or there is no meta-data, env stays null.
                String env = appInfo != null && appInfo.metaData != null
                        ? appInfo.metaData.getString("HiPlugin_pingan_env") : null;
                // A null or empty value and "PROD" select PROD; any other value, for example
                // "UAT", selects FAT7.
                if (TextUtils.isEmpty(env) || "PROD".equals(env)) {
                    KybSdk.init(application, "PROD", "wx123456");
                } else {
                    KybSdk.init(application, "FAT7", "wx123456");
                }
            }
        },4000);
        try {
            // JS code loads the module by this exact name string.
            UniSDKEngine.registerModule("hxh-hilife_HilifeModel", HilifeModel.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
