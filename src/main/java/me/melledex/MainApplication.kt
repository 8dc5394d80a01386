/*
 * Lists the React packages the JavaScript side can reach: six packages from their own classes,
 * plus one inline package that registers five native modules and no view managers.
 */
package me.melledex

import android.app.Application

import com.facebook.react.ReactApplication
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

import me.melledex.naversignin.RNNaverSignInPackage

class MainApplication : Application(), ReactApplication {
  override fun getPackages(): List<ReactPackage> = listOf(
    PlatformPackage(),
    AudioRecorderPackage(),
    YoutubeWebviewPackage(),
    IntentWebviewPackage(),
    RNNaverSignInPackage(),
    RNGoogleCredentialSignInPackage(),
    object : ReactPackage {
      // Every module is built with the same application context that is passed to this package.
      override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> = listOf(
        RNCryptoModule(context),
        RNFBEventsLoggerModule(context),
        RNFacebookLoginModule(context),
        RNKeepAudioServiceModule(context),
        RNSpeechRecognitionModule(context)
      )

      override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
    }
  )
}
