/*
 * Declares the JavaScript-facing contract of a notification module. It covers channels and channel
 * groups, showing, scheduling and cancelling notifications, badge counts, permissions, settings
 * screens and foreground-service control. Every bridge method is abstract, so a subclass supplies
 * all behaviour, and most results reach JavaScript by resolving or rejecting the trailing Promise.
 * getName returns the name the JavaScript side looks the module up by. Constants flow from the
 * subclass's getTypedExportedConstants through the final getConstants, which in debug and internal
 * builds insists the map holds exactly the one declared key.
 */
package io.invertase.miraren;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.common.build.ReactBuildConfig;

/** Spec for the {@code MirarenApiModule} native module; implementations extend this class. */
public abstract class NativeMirarenModuleSpec extends ReactContextBaseJavaModule implements TurboModule {

  /**
   * Together with removeListeners, lets the JavaScript event emitter register and drop
   * subscriptions; neither returns anything to the caller.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventType);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelAllNotifications(Promise promise);

  /**
   * Numeric arguments such as status arrive as double because JavaScript numbers cross the bridge
   * as doubles, so an implementation that needs an int must convert it itself.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void cancelAllNotificationsWithIds(
      ReadableArray notifications, double status, String reason, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelDisplayedNotification(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelDisplayedNotifications(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelDisplayedNotificationsWithIds(
      ReadableArray notifications, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelNotification(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelTriggerNotification(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelTriggerNotifications(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelTriggerNotificationsWithIds(
      ReadableArray notifications, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void createChannel(ReadableMap channelMap, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void createChannelGroup(ReadableMap channelGroupMap, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void createChannelGroups(ReadableArray channelGroupArray, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void createChannels(ReadableArray channelArray, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void createTriggerNotification(
      ReadableMap notification, ReadableMap trigger, Promise promise);

  /**
   * Badge values here and in incrementBadgeCount and setBadgeCount are doubles, so a value such as
   * 2.5 reaches the implementation as is and any rounding is up to it.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void decrementBadgeCount(double value, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void deleteChannel(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void deleteChannelGroup(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void displayNotification(ReadableMap notification, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getBadgeCount(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getChannel(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getChannelGroup(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getChannelGroups(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getChannels(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getDisplayedNotifications(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getInitialNotification(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getNotificationCategories(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getNotificationSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getPowerManagerInfo(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getTriggerNotificationIds(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void getTriggerNotifications(Promise promise);

  /**
   * Takes no Promise, so JavaScript gets no completion or error signal from this call.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void hideNotificationDrawer();

  @ReactMethod
  @DoNotStrip
  public abstract void incrementBadgeCount(double value, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isBatteryOptimizationEnabled(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isChannelBlocked(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void isChannelCreated(String id, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openAlarmPermissionSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openBatteryOptimizationSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openNotificationSettings(String channelId, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void openPowerManagerSettings(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void prewarmForegroundService(Promise promise);

  /**
   * The count is delivered as a double, like every JavaScript number crossing the bridge.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);

  @ReactMethod
  @DoNotStrip
  public abstract void requestPermission(ReadableMap permissions, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setBadgeCount(double value, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setNotificationCategories(ReadableArray categoryArray, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setNotificationConfig(ReadableMap config, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void shouldShowRequestPermissionRationale(Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void stopForegroundService(Promise promise);

  /**
   * getName returns this value, so the bridge registers the module under it and JavaScript must
   * use the same string.
   */
  public static final String NAME = "MirarenApiModule";

  public NativeMirarenModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * getConstants is final, so this is the only place to supply constants. In debug and internal
   * builds the map must not be null, because its key set is read.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();

    // Check that the exported constants match the declared ones
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // The one key the spec declares; the exported map must have exactly this key set.
      Set<String> keys = new HashSet<>(Arrays.asList("ANDROID_API_LEVEL"));

      Set<String> deletedKeys = new HashSet<>();

      // Catches extra keys first: for a map {ANDROID_API_LEVEL: 34, extra: 1} containsAll fails
      // and the message lists [extra]. An empty map passes this test, because an empty key set is
      // contained in any set.
      if (!keys.containsAll(constants.keySet())) {
        Set<String> newKeys = new HashSet(constants.keySet());
        newKeys.removeAll(keys);
        newKeys.removeAll(deletedKeys);

        throw new IllegalStateException(
            String.format("Native Module Flow doesn't declare constants: %s", newKeys));
      }

      // Leaves only declared keys the map lacks: for an empty map, keys stays [ANDROID_API_LEVEL]
      // and the next check throws. Changing keys is harmless because a fresh set is built on each
      // call.
      keys.removeAll(constants.keySet());

      if (!keys.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module doesn't fill in constants: %s", keys));
      }
    }

    // In release builds both checks are skipped and the map is returned as built, even with
    // missing or extra keys.
    return constants;
  }
}
