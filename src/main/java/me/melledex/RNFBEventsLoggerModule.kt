/*
 * Exposes event and purchase logging to React Native as RNFBEventsLogger, forwarding each call to
 * a logger built lazily from the application context the first time it is used.
 */
package me.melledex

import com.facebook.appevents.AppEventsLogger
import com.facebook.react.bridge.ReactApplicationContext

import java.math.BigDecimal
import java.util.Currency

import me.melledex.specs.NativeRNFBEventsLoggerSpec

class RNFBEventsLoggerModule(reactContext: ReactApplicationContext) :
  NativeRNFBEventsLoggerSpec(reactContext) {
  private val logger by lazy {
    AppEventsLogger.newLogger(reactApplicationContext)
  }

  override fun getName(): String = "RNFBEventsLogger"

  override fun logEvent(eventName: String) {
    logger.logEvent(eventName)
  }

  override fun logPurchase(amount: Double, currency: String) {
    // Currency.getInstance throws for any string that is not an ISO 4217 code, so an unknown
    // currency makes the call fail.
    logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency))
  }
}
