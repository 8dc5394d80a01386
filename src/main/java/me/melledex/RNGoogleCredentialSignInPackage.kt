/*
 * Registers the sign-in module with React Native; it supplies one module per React context and no
 * view managers.
 */
package me.melledex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RNGoogleCredentialSignInPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // A new module instance is made each time React asks this package for modules.
        return listOf(RNGoogleCredentialSignInModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
