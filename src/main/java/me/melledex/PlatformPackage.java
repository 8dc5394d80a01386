/*
 * Registers one native module, RNPlatformModule, built from the given React context, and no view
 * managers, so the module is callable from JavaScript.
 */
package me.melledex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlatformPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Each call builds a new module instance inside a fixed-size list.
        return Arrays.<NativeModule>asList(new RNPlatformModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
