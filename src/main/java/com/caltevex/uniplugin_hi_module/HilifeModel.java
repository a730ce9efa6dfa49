/*
 * Bridges H5 pages in a uni-app container to the Kyb SDK and to a demo native page. testAsyncFunc
 * branches on the "type" option: "0" subscribes this module to EventBus and launches the SDK, "1"
 * forwards a request dictionary to the SDK, and "-1" unsubscribes. While subscribed, the two
 * EventBus handlers turn SDK status payloads into the global JS event "hi_cy_event".
 * gotoNativePage opens NativePageActivity for a result, and onActivityResult logs the returned
 * "respond" extra.
 */
package com.caltevex.uniplugin_hi_module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pingan.bank.kyb_sdk.KybSdk;
import com.pingan.bank.kyb_sdk.bean.KybCallStatusInfo;
import com.pingan.bank.kyb_sdk.bean.KybStatusInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class HilifeModel extends UniModule {
    String TAG = "HilifeModel";
    /**
     * Shared with NativePageActivity, which also passes it as its result code; onActivityResult
     * matches on the request code only.
     */
    public static int REQUEST_CODE = 100003;

    //    H5 to App
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "testAsyncFunc--line--56" + options.toString());
        if ("0".equals(options.getString("type"))){
            try {
                // Swallowing the exception lets the launch go ahead even when registration fails,
                // for example when a repeated type "0" call finds this module already registered.
                EventBus.getDefault().register(this);
            }catch (Exception ex){

            }
            String url = options.getString("url");
            // A missing or empty "url" option falls back to this fixed test address.
            if (TextUtils.isEmpty(url)){
                url = "https://pay-test.bank.example/h5/creditSdk/paxNative";
            }
            KybSdk.startWithYunReceiveMoney((Activity) mUniSDKInstance.getContext(),url);
            // A fastjson round trip turns every option into a String-keyed map so it can be echoed
            // back to JS.
            Map<String, String> data = JSON.parseObject(options.toJSONString(), new TypeReference<Map<String, String>>() {});
            // The same data is sent twice: invoke, then invokeAndKeepAlive, which keeps the
            // callback usable for later calls.
            callback.invoke(data);
            callback.invokeAndKeepAlive(JSON.parseObject(options.toJSONString(), new TypeReference<Map<String, String>>() {}));
        }else if ("1".equals(options.getString("type"))){
            // Gson parses into Map with whole numbers as Long and others as Double, so an integer 1
            // in requestDict reaches the SDK as 1.
            org.json.JSONObject requestDict = new org.json.JSONObject(new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(options.getJSONObject("requestDict").toString(), Map.class));
//            数据反馈给sdk
            KybSdk.hostCallbackH5(requestDict);
            // The marker key is added only after the dictionary has been handed to the SDK, and
            // the dictionary is then sent back to JS.
            try {
                requestDict.put("native_a","c");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This Gson has the default number strategy, so every number becomes a Double: the 1
            // that reached the SDK returns to JS as 1.0.
            Map map = new Gson().fromJson(requestDict.toString(), Map.class);
            callback.invoke(map);
            callback.invokeAndKeepAlive(map);
        }else if ("-1".equals(options.getString("type"))){
            // Pairs with the type "0" registration and stops the "hi_cy_event" forwarding below.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs off the UI thread and returns {"code":"success"} directly to the JS caller.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE that carry "respond" are handled here; everything else
        // goes to the base class.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")){
            Log.e("TestModule","原生页面返回----"+data.getStringExtra("respond"));
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


//    a to b 跳转
    @UniJSMethod(uiThread = true)
    public void gotoNativePage(){
       // The Activity check comes first because startActivityForResult needs an Activity context.
       if ((mUniSDKInstance!=null) && (mUniSDKInstance.getContext() instanceof Activity)){
           Intent intent = new Intent(mUniSDKInstance.getContext(),NativePageActivity.class);
           ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
       }
    }


    //    传递数据出去的辅助
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receviedKybStatusInfo(KybCallStatusInfo info){
        String jsonData = info.getJsonData();
        mUniSDKInstance.fireGlobalEventCallback("hi_cy_event",new Gson().fromJson(jsonData,Map.class));

    }

    /**
     * Same method name, but EventBus dispatches by parameter type, so this handles KybStatusInfo;
     * both handlers fire the same JS event name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receviedKybStatusInfo(KybStatusInfo info){
        String data = info.getData();
        mUniSDKInstance.fireGlobalEventCallback("hi_cy_event",new Gson().fromJson(data,Map.class));
    }
}
