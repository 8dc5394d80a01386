/*
 * Declares a credential sign-in module contract: configure with a web client id, an availability
 * check, sign-in, sign-out and revoke. Each answers JavaScript through a Promise.
 */
package me.melledex.specs;

import android.content.pm.PackageManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNGoogleCredentialSignIn} native module; implementations extend this class. */
public abstract class NativeRNGoogleCredentialSignInSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void configure(String webClientId, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void playServicesAvailable(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void revoke(Promise promise);

  /**
   * Unlike the other methods, signIn declares the checked PackageManager.NameNotFoundException, so
   * an implementation may let it escape instead of rejecting the Promise, and Java callers must
   * handle it.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void signIn(Promise promise) throws PackageManager.NameNotFoundException;

  @ReactMethod
  @DoNotStrip
  public abstract void signOut(Promise promise);

  public static final String NAME = "RNGoogleCredentialSignIn";

  public NativeRNGoogleCredentialSignInSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }
}
