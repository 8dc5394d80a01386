/*
 * Exposes device, window and app utilities to React Native through a module registered under the
 * name "RNPlatform". When constants are requested, getTypedExportedConstants builds a single map
 * from build fields, package info, values returned by a bundled native library, form-factor
 * checks, inset measurements and the first system locale. The promise methods run on call: many
 * read the current activity and resolve -1 or false when there is none, and window work is posted
 * to the UI thread with runOnUiThread. A static toast reference lets each shown toast cancel the
 * previous one, and the private helpers feed both the constants map and the direct calls.
 */
package me.melledex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.WindowCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.PixelUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.melledex.specs.NativeRNPlatformAndroidSpec;

public class RNPlatformModule extends NativeRNPlatformAndroidSpec {

    /**
     * Application-wide context kept for package, resource, service and activity-start calls;
     * activity-bound work uses getCurrentActivity instead.
     */
    private final ReactApplicationContext reactContext;
    private static final String LOG_TAG = "RNPlatform";
    /**
     * Static, so it outlives any one module instance; it holds the last toast shown so that the
     * next show or clear can cancel it.
     */
    private static Toast toast;

    public RNPlatformModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    // Loads the native library that provides the key getters below.
    static {
        // Runs once when the class is initialised, before any native getter can be called; if the
        // library cannot be loaded, the class fails to initialise.
        System.loadLibrary("keys");
    }

    /**
     * Each native getter returns a string produced by the loaded library; they are read only while
     * building the constants map.
     */
    public native String getKeyApi();
    public native String getKeyGatewayApi();
    public native String getKeyAppApi();
    public native String getKeyHost();
    public native String getKeyNaverLoginClientId();
    public native String getKeyNaverLoginClientKey();
    public native String getKeyKakaoAppKey();
    public native String getKeyAdNativeUnitID();
    public native String getKeyAdRewardUnitID();
    public native String getKeyAdInterstitialUnitID();
    public native String getKeyAnalyticsCryptoKey();
    public native String getKeyAnalyticsCryptoIV();
    public native String getKeyOpenaiApiKey();
    public native String getKeyZettaApiKey();

    // 네이티브 -> RN으로 default 설정값 전달
    @Override
    protected Map<String, Object> getTypedExportedConstants() {
        // The keys put here are the exact property names the JavaScript side reads from the module
        // constants.
        Map<String, Object> fixedValue = new HashMap<>();
        fixedValue.put("systemVersion", android.os.Build.VERSION.RELEASE);
        try {
            // Flags of 0 request only the basic package info, which is enough to read versionName.
            PackageInfo pinfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 0);
            fixedValue.put("appVersion", pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the fixed string "1.0.0" is exported and the failure
            // is logged.
            fixedValue.put("appVersion", "1.0.0");
            Log.e(LOG_TAG, e.getMessage());
        }
        try {
            // getDefaultUserAgent can throw a RuntimeException when WebView is not available, and
            // then the JVM http.agent property is exported instead.
            fixedValue.put("userAgent", WebSettings.getDefaultUserAgent(reactContext));
        } catch (RuntimeException e) {
            fixedValue.put("userAgent", System.getProperty("http.agent"));
        }
        fixedValue.put("api", this.getKeyApi());
        fixedValue.put("gatewayApi", this.getKeyGatewayApi());
        fixedValue.put("appApi", this.getKeyAppApi());
        fixedValue.put("host", this.getKeyHost());
        fixedValue.put("nLoginId", this.getKeyNaverLoginClientId());
        fixedValue.put("nLoginKey", this.getKeyNaverLoginClientKey());
        fixedValue.put("kakaoAppKey", this.getKeyKakaoAppKey());
        fixedValue.put("adNativeUnitID", this.getKeyAdNativeUnitID());
        fixedValue.put("adRewardUnitID", this.getKeyAdRewardUnitID());
        fixedValue.put("adInterstitialUnitID", this.getKeyAdInterstitialUnitID());
        fixedValue.put("analyticsCryptoKey", this.getKeyAnalyticsCryptoKey());
        fixedValue.put("analyticsCryptoIV", this.getKeyAnalyticsCryptoIV());
        fixedValue.put("openaiApiKey", this.getKeyOpenaiApiKey());
        fixedValue.put("zettaApiKey", this.getKeyZettaApiKey());
        // The same Android ID is also what getAdvertisingId resolves.
        fixedValue.put("deviceId", getAndroidId());
        fixedValue.put("deviceName", getDeviceName());
        fixedValue.put("deviceBrand", android.os.Build.BRAND);
        // One UI 7 이상 Galaxy 디바이스 감지
        fixedValue.put("isOneUI7OrLater", isOneUI7OrLater());
        // 태블릿 디바이스 감지
        boolean isPad = isPad();
        // Kept in a local variable so that the letterbox check below runs only on tablets; on
        // phones "isLetterBoxMode" is always false.
        fixedValue.put("isPad", isPad);
        // LetterBox 모드 감지 (태블릿에서만)
        fixedValue.put("isLetterBoxMode", isPad ? isLetterBoxMode() : false);
        // A hinge angle sensor is what tells a foldable device.
        fixedValue.put("isFoldable", Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && reactContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE));
        // These two helpers add the navigation bar height, cutout flag, "lang" and "country" keys
        // to the same map. If no activity is current when constants are built, the bar height
        // stays at its 48 default and the cutout flag stays false.
        setSystemVariables(fixedValue);
        setLanguageAndCountry(fixedValue);
        return fixedValue;
    }

    // RN -> 네이티브로 네이티브 메소드 콜
    @ReactMethod
    public void getAdvertisingId(Promise promise) {
        try {
            // Resolves the value from getAndroidId; any exception rejects the promise.
            promise.resolve(getAndroidId());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getAppCache(Promise promise) {
        try {
            // The sum is resolved as a double, which holds any cache size exactly on the JS side.
            // getExternalCacheDir() is null when external storage is unavailable, and then adds 0.
            File externalCacheDir = reactContext.getExternalCacheDir();
            promise.resolve((double)(getDirSize(reactContext.getCacheDir()) + (externalCacheDir != null ? getDirSize(externalCacheDir) : 0)));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void clearAppCache(Promise promise) {
        try {
            // deleteDir removes the cache directory itself after its contents, and resolves false
            // as soon as one entry cannot be deleted. The external cache counted by getAppCache is
            // not touched here.
            promise.resolve(deleteDir(reactContext.getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    /**
     * Set the window attribute to keep the screen on.
     */
    @ReactMethod
    public void keepScreenOn(final boolean keep) {
        // With no current activity the call does nothing and reports nothing back, because this
        // method has no promise.
        final Activity activity = this.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Window flags are changed on the UI thread; the flag keeps the screen on only while this
        // activity's window is visible.
        activity.runOnUiThread(
            () -> {
                if (keep) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
    }
    @ReactMethod
    public void areNotificationsEnabled(Promise promise) {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.getReactApplicationContext());
            // Reports the app-level notification switch, not the state of any single channel.
            promise.resolve(notificationManagerCompat.areNotificationsEnabled());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void openNotificationSetting(Promise promise) {
        Intent intent = new Intent();

        // From Android 8 the target package goes in EXTRA_APP_PACKAGE. Older releases get the
        // package name and uid under the plain "app_package" and "app_uid" extra keys instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, reactContext.getPackageName());
        } else {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", reactContext.getPackageName());
            intent.putExtra("app_uid", reactContext.getApplicationInfo().uid);
        }
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.getReactApplicationContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        // Resolves true even when startActivity threw, so the result only means the call returned;
        // the failure shows up only in the log.
        promise.resolve(true);
    }

    @ReactMethod
    public void openAccountSettings(Promise promise) {
        Intent intentOpenSetting = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
        // Limits the add-account screen to the single account type in this array.
        intentOpenSetting.putExtra(android.provider.Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        intentOpenSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.getReactApplicationContext().startActivity(intentOpenSetting);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void openBatterySaverSetting(Promise promise) {
        Intent intentOpenSetting = new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);
        intentOpenSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.getReactApplicationContext().startActivity(intentOpenSetting);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void isLowPowerModeEnabled(Promise promise) {
        PowerManager pm = (PowerManager)reactContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is treated the same as power saving being off.
        if (null != pm && pm.isPowerSaveMode()) {
            promise.resolve(true);
            return;
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void isSpeechRecognitionServiceEnabled(Promise promise) {
        try {
            PackageManager pm = this.getReactApplicationContext().getPackageManager();
            // getPackageInfo throws when the named package is not installed; the catch below turns
            // that into false.
            PackageInfo info = pm.getPackageInfo("com.google.android.tts", 0);

            if (!info.applicationInfo.enabled) {
                promise.resolve(false);
                return;
            }
            // True only if the package is enabled and has been granted RECORD_AUDIO.
            promise.resolve(pm.checkPermission(Manifest.permission.RECORD_AUDIO, "com.google.android.tts") == PackageManager.PERMISSION_GRANTED);
            return;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void clearNativeToast() {
        if (null != toast) {
            // Cancelling a toast that has already disappeared has no visible effect.
            toast.cancel();
        }
    }

    @ReactMethod
    public void showNativeToast(String message, int duration) {
        // Clearing first keeps at most one toast from this module on screen at a time.
        clearNativeToast();

        // The duration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT (0) or
        // Toast.LENGTH_LONG (1).
        toast = Toast.makeText(reactContext, message, duration);
        toast.show();
    }

    @ReactMethod
    public void getSystemNavigationBarHeight(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            // -1 marks "could not measure", which differs from a real 0 meaning no visible
            // navigation bar.
            promise.resolve(-1);
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // Android 11 (API 30) + : 최신 방식
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                    if (insets != null) {
                        Insets navInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                        // The largest of the bottom, left and right insets is taken because in
                        // landscape the bar may sit at a side. For example, bottom 0 and right 126
                        // px at density 3 give 126 px, which resolves to 42 dp.
                        int height = Math.max(navInsets.bottom, Math.max(navInsets.left, navInsets.right));
                        promise.resolve(height > 0 ? PixelUtil.toDIPFromPixel(height) : 0.0);
                        return;
                    }
                }

                // Android 10 이전 : 구버전 방식
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    int height = insets.getSystemWindowInsetBottom();
                    promise.resolve(height > 0 ? PixelUtil.toDIPFromPixel(height) : 0.0);
                    return;
                }

                promise.resolve(-1);
            } catch (Exception e) {
                // Any failure while reading insets resolves -1 instead of rejecting the promise.
                promise.resolve(-1);
            }
        });
    }

    @ReactMethod
    public void resetDecorFitsSystemWindows(Promise promise) {
        final Activity activity = this.getCurrentActivity();
        if (activity == null) {
            promise.resolve(false);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();

                // With false, the app content is laid out behind the status and navigation bars,
                // so the JS side has to apply the insets itself. The promise resolves only after
                // the change has run on the UI thread.
                WindowCompat.setDecorFitsSystemWindows(window, false);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void isInMultiWindowMode(Promise promise) {
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            promise.resolve(false);
            return;
        }

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Multi-window mode is checked first; only if it is not active does the picture-in-picture
        // check run.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
            // Android N (7.0) 이상 - 멀티윈도우 모드 확인
            if (currentActivity.isInMultiWindowMode()) {
                promise.resolve(true);
                return;
            }
        }

        // Android 8.0 (O/API 26) 이상 - PiP 모드 확인
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            if (currentActivity.isInPictureInPictureMode()) {
                promise.resolve(true);
                return;
            }
        }

        // Reached when there is no qualifying mode, or the API level is too low for either check.
        promise.resolve(false);
    }

    @ReactMethod
    public void exitApp() {
        // Kills this process at once, without closing activities or running lifecycle callbacks.
        Process.killProcess(Process.myPid());
    }

    @ReactMethod
    public void restartApp() {
        // The launcher activity starts in a new task, then the process ends as in exitApp.
        Intent launchIntent = reactContext.getPackageManager().getLaunchIntentForPackage(reactContext.getPackageName());
        // makeRestartActivityTask clears any existing task for the launcher component, so the app
        // comes back at its launch screen.
        reactContext.startActivity(Intent.makeRestartActivityTask(launchIntent.getComponent()));
        // Ending the process forces the new activity to start in a fresh process with
        // reinitialised native state.
        exitApp();
    }

    @ReactMethod
    public void clearWebViewCache(Promise promise) {
        try {
            // WebView keeps its HTTP cache in the "WebView" folder of the app's cache directory.
            // A folder that is already gone counts as cleared.
            File webViewCache = new File(reactContext.getCacheDir(), "WebView");
            promise.resolve(deleteDir(webViewCache) || !webViewCache.exists());
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void getIsCameraCutoutHidden(Promise promise) {
        Map<String, Object> systemVariables = new HashMap<>();
        // Builds a throwaway map just to reuse the cutout logic; that logic reads the current
        // activity's root insets, and it runs here on the calling thread rather than on the UI
        // thread.
        setSystemVariables(systemVariables);
        promise.resolve(systemVariables.get("isCameraCutoutHidden"));
    }

    @ReactMethod
    public void getStatusBarInsetTop(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            promise.resolve(-1);
            return;
        }

        activity.runOnUiThread(() -> {
            // The root insets are null until the decor view is attached, and then -1 is resolved.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets == null) {
                promise.resolve(-1);
                return;
            }
            // On API 30 and up only the status bar inset is used; older releases use the combined
            // system window top inset.
            int top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? insets.getInsets(WindowInsets.Type.statusBars()).top
                : insets.getSystemWindowInsetTop();
            // Pixels are converted to density-independent units; for example 84 px at density 3
            // give 28 dp.
            promise.resolve((double) PixelUtil.toDIPFromPixel(top));
        });
    }

    @ReactMethod
    public void getWindowHeight(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            promise.resolve(-1);
            return;
        }

        // Both sources include the system bar areas. For example, a height of 2400 px at density
        // 2.75 resolves to about 872.7 dp.
        int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ? activity.getWindowManager().getCurrentWindowMetrics().getBounds().height()
            : activity.getResources().getDisplayMetrics().heightPixels;
        promise.resolve((double) PixelUtil.toDIPFromPixel(height));
    }

    @ReactMethod
    public void getWindowTopOnScreen(Promise promise) {
        Activity activity = this.getCurrentActivity();
        if (activity == null) {
            promise.resolve(-1);
            return;
        }

        activity.runOnUiThread(() -> {
            int[] location = new int[2];
            // location[1] is the screen Y of the decor view, which is above 0 when the window does
            // not start at the screen top, for example in split-screen mode.
            activity.getWindow().getDecorView().getLocationOnScreen(location);
            promise.resolve((double) PixelUtil.toDIPFromPixel(location[1]));
        });
    }

    @ReactMethod
    public void hideKeyboard() {
        final Activity activity = this.getCurrentActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding through the decor view's token works whichever view inside the window
            // currently holds focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        });
    }

    @ReactMethod
    public void isEmulator(Promise promise) {
        // Resolves true if any one of these build fields matches an emulator pattern; a single
        // match is enough.
        promise.resolve(Build.FINGERPRINT.startsWith("generic")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for")
            || Build.HARDWARE.equals("goldfish")
            || Build.HARDWARE.equals("ranchu")
            || Build.PRODUCT.contains("sdk"));
    }

    @ReactMethod
    public void openIntentUrl(String url, Promise promise) {
        try {
            // An intent: URL names its own target; any other URL opens with ACTION_VIEW.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context is used, so NEW_TASK, added above, is required.
            this.getReactApplicationContext().startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            // Both a parse error and a missing handler for the intent resolve false after logging.
            promise.resolve(false);
        }
    }


    // NOTE: 내부 처리용
    private String getDeviceName() {
        // A model "X" on release "14" gives "X (Android 14)".
        return  String.format("%s (Android %s)", Build.MODEL, Build.VERSION.RELEASE);
    }

    // 리플렉션으로 시스템 프로퍼티 조회
    private String getSystemProperty(String key, String defaultValue) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            // The null receiver is used because get is static; any failure along the way,
            // including lookup, returns defaultValue.
            return (String) getMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Reflection 실패 시 기본값 반환
            return defaultValue;
        }
    }

    // Samsung One UI 7 이상 버전 감지
    private boolean isOneUI7OrLater() {
        // Devices below API 35 are never counted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return false;
        }

        String manufacturer = Build.MANUFACTURER;
        // The manufacturer string is compared case-insensitively with the literal.
        if (!"samsung".equalsIgnoreCase(manufacturer)) {
            return false;
        }

        // SystemProperties를 통해 One UI 버전 확인
        String oneUIVersion = getSystemProperty("ro.build.version.oneui", "");
        if (oneUIVersion != null && !oneUIVersion.isEmpty()) {
            // "7.0" splits into "7" and "0", so the major version 7 gives true, while "6.1" gives
            // 6 and false.
            String[] versionParts = oneUIVersion.trim().split("\\.");
            if (versionParts.length > 0) {
                try {
                    int majorVersion = Integer.parseInt(versionParts[0]);
                    return majorVersion >= 7;
                } catch (NumberFormatException ignored) {
                    // 파싱 실패 시 VANILLA_ICE_CREAM 이상 기기는 One UI 7+로 간주
                }
            }
        }

        // API 레벨 기반 판단 (폴백)
        // Android 15(VANILLA_ICE_CREAM, API 35) 이상 Samsung 기기는 One UI 7+로 간주
        return true;
    }

    /**
     * 태블릿 디바이스 감지
     */
    private boolean isPad() {
        Configuration config = this.getReactApplicationContext().getResources().getConfiguration();
        
        // Android 3.2 (API 13) 이상에서만 사용 가능
        if (config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && config.smallestScreenWidthDp >= 600) {
            return true;
        }
        
        // smallestScreenWidthDp로 태블릿이 확인되지 않은 경우 화면 레이아웃 크기로 판단
        int screenLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * LetterBox 모드 감지 (가로 모드에서만 확인)
     */
    private boolean isLetterBoxMode() {
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            return false;
        }

        int sdkInt = android.os.Build.VERSION.SDK_INT;

        // Below API 30 there is no window-metrics API, so letterboxing is never reported.
        if (sdkInt >= android.os.Build.VERSION_CODES.R) {
            try {
                // 가로 모드인지 확인 (화면 전체가 가로로 긴 경우, 회전 각도는 기기의 기본 방향에 따라 다름)
                Rect maxBounds = currentActivity.getWindowManager().getMaximumWindowMetrics().getBounds();
                // Maximum bounds wider than tall means the display as a whole is in landscape,
                // whatever the device's natural orientation.
                if (maxBounds.width() > maxBounds.height()) {
                    // 가로 모드에서만 LetterBox 체크
                    WindowMetrics metrics = currentActivity.getWindowManager().getCurrentWindowMetrics();
                    Rect bounds = metrics.getBounds();
                    // 가로 모드인데 bounds.height가 bounds.width보다 크면 LetterBox 모드
                    return (bounds.height() > bounds.width());
                }
            } catch (Exception e) {
                // 장치마다 다른 상황을 고려하여 오류 발생 시 false
                return false;
            }
        }

        return false;
    }

    // NOTE: 언어 및 국가 설정
    private void setLanguageAndCountry(Map<String, Object> systemVariables) {
        // Only the first locale in the user's preference list is used.
        LocaleListCompat nativeLanguages = ConfigurationCompat.getLocales(this.getReactApplicationContext().getResources().getConfiguration());

        String nativeLanguage = null;
        String nativeCountry = null;

        if (!nativeLanguages.isEmpty()) {
            Locale firstLocale = nativeLanguages.get(0);
            nativeLanguage = firstLocale.getLanguage();
            nativeCountry = firstLocale.getCountry();
        }

        if (nativeLanguage == null || nativeLanguage.isEmpty()) {
            systemVariables.put("lang", "en");
        } else {
            // Java's Locale can report Indonesian with the legacy code "in"; it is exported as
            // "id".
            if ("in".equals(nativeLanguage)) {
                // 인도네시아어 언어 코드 변환
                nativeLanguage = "id";
            }
            systemVariables.put("lang", nativeLanguage);
        }

        if (nativeCountry == null || nativeCountry.isEmpty()) {
            // An empty language or country falls back to "en" or "US" separately, so a locale with
            // a language but no region exports that language with "US".
            systemVariables.put("country", "US");
        } else {
            systemVariables.put("country", nativeCountry);
        }
    }

    // NOTE: 폰 시스템 설정
    private void setSystemVariables(Map<String, Object> systemVariables) {
        // These defaults are exported unchanged when there is no activity or the root insets are
        // null.
        float navigationBarHeight = 48f;
        boolean isCameraCutoutHidden = false;
        int statusBarHeight = 0;

        Activity currentActivity = this.getCurrentActivity();

        if (currentActivity != null) {
            ViewConfiguration vc = ViewConfiguration.get(this.getReactApplicationContext());
            // Devices with a permanent menu key are treated as having no on-screen navigation bar,
            // and this overrides any measured inset below.
            boolean hasPermanentMenuKey = vc.hasPermanentMenuKey();

            if (hasPermanentMenuKey) {
                navigationBarHeight = 0f;
            }

            WindowInsets rootWindowInsets = currentActivity.getWindow().getDecorView().getRootWindowInsets();

            if (rootWindowInsets != null) {
                int navigationIndicatorHeight;
                int apiVersion = Build.VERSION.SDK_INT;

                //Build.VERSION_CODES.R : 안드로이드 11(API30)부터 사용하는 새로운 API를 대응하기 위한 분기
                if (apiVersion >= Build.VERSION_CODES.R) {
                    Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                    // Same side-aware maximum as in getSystemNavigationBarHeight, measured in
                    // pixels.
                    navigationIndicatorHeight = Math.max(insets.bottom, Math.max(insets.left, insets.right));
                    statusBarHeight = rootWindowInsets.getInsets(WindowInsets.Type.statusBars()).top;
                } else {
                    navigationIndicatorHeight = rootWindowInsets.getSystemWindowInsetBottom();
                    statusBarHeight = rootWindowInsets.getSystemWindowInsetTop();
                }

                if (!hasPermanentMenuKey) {
                    if (navigationIndicatorHeight > 0) {
                        // Converted to dp, so 144 px at density 3 give 48.
                        navigationBarHeight = PixelUtil.toDIPFromPixel(navigationIndicatorHeight);
                    } else {
                        // mostly it's a gesture Nav so the height will be 0.0f anyway
                        navigationBarHeight = 0f;
                    }
                }

                if (apiVersion >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                    // Below API 28 the flag stays false. From API 28 on it is true when there is
                    // no cutout and no status bar inset, or when a cutout exists but has no
                    // bounding rectangles.
                    isCameraCutoutHidden = (cutout == null && statusBarHeight == 0) || (cutout != null && cutout.getBoundingRects() != null && cutout.getBoundingRects().isEmpty());
                }
            }
        }

        // The height is stored as a float in dp, while the status bar height only feeds the cutout
        // check and is never exported.
        systemVariables.put("systemNavigationBarHeight", navigationBarHeight);
        systemVariables.put("isCameraCutoutHidden", isCameraCutoutHidden);
    }

    // NOTE: 앱 캐시 관리
    public long getDirSize(File dir) {
        // Sums the byte lengths of every regular file under dir, recursing into subdirectories.
        long size = 0;

        for (File file : dir.listFiles()) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }

        return size;
    }

    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Depth-first: children are deleted before their parent, because File.delete fails
                // on a directory that is not empty. The first failure stops the walk and leaves
                // the rest in place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or a path that is neither a file nor a directory, such as one that no
            // longer exists, returns false.
            return false;
        }
    }

    private String getAndroidId() {
        // Reads the ANDROID_ID secure setting; it feeds both "deviceId" and getAdvertisingId.
        return Settings.Secure.getString(this.getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
