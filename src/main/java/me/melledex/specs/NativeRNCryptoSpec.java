/*
 * Declares the contract for a crypto module with encrypt and decrypt, each taking and returning a
 * String.
 */
package me.melledex.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNCrypto} native module; implementations extend this class. */
public abstract class NativeRNCryptoSpec extends ReactContextBaseJavaModule implements TurboModule {

  /**
   * Declared blocking synchronous, so JavaScript gets the return value directly instead of through
   * a Promise, and the JavaScript thread waits until the call returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String decrypt(String text);

  @ReactMethod(isBlockingSynchronousMethod = true)
  @DoNotStrip
  public abstract String encrypt(String text);

  public static final String NAME = "RNCrypto";

  public NativeRNCryptoSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
