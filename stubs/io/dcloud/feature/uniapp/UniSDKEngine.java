package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app host SDK (no registry serves it): keeps each registered module name with
 * its class, and creates the module that JS code asks for by that name.
 */
public class UniSDKEngine {
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();

    public static void registerModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        MODULES.put(name, moduleClass);
    }

    /** Creates the module registered as name for the page of instance, or null when none is. */
    public static UniModule createModule(String name, UniSDKInstance instance) throws ReflectiveOperationException {
        Class<? extends UniModule> moduleClass = MODULES.get(name);
        if (moduleClass == null) {
            return null;
        }
        UniModule module = moduleClass.getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = instance;
        return module;
    }
}
