/*
 * Declares a speech recognition module contract: start with a language and an options map, stop,
 * cancel, destroy and an availability check, each answering through a Promise. Recognition
 * progress reaches JavaScript only as events, which the six protected emit helpers push through
 * the inherited emitter callback. Three of the events carry a map payload and three carry none.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import com.facebook.proguard.annotations.DoNotStrip;

/** Spec for the {@code RNSpeechRecognition} native module; implementations extend this class. */
public abstract class NativeRNSpeechRecognitionSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void cancel(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void destroy(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isAvailable(Promise promise);

  /**
   * The language is a plain string and the options a map whose keys the implementation reads.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void start(String language, ReadableMap options, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void stop(Promise promise);

  public static final String NAME = "RNSpeechRecognition";

  public NativeRNSpeechRecognitionSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * The emit helpers are final, so subclasses cannot change the event names JavaScript listens
   * for.
   */
  protected final void emitOnSpeechEnd() {
    mEventEmitterCallback.invoke("onSpeechEnd");
  }

  protected final void emitOnSpeechError(ReadableMap value) {
    mEventEmitterCallback.invoke("onSpeechError", value);
  }

  protected final void emitOnSpeechPartialResults(ReadableMap value) {
    mEventEmitterCallback.invoke("onSpeechPartialResults", value);
  }

  protected final void emitOnSpeechRecognized() {
    mEventEmitterCallback.invoke("onSpeechRecognized");
  }

  protected final void emitOnSpeechStart() {
    mEventEmitterCallback.invoke("onSpeechStart");
  }

  /**
   * The map becomes the event payload; its keys are set by the calling implementation.
   */
  protected final void emitOnSpeechVolumeChanged(ReadableMap value) {
    mEventEmitterCallback.invoke("onSpeechVolumeChanged", value);
  }
}
