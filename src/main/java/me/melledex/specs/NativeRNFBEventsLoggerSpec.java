/*
 * Declares a module with two fire-and-forget logging methods; neither takes a Promise, so
 * JavaScript gets no result or error back.
 */
package me.melledex.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNFBEventsLogger} native module; implementations extend this class. */
public abstract class NativeRNFBEventsLoggerSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void logEvent(String type);

  /**
   * The value is a double because JavaScript numbers cross the bridge as doubles; the currency is
   * passed as a plain string.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void logPurchase(double value, String currency);

  public static final String NAME = "RNFBEventsLogger";

  public NativeRNFBEventsLoggerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
