package me.melledex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RNPlatformModuleTest {
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    private void assertPrints(String line, String... expected) {
        String out = app.run(line);
        for (String text : expected) {
            assertTrue(out, out.contains(text));
        }
    }

    @Test
    public void constantsCarryTheKeysDeviceAndLocale() {
        assertPrints("RNPlatform.getConstants", "\"api\":\"https:\\/\\/api.test\"", "\"appVersion\":\"1.0.0\"",
            "\"analyticsCryptoIV\":\"fedcba9876543210\"", "\"gatewayApi\":null", "\"deviceName\":\"robolectric (Android 15)\"",
            "\"isPad\":false", "\"lang\":\"en\"", "\"country\":\"US\"", "\"isCameraCutoutHidden\":true");
    }

    @Test
    @Config(qualifiers = "in-rID-sw600dp")
    public void constantsMapIndonesianAndTellTablets() {
        assertPrints("RNPlatform.getConstants", "\"lang\":\"id\"", "\"country\":\"ID\"", "\"isPad\":true");
    }

    @Test
    public void advertisingIdIsTheAndroidId() {
        Settings.Secure.putString(app.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertPrints("RNPlatform.getAdvertisingId", "-> resolve \"a1b2c3\"");
    }

    @Test
    public void appCacheIsMeasuredAndCleared() throws Exception {
        Files.write(new File(app.app.getCacheDir(), "page").toPath(), new byte[1234]);
        assertPrints("RNPlatform.getAppCache", "-> resolve 1234");
        assertPrints("RNPlatform.clearAppCache", "-> resolve true");
        assertPrints("RNPlatform.getAppCache", "-> resolve 0");
    }

    @Test
    public void keepScreenOnSetsTheWindowFlagOfTheCurrentActivity() {
        assertPrints("RNPlatform.keepScreenOn true", "screen kept on true");
        assertPrints("RNPlatform.keepScreenOn false", "screen kept on false");
        app.run("!close");
        app.run("RNPlatform.keepScreenOn true");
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
        assertPrints("RNPlatform.isSpeechRecognitionServiceEnabled", "-> resolve false");
        app.run("!install com.google.android.tts android.permission.RECORD_AUDIO");
        assertPrints("RNPlatform.isSpeechRecognitionServiceEnabled", "-> resolve true");
    }

    @Test
    public void aNewToastReplacesTheLastAndCanBeCleared() {
        assertPrints("RNPlatform.showNativeToast \"Saved\" 0", "toast Saved");
        assertPrints("RNPlatform.showNativeToast \"Again\" 1", "toast Again", "toast cancelled");
        assertPrints("RNPlatform.clearNativeToast", "toast cancelled");
    }

    @Test
    public void windowCallsNeedTheCurrentActivity() {
        assertPrints("RNPlatform.getSystemNavigationBarHeight", "-> resolve 0.0");
        assertPrints("RNPlatform.resetDecorFitsSystemWindows", "-> resolve true");
        shadowOf(app.activity).setInMultiWindowMode(true);
        assertPrints("RNPlatform.isInMultiWindowMode", "-> resolve true");
        app.run("!close");
        assertPrints("RNPlatform.getSystemNavigationBarHeight", "-> resolve -1");
        assertPrints("RNPlatform.resetDecorFitsSystemWindows", "-> resolve false");
        assertPrints("RNPlatform.isInMultiWindowMode", "-> resolve false");
    }

    @Test
    public void exitAppKillsTheProcess() {
        assertPrints("RNPlatform.exitApp", "process killed");
    }
}
