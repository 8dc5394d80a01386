/*
 * Declares a module that starts and stops a service given a text and a title, and runs timers
 * identified by caller-chosen ids. Timer expiry reaches JavaScript as an event through
 * emitOnTimeout rather than as a return value.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNKeepAudioService} native module; implementations extend this class. */
public abstract class NativeRNKeepAudioServiceSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void clearTimeout(double timeoutId);

  /**
   * Both the delay and the id arrive as doubles; clearTimeout takes an id of the same type.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void setTimeout(double ms, double timeoutId);

  @ReactMethod
  @DoNotStrip
  public abstract void start(String text, String title, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void stop(Promise promise);

  public static final String NAME = "RNKeepAudioService";

  public NativeRNKeepAudioServiceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Pushes the event through the inherited emitter callback with the number as its payload.
   */
  protected final void emitOnTimeout(double value) {
    mEventEmitterCallback.invoke("onTimeout", value);
  }
}
