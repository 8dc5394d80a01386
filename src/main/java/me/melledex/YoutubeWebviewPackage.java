/*
 * Registers RNYoutubeWebviewManager as the single view manager of this package and contributes no
 * native modules, so JavaScript can render the RNYoutubeWebview view.
 */
package me.melledex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class YoutubeWebviewPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager is built on each call; Arrays.asList returns a fixed-size list.
        return Arrays.<ViewManager>asList(new RNYoutubeWebviewManager());
    };
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();    }
}
