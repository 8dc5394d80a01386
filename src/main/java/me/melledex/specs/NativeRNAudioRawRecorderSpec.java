/*
 * Declares the bridge contract for a raw audio recorder: a permission request plus starting,
 * stopping, cancelling and fetching a recording, each answering through a Promise. Implementations
 * report progress and errors by calling the protected emit helpers, which push named events to
 * JavaScript through the inherited emitter callback. Constants come from getTypedExportedConstants
 * and pass through the final getConstants, which in debug and internal builds demands exactly one
 * declared key.
 */
package me.melledex.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.common.build.ReactBuildConfig;

/** Spec for the {@code RNAudioRawRecorder} native module; implementations extend this class. */
public abstract class NativeRNAudioRawRecorderSpec extends ReactContextBaseJavaModule
    implements TurboModule {

  @ReactMethod
  @DoNotStrip
  public abstract void cancelRecording(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getRecording(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void requestPermission(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void startRecording(String language, Promise promise);

  /**
   * intervalMillis arrives as a double, as all JavaScript numbers do across the bridge; autoStop
   * is a plain boolean.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void stopRecording(double intervalMillis, boolean autoStop, Promise promise);

  public static final String NAME = "RNAudioRawRecorder";

  public NativeRNAudioRawRecorderSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Sends the event with no payload, while emitOnProgress attaches a map. Both are final, so
   * subclasses cannot change the event names.
   */
  protected final void emitOnError() {
    mEventEmitterCallback.invoke("onError");
  }

  protected final void emitOnProgress(ReadableMap value) {
    mEventEmitterCallback.invoke("onProgress", value);
  }

  /**
   * The only hook for constants, since getConstants is final.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();

    // Check that the exported constants match the declared ones
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // The exported map must have exactly this key: an extra key fails the first check below, a
      // missing one fails the second, and release builds skip both.
      Set<String> keys = new HashSet<>(Arrays.asList("DocumentDirectoryPath"));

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
