/*
 * Exposes event and purchase logging to React Native as RNFBEventsLogger, forwarding each call to
 * a logger built lazily from the application context the first time it is used.
 */
package me.melledex

import com.facebook.react.bridge.ReactApplicationContext

import java.math.BigDecimal
import java.util.Currency

import me.melledex.specs.NativeRNFBEventsLoggerSpec

import v3.o_2

class RNFBEventsLoggerModule(reactContext: ReactApplicationContext) :
  NativeRNFBEventsLoggerSpec(reactContext) {
  private val logger by lazy {
    o_2.b.f(reactApplicationContext)
  }

  override fun getName(): String = "RNFBEventsLogger"

  override fun logEvent(eventName: String) {
    logger.b(eventName)
  }

  override fun logPurchase(amount: Double, currency: String) {
    // Currency.getInstance throws for any string that is not an ISO 4217 code, so an unknown
    // currency makes the call fail.
    logger.d(BigDecimal.valueOf(amount), Currency.getInstance(currency))
  }
}
