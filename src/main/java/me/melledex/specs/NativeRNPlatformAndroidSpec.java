/*
 * Declares the bridge contract for an Android platform-utility module. It covers cache sizing and
 * clearing, window and inset measurements, device checks, keyboard and screen-on control, settings
 * screens, and app exit or restart. Most methods answer through a Promise, while exitApp,
 * hideKeyboard, keepScreenOn and restartApp return nothing to JavaScript. Constants flow from the
 * subclass's getTypedExportedConstants through the final getConstants, which in debug and internal
 * builds checks them against 25 declared names.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.common.build.ReactBuildConfig;

/** Spec for the {@code RNPlatform} native module; implementations extend this class. */
public abstract class NativeRNPlatformAndroidSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void clearAppCache(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void clearWebViewCache(Promise promise);

  /**
   * exitApp, hideKeyboard, keepScreenOn and restartApp take no Promise, so JavaScript cannot wait
   * on them or see their failures.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void exitApp();

  @ReactMethod
  @DoNotStrip
  public abstract void getAppCache(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getIsCameraCutoutHidden(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getStatusBarInsetTop(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getSystemNavigationBarHeight(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getWindowHeight(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getWindowTopOnScreen(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void hideKeyboard();

  @ReactMethod
  @DoNotStrip
  public abstract void isEmulator(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isLowPowerModeEnabled(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isSpeechRecognitionServiceEnabled(Promise promise);

  /**
   * The flag arrives as a JavaScript boolean; the call returns nothing.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void keepScreenOn(boolean isOn);

  @ReactMethod
  @DoNotStrip
  public abstract void openAccountSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openBatterySaverSetting(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openIntentUrl(String url, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openNotificationSetting(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void restartApp();

  /**
   * Differs from the class name, so the JavaScript side must look the module up by this value.
   */
  public static final String NAME = "RNPlatform";

  public NativeRNPlatformAndroidSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * The only hook for constants, since getConstants is final. In debug builds the returned map
   * must be non-null and carry exactly the 25 names listed below.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();

    // Check that the exported constants match the declared ones
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // The 25 names the spec declares. Set membership compares strings exactly, so isPad and
      // ispad count as different keys.
      Set<String> keys =
          new HashSet<>(
              Arrays.asList(
                  "adInterstitialUnitID",
                  "adNativeUnitID",
                  "adRewardUnitID",
                  "api",
                  "appApi",
                  "appVersion",
                  "country",
                  "deviceBrand",
                  "deviceId",
                  "deviceName",
                  "gatewayApi",
                  "host",
                  "isCameraCutoutHidden",
                  "isFoldable",
                  "isLetterBoxMode",
                  "isOneUI7OrLater",
                  "isPad",
                  "lang",
                  "nLoginId",
                  "nLoginKey",
                  "openaiApiKey",
                  "systemNavigationBarHeight",
                  "systemVersion",
                  "userAgent",
                  "zettaApiKey"));

      Set<String> deletedKeys = new HashSet<>();

      // Example: a map with all 25 names plus one called build fails here, and the message lists
      // [build]. A map with only 24 of the names passes this check and is caught by the next.
      if (!keys.containsAll(constants.keySet())) {
        Set<String> newKeys = new HashSet(constants.keySet());
        newKeys.removeAll(keys);
        newKeys.removeAll(deletedKeys);

        throw new IllegalStateException(
            String.format("Native Module Flow doesn't declare constants: %s", newKeys));
      }

      // What remains are the declared names the map lacks; because a fresh set is built on each
      // call, removing from it does not affect later calls.
      keys.removeAll(constants.keySet());

      if (!keys.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module doesn't fill in constants: %s", keys));
      }
    }

    // Release builds return the map unchecked.
    return constants;
  }
}
