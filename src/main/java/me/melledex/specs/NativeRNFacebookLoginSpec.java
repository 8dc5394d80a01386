/*
 * Declares a login module contract. logIn takes a permissions array and a boolean flag and answers
 * through a Promise, revoke answers through a Promise, and logOut returns nothing to JavaScript.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNFacebookLogin} native module; implementations extend this class. */
public abstract class NativeRNFacebookLoginSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void logIn(ReadableArray permissions, boolean messengerOnly, Promise promise);

  /**
   * Having no Promise, logOut gives the caller no way to learn when or whether it finished.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void logOut();

  @ReactMethod
  @DoNotStrip
  public abstract void revoke(Promise promise);

  public static final String NAME = "RNFacebookLogin";

  public NativeRNFacebookLoginSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
