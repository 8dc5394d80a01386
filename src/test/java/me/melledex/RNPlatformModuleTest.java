/*
 * Tests the platform module's device calls: constants such as API address, app version, locale and
 * screen shape, the advertising id, cache sizes, window, keyboard and power state, settings
 * screens, toasts, intent links, and exiting or restarting. Robolectric qualifiers and shadows set
 * the device, while "!close", "!install", "!app" and similar commands remove the activity or add
 * packages and handlers. assertPrints runs one command and checks that each expected piece appears
 * in its transcript.
 */
package me.melledex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RNPlatformModuleTest {
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    /**
     * Each piece is checked on its own, so their order in the transcript doesn't matter. A failure
     * shows the whole transcript.
     */
    private void assertPrints(String line, String... expected) {
        String out = app.run(line);
        for (String text : expected) {
            assertTrue(out, out.contains(text));
        }
    }

    @Test
    public void constantsCarryTheKeysDeviceAndLocale() {
        // The default device is an English US phone. The API address's slashes are JSON-escaped as
        // "\/".
        assertPrints("RNPlatform.getConstants", "\"api\":\"https:\\/\\/api.test\"", "\"appVersion\":\"1.0.0\"",
            "\"analyticsCryptoIV\":\"fedcba9876543210\"", "\"gatewayApi\":null", "\"deviceName\":\"robolectric (Android 15)\"",
            "\"isPad\":false", "\"lang\":\"en\"", "\"country\":\"US\"", "\"isCameraCutoutHidden\":true", "\"isFoldable\":false");
        // Reporting the hinge-angle sensor feature is enough to turn isFoldable true.
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE, true);
        assertPrints("RNPlatform.getConstants", "\"isFoldable\":true");
    }

    @Test
    @Config(qualifiers = "in-rID-sw600dp")
    public void constantsMapIndonesianAndTellTablets() {
        // The locale uses the old code "in" for Indonesian, which the module reports as "id". A
        // smallest width of 600dp counts as a tablet.
        assertPrints("RNPlatform.getConstants", "\"lang\":\"id\"", "\"country\":\"ID\"", "\"isPad\":true");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aPortraitWindowOnALandscapeTabletIsALetterBox() {
        assertPrints("RNPlatform.getConstants", "\"isPad\":true", "\"isLetterBoxMode\":false");
        // Bounds of 600 by 800 form a portrait window on this 1280 by 800 landscape screen, which
        // the module reports as letterbox mode.
        app.activity.getResources().getConfiguration().windowConfiguration.setBounds(new Rect(0, 0, 600, 800));
        assertPrints("RNPlatform.getConstants", "\"isLetterBoxMode\":true");
    }

    @Test
    public void advertisingIdIsTheAndroidId() {
        Settings.Secure.putString(app.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The advertising id is read from the ANDROID_ID secure setting.
        assertPrints("RNPlatform.getAdvertisingId", "-> resolve \"a1b2c3\"");
    }

    @Test
    public void appCacheIsMeasuredAndCleared() throws Exception {
        Files.write(new File(app.app.getCacheDir(), "page").toPath(), new byte[1234]);
        // The cache size is the total bytes of the files in the cache directory, 1234 here, and
        // clearing brings it to 0.
        assertPrints("RNPlatform.getAppCache", "-> resolve 1234");
        assertPrints("RNPlatform.clearAppCache", "-> resolve true");
        assertPrints("RNPlatform.getAppCache", "-> resolve 0");
    }

    @Test
    public void webViewCacheIsClearedAloneAndTwiceWithoutHarm() throws Exception {
        File webViewCache = new File(app.app.getCacheDir(), "WebView/Default/HTTP Cache");
        webViewCache.mkdirs();
        Files.write(new File(webViewCache, "entry").toPath(), new byte[10]);
        Files.write(new File(app.app.getCacheDir(), "page").toPath(), new byte[5]);
        assertPrints("RNPlatform.clearWebViewCache", "-> resolve true");
        // Only the WebView folder is deleted, so the 5-byte page outside it remains in the app
        // cache. Clearing again with no folder still resolves true.
        assertFalse(new File(app.app.getCacheDir(), "WebView").exists());
        assertPrints("RNPlatform.getAppCache", "-> resolve 5");
        assertPrints("RNPlatform.clearWebViewCache", "-> resolve true");
    }

    @Test
    public void keepScreenOnSetsTheWindowFlagOfTheCurrentActivity() {
        assertPrints("RNPlatform.keepScreenOn true", "screen kept on true");
        assertPrints("RNPlatform.keepScreenOn false", "screen kept on false");
        app.run("!close");
        app.run("RNPlatform.keepScreenOn true");
        // With the activity closed the call can't reach a window, so the flag stays as the earlier
        // false call left it.
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    @Test
    public void notificationsEnabledFollowsTheDevice() {
        assertPrints("RNPlatform.areNotificationsEnabled", "-> resolve true");
        app.run("!notifications off");
        assertPrints("RNPlatform.areNotificationsEnabled", "-> resolve false");
    }

    @Test
    public void settingsScreensAreStarted() {
        // The settings screen opens in a new task (0x10000000 is FLAG_ACTIVITY_NEW_TASK) and is
        // given this app's package.
        assertPrints("RNPlatform.openNotificationSetting",
            "action=android.settings.APP_NOTIFICATION_SETTINGS;launchFlags=0x10000000;S.android.provider.extra.APP_PACKAGE=me.melledex");
        assertPrints("RNPlatform.openAccountSettings", "action=android.settings.ADD_ACCOUNT_SETTINGS");
        assertPrints("RNPlatform.openBatterySaverSetting", "action=android.settings.BATTERY_SAVER_SETTINGS", "-> resolve true");
    }

    @Test
    public void lowPowerModeFollowsPowerSave() {
        assertPrints("RNPlatform.isLowPowerModeEnabled", "-> resolve false");
        app.run("!powersave on");
        assertPrints("RNPlatform.isLowPowerModeEnabled", "-> resolve true");
    }

    @Test
    public void speechServiceNeedsThePackageAndItsMicrophonePermission() {
        assertPrints("RNPlatform.isSpeechRecognitionServiceEnabled", "-> resolve false");
        app.run("!install com.google.android.tts");
        // The package alone gives false; the service also needs RECORD_AUDIO.
        assertPrints("RNPlatform.isSpeechRecognitionServiceEnabled", "-> resolve false");
        app.run("!install com.google.android.tts android.permission.RECORD_AUDIO");
        assertPrints("RNPlatform.isSpeechRecognitionServiceEnabled", "-> resolve true");
    }

    @Test
    public void aNewToastReplacesTheLastAndCanBeCleared() {
        assertPrints("RNPlatform.showNativeToast \"Saved\" 0", "toast Saved");
        // Showing a second toast cancels the one still on screen.
        assertPrints("RNPlatform.showNativeToast \"Again\" 1", "toast Again", "toast cancelled");
        assertPrints("RNPlatform.clearNativeToast", "toast cancelled");
    }

    @Test
    public void windowCallsNeedTheCurrentActivity() {
        assertPrints("RNPlatform.getSystemNavigationBarHeight", "-> resolve 0.0");
        assertPrints("RNPlatform.resetDecorFitsSystemWindows", "-> resolve true");
        shadowOf(app.activity).setInMultiWindowMode(true);
        assertPrints("RNPlatform.isInMultiWindowMode", "-> resolve true");
        assertPrints("RNPlatform.getIsCameraCutoutHidden", "-> resolve true");
        assertPrints("RNPlatform.getStatusBarInsetTop", "-> resolve 0.0");
        assertPrints("RNPlatform.getWindowHeight", "-> resolve 470.0");
        assertPrints("RNPlatform.getWindowTopOnScreen", "-> resolve 0.0");
        app.run("!close");
        // Without an activity the measuring calls resolve -1 and the yes-or-no calls resolve false
        // instead of rejecting.
        assertPrints("RNPlatform.getStatusBarInsetTop", "-> resolve -1");
        assertPrints("RNPlatform.getWindowHeight", "-> resolve -1");
        assertPrints("RNPlatform.getWindowTopOnScreen", "-> resolve -1");
        assertPrints("RNPlatform.getSystemNavigationBarHeight", "-> resolve -1");
        assertPrints("RNPlatform.resetDecorFitsSystemWindows", "-> resolve false");
        assertPrints("RNPlatform.isInMultiWindowMode", "-> resolve false");
    }

    @Test
    public void hideKeyboardHidesTheSoftInput() {
        InputMethodManager imm = app.app.getSystemService(InputMethodManager.class);
        imm.showSoftInput(app.activity.getWindow().getDecorView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        app.run("RNPlatform.hideKeyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void emulatorIsToldByTheBuild() {
        assertPrints("RNPlatform.isEmulator", "-> resolve false");
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64a:15");
        // The default test build is not seen as an emulator, while this fingerprint is.
        assertPrints("RNPlatform.isEmulator", "-> resolve true");
    }

    @Test
    public void intentUrlsOpenInTheAppThatTheyName() {
        assertPrints("RNPlatform.openIntentUrl \"https://example.com\"", "-> resolve false");
        app.run("!app com.android.chrome android.intent.action.VIEW https");
        // A link resolves false while no installed app handles it, and starts once a VIEW handler
        // for https exists.
        assertPrints("RNPlatform.openIntentUrl \"https://example.com\"", "activity started https://example.com#Intent", "-> resolve true");
        String scan = "RNPlatform.openIntentUrl \"intent://scan/#Intent;scheme=zxing;package=com.example.scan;end\"";
        assertPrints(scan, "-> resolve false");
        app.run("!app com.example.scan android.intent.action.VIEW zxing");
        // The intent: link is parsed into a zxing view intent for the named package and started in
        // a new task, but only once that package can handle it.
        assertPrints(scan, "activity started zxing://scan/#Intent;launchFlags=0x10000000;package=com.example.scan;end", "-> resolve true");
    }

    @Test
    public void exitAppKillsTheProcess() {
        assertPrints("RNPlatform.exitApp", "process killed");
    }

    @Test
    public void restartAppLaunchesTheAppInANewTaskAndEndsTheProcess() {
        // 0x10008000 is FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK, so the
        // launcher activity starts in a fresh task, and the process is killed as well.
        assertPrints("RNPlatform.restartApp",
            "activity started #Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10008000;component=me.melledex/.MainActivity;end",
            "process killed");
    }
}
