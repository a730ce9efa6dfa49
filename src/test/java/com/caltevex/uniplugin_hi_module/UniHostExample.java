/*
 * Plays the uni-app host for this plug-in and prints every step to stdout. It reads a JSON array
 * of calls from the file named by the calls system property, each with a "method" and optional
 * "options". It then starts the app, with the env from a system property when one is set, waits
 * the 4000 ms the env choice needs and creates the module by its JS name on an Activity page. Each
 * call runs in file order on that one module. When a call starts an activity for a result, the
 * page is opened, its button clicked and the result handed back to the module before the next
 * call.
 */
package com.caltevex.uniplugin_hi_module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the uni-app host's part for this plug-in: app start, the module by its JS name, and the JS
 * calls listed in the file that -Dcalls names (README). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void run() throws Exception {
        // Log output goes to stdout, so plug-in logs appear between the printed JS calls and
        // answers.
        ShadowLog.stream = System.out;
        // The file is read as UTF-8 and must hold a JSON array at its top level.
        JSONArray calls = JSON.parseArray(new String(
                Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));

        Application app = RuntimeEnvironment.getApplication();
        String env = System.getProperty("HiPlugin_pingan_env");
        // Without the property the meta-data is left as it is.
        if (env != null) {
            Bundle metaData = new Bundle();
            metaData.putString("HiPlugin_pingan_env", env);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData = metaData;
        }
        new Hilife_AppProxy().onCreate(app);
        // Same wait HilifeModelTest shows the env choice needs after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        // The module's instance gets an Activity, which the native-page call needs as its Context.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UniModule module = UniSDKEngine.createModule("hxh-hilife_HilifeModel", new UniSDKInstance(page,
                (name, params) -> System.out.println("JS global event " + name + ": " + JSON.toJSONString(params))));

        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String method = call.getString("method");
            System.out.println("JS call " + method + (call.containsKey("options") ? " " + call.get("options") : ""));
            // A call with no "options" key passes null to the method's non-callback parameters.
            Object result = callJs(module, method, call.getJSONObject("options"));
            // A void method, such as an async call, returns null through reflection and prints
            // nothing here.
            if (result != null) {
                System.out.println("JS " + method + " returned " + JSON.toJSONString(result));
            }
            // Runs work posted to the main thread, so any activity the call starts has been
            // recorded before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started activity consumes it, so each opened page is handled once.
            ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
            if (started != null) {
                // The page is always built as NativePageActivity from the started intent.
                Activity opened = Robolectric.buildActivity(NativePageActivity.class, started.intent).setup().get();
                ViewGroup content = opened.findViewById(android.R.id.content);
                ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
                module.onActivityResult(started.requestCode, shadowOf(opened).getResultCode(),
                        shadowOf(opened).getResultIntent());
            }
        }
    }

    /** Calls the module's @UniJSMethod named method, as the JS bridge does. */
    private static Object callJs(UniModule module, String method, JSONObject options) throws Exception {
        // getMethods includes inherited public methods, and the first one found with the name and
        // the annotation is used.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                Object[] args = new Object[m.getParameterCount()];
                for (int p = 0; p < args.length; p++) {
                    Class<?> type = m.getParameterTypes()[p];
                    // Each UniJSCallback parameter gets a printing callback, and each other
                    // parameter gets options, which fits both (options, callback) and no-argument
                    // methods.
                    args[p] = type == UniJSCallback.class ? printingCallback(method) : options;
                }
                return m.invoke(module, args);
            }
        }
        // An unknown method name stops the whole run.
        throw new NoSuchMethodException(method);
    }

    private static UniJSCallback printingCallback(String method) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("JS " + method + " callback invoke: " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("JS " + method + " callback invokeAndKeepAlive: " + JSON.toJSONString(data));
            }
        };
    }
}
