/*
 * Registers one native module, RNAudioRawRecorderModule, built from the given React context, and
 * no view managers, so React Native can reach the module from JavaScript.
 */
package me.melledex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AudioRecorderPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module instance; Arrays.asList gives a fixed-size list.
        return Arrays.<NativeModule>asList(new RNAudioRawRecorderModule(reactContext));
    }
}
