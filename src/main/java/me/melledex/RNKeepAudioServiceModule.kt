/*
 * Lets JavaScript start and stop the keep-audio foreground service and run timers on the main
 * thread. start and stop go through the AudioState shared with KeepAudioForegroundService, handing
 * it a lambda that starts the service through ContextCompat or stops it. Timers live in a map that only
 * main-looper runnables touch. invalidate cancels every pending callback and then stops the
 * service.
 */
package me.melledex

import androidx.core.content.ContextCompat

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext

import me.melledex.specs.NativeRNKeepAudioServiceSpec

class RNKeepAudioServiceModule(reactContext: ReactApplicationContext) :
  NativeRNKeepAudioServiceSpec(reactContext) {
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Read and written only inside runnables posted to the main-looper handler, so it needs no
   * locking.
   */
  private val timers = linkedMapOf<Int, Runnable>()

  override fun start(title: String, message: String, promise: Promise) {
    try {
      val serviceIntent = Intent(reactApplicationContext, KeepAudioForegroundService::class.java)
        .putExtra("title", title)
        .putExtra("message", message)
      KeepAudioForegroundService.getAudioState().requestStart {
        ContextCompat.startForegroundService(reactApplicationContext, serviceIntent)
      }
      // Resolves as soon as the request is handed to AudioState, not once the service is actually
      // running.
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("E_KEEP_AUDIO_SERVICE", error.message, error)
    }
  }

  override fun stop(promise: Promise) {
    stopService()
    promise.resolve(null)
  }

  override fun setTimeout(timerId: Double, delay: Double) {
    // The id from JavaScript is truncated to an Int map key (7.9 becomes 7), while emitOnTimeout
    // receives the original Double.
    val id = timerId.toInt()
    // Registration is posted too, so a clearTimeout called afterwards is queued behind it and
    // finds the entry.
    handler.post {
      val timeoutRunnable = Runnable {
        // The entry is dropped before the event is emitted, so a timer that has fired is no longer
        // in the map.
        timers.remove(id)
        emitOnTimeout(timerId)
      }
      timers[id] = timeoutRunnable
      handler.postDelayed(timeoutRunnable, delay.toLong())
    }
  }

  override fun clearTimeout(timerId: Double) {
    val id = timerId.toInt()
    handler.post {
      timers.remove(id)?.let { handler.removeCallbacks(it) }
    }
  }

  override fun invalidate() {
    // Passing null removes every pending timer runnable and any queued post from this handler.
    handler.removeCallbacksAndMessages(null)
    stopService()
    super.invalidate()
  }

  private fun stopService() {
    KeepAudioForegroundService.getAudioState().requestStop {
      reactApplicationContext.stopService(
        Intent(reactApplicationContext, KeepAudioForegroundService::class.java)
      )
    }
  }
}
