/*
 * Declares a login module contract. initialize receives OAuth client credentials, a client name
 * and an app scheme, and logIn, logOut and revoke each answer through a Promise.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNNaverLogin} native module; implementations extend this class. */
public abstract class NativeRNNaverLoginSpec extends ReactContextBaseJavaModule implements TurboModule {

  /**
   * Takes four strings before the Promise; the spec fixes their order, and the JavaScript call
   * must pass them in the same order.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void initialize(
      String oauthClientId,
      String oauthClientSecret,
      String clientName,
      String appScheme,
      Promise promise
  );

  @ReactMethod
  @DoNotStrip
  public abstract void logIn(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void logOut(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void revoke(Promise promise);

  public static final String NAME = "RNNaverLogin";

  public NativeRNNaverLoginSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
