/*
 * Registers RNNaverLoginModule, imported from the parent package, with React Native and supplies
 * no view managers.
 */
package me.melledex.naversignin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import me.melledex.RNNaverLoginModule;

public class RNNaverSignInPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList returns an immutable one-element list, and a new module is created on
        // every call with the context passed in.
        return Collections.singletonList(new RNNaverLoginModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
