/*
 * Robolectric tests that drive HilifeModel the way the uni-app host would. appStart sets or clears
 * the env meta-data, runs Hilife_AppProxy.onCreate and advances the main looper. On the first call
 * it also creates the module by its JS name on an Activity page. JS calls go through testAsyncFunc
 * with one shared callback that records into answers, and global events the module fires reach
 * events through the UniSDKInstance. The module and page survive later appStart calls, so one test
 * can restart the app with another env and ask the same module again.
 */
package com.caltevex.uniplugin_hi_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HilifeModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Global events fired to the JS side, as "name params", in the order they were fired.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback call as "invoke data" or "keepAlive data", so tests can check which method ran
     * and in what order.
     */
    private final List<String> answers = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add("invoke " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add("keepAlive " + data);
        }
    };
    private Activity page;
    private HilifeModel module;

    /**
     * EventBus.getDefault() is one bus for the whole process, so a module left registered would
     * still receive posts made by later tests.
     */
    @After
    public void stopEvents() {
        if (EventBus.getDefault().isRegistered(module)) {
            EventBus.getDefault().unregister(module);
        }
    }

    private void appStart(String env, long millis) throws Exception {
        // A null env leaves the application with no meta-data at all, the case where PROD is
        // expected.
        Bundle metaData = null;
        if (env != null) {
            metaData = new Bundle();
            metaData.putString("HiPlugin_pingan_env", env);
        }
        // Puts the env into the package info that the PackageManager hands out, under the key the
        // plug-in reads at start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        new Hilife_AppProxy().onCreate(app);
        // Runs main-looper tasks due within millis; the env tests use 3999 against 4000 to show
        // when the env choice happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Only the first appStart makes the page and module; later calls just start the app again.
        if (module == null) {
            page = Robolectric.buildActivity(Activity.class).setup().get();
            // createModule gives null for an unregistered name, so this only yields a usable
            // module if onCreate registered it.
            module = (HilifeModel) UniSDKEngine.createModule("hxh-hilife_HilifeModel",
                    new UniSDKInstance(page, (name, params) -> events.add(name + " " + params)));
        }
    }

    private void js(String options) {
        module.testAsyncFunc(JSON.parseObject(options), callback);
    }

    /** The env that KybSdk was started with, as the start event tells JS. */
    private String startedEnv() {
        events.clear();
        js("{\"type\":\"0\"}");
        // Keeps only the env value, e.g. "hi_cy_event {url=..., env=PROD}" gives "PROD"; \w* stops
        // at the first character that is not a letter, digit or underscore.
        return events.get(0).replaceAll(".*env=(\\w*).*", "$1");
    }

    @Test
    public void appStartRegistersModuleAndChoosesEnvAfter4000ms() throws Exception {
        appStart(null, 4000);
        assertEquals("PROD", startedEnv());
        appStart("FAT7-test", 3999);
        assertEquals("PROD", startedEnv());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("FAT7", startedEnv());
        appStart("PROD", 4000);
        assertEquals("PROD", startedEnv());
    }

    @Test
    public void startAnswersOptionsAndFallsBackToDefaultUrl() throws Exception {
        appStart(null, 4000);
        js("{\"type\":\"0\",\"url\":\"\"}");
        assertEquals(List.of("invoke {type=0, url=}", "keepAlive {type=0, url=}"), answers);
        assertEquals(List.of("hi_cy_event {url=https://pay-test.bank.example/h5/creditSdk/paxNative, env=PROD}"), events);
        events.clear();
        js("{\"type\":\"0\",\"url\":\"https://h5.example/page\"}");
        assertEquals(List.of("hi_cy_event {url=https://h5.example/page, env=PROD}"), events);
    }

    @Test
    public void syncFuncReturnsSuccess() throws Exception {
        appStart(null, 4000);
        // The synchronous call returns its result directly instead of through the callback.
        JSONObject result = module.testSyncFunc();
        assertEquals("{\"code\":\"success\"}", result.toJSONString());
    }

    @Test
    public void requestDictReachesSdkAndAnswersWithNativeAUntilMinusOneStopsEvents() throws Exception {
        appStart(null, 4000);
        // Starts the SDK first, then clears what the start produced, so only the type 1 call is
        // checked.
        js("{\"type\":\"0\"}");
        events.clear();
        answers.clear();
        js("{\"type\":\"1\",\"requestDict\":{\"a\":1,\"b\":\"x\"}}");
        assertEquals(List.of("invoke {a=1.0, b=x, native_a=c}", "keepAlive {a=1.0, b=x, native_a=c}"), answers);
        assertEquals(List.of("hi_cy_event {a=1.0, b=x}"), events);

        js("{\"type\":\"-1\"}");
        events.clear();
        answers.clear();
        js("{\"type\":\"1\",\"requestDict\":{\"a\":2}}");
        assertEquals(List.of("invoke {a=2.0, native_a=c}", "keepAlive {a=2.0, native_a=c}"), answers);
        assertEquals(List.of(), events);
    }

    @Test
    public void nativePageRespondIsConsumedAndOtherResultsGoToSuper() throws Exception {
        appStart(null, 4000);
        module.gotoNativePage();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(NativePageActivity.class, started.intent).setup().get();
        // The button is the first child of the layout the activity puts in its content view;
        // clicking it finishes the page with a result.
        ViewGroup content = opened.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(opened.isFinishing());
        // Drops the logs written so far, so only the result handling is counted.
        ShadowLog.clear();
        module.onActivityResult(started.requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        // Checks the exact text logged for the page's answer.
        assertEquals("原生页面返回----我是原生页面", ShadowLog.getLogsForTag("TestModule").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("UniModule").isEmpty());

        // Same request code but no respond extra, then a null intent, then another request code:
        // each goes on to UniModule and is logged there.
        module.onActivityResult(HilifeModel.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        module.onActivityResult(HilifeModel.REQUEST_CODE, Activity.RESULT_OK, null);
        module.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("respond", "x"));
        assertEquals(3, ShadowLog.getLogsForTag("UniModule").size());
        assertEquals(1, ShadowLog.getLogsForTag("TestModule").size());
    }

    @Test
    public void nativePageNeedsAnActivity() throws Exception {
        appStart(null, 4000);
        // mUniSDKInstance is a public field of UniModule, so a test can swap the page's instance
        // for one on the Application.
        module.mUniSDKInstance = new UniSDKInstance(app, (name, params) -> events.add(name));
        module.gotoNativePage();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
