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

import k5.Generated;
import q5.BuildFlags;

/** Spec for the {@code RNPlatform} native module; implementations extend this class. */
public abstract class NativeRNPlatformAndroidSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @Generated
  public abstract void clearAppCache(Promise promise);

  @ReactMethod
  @Generated
  public abstract void clearWebViewCache(Promise promise);

  @ReactMethod
  @Generated
  public abstract void exitApp();

  @ReactMethod
  @Generated
  public abstract void getAppCache(Promise promise);

  @ReactMethod
  @Generated
  public abstract void getIsCameraCutoutHidden(Promise promise);

  @ReactMethod
  @Generated
  public abstract void getStatusBarInsetTop(Promise promise);

  @ReactMethod
  @Generated
  public abstract void getSystemNavigationBarHeight(Promise promise);

  @ReactMethod
  @Generated
  public abstract void getWindowHeight(Promise promise);

  @ReactMethod
  @Generated
  public abstract void getWindowTopOnScreen(Promise promise);

  @ReactMethod
  @Generated
  public abstract void hideKeyboard();

  @ReactMethod
  @Generated
  public abstract void isEmulator(Promise promise);

  @ReactMethod
  @Generated
  public abstract void isLowPowerModeEnabled(Promise promise);

  @ReactMethod
  @Generated
  public abstract void isSpeechRecognitionServiceEnabled(Promise promise);

  @ReactMethod
  @Generated
  public abstract void keepScreenOn(boolean isOn);

  @ReactMethod
  @Generated
  public abstract void openAccountSettings(Promise promise);

  @ReactMethod
  @Generated
  public abstract void openBatterySaverSetting(Promise promise);

  @ReactMethod
  @Generated
  public abstract void openIntentUrl(String url, Promise promise);

  @ReactMethod
  @Generated
  public abstract void openNotificationSetting(Promise promise);

  @ReactMethod
  @Generated
  public abstract void restartApp();

  public static final String NAME = "RNPlatform";

  public NativeRNPlatformAndroidSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @Generated
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();

    // Check that the exported constants match the declared ones
    if (BuildFlags.isDebugBuild || BuildFlags.isStrictCheck) {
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

      if (!keys.containsAll(constants.keySet())) {
        Set<String> newKeys = new HashSet(constants.keySet());
        newKeys.removeAll(keys);
        newKeys.removeAll(deletedKeys);

        throw new IllegalStateException(
            String.format("Native Module Flow doesn't declare constants: %s", newKeys));
      }

      keys.removeAll(constants.keySet());

      if (!keys.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module doesn't fill in constants: %s", keys));
      }
    }

    return constants;
  }
}
