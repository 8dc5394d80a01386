/*
 * Exposes Android's SpeechRecognizer to React Native. Promise-returning commands are posted to the
 * main thread, and the module registers itself as the recognizer's listener so that recognizer
 * callbacks become emitted events. At most one recognizer is held at a time. start always destroys
 * the previous one before creating and starting a new one, while stop, cancel and destroy act on
 * whichever is held and do nothing if none is. Final results are never emitted; only partial
 * results, volume, start and end markers, and errors reach JS.
 */
package me.melledex

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import me.melledex.specs.NativeRNSpeechRecognitionSpec
import java.util.Locale

class RNSpeechRecognitionModule(reactContext: ReactApplicationContext) : NativeRNSpeechRecognitionSpec(reactContext), RecognitionListener {
  /**
   * Read and written only inside main-thread posts, from runOnMain or invalidate.
   */
  private var speech: SpeechRecognizer? = null
  /**
   * Every recognizer call goes through this main-looper handler, as SpeechRecognizer requires the
   * main thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  private fun createIntent(locale: String, options: ReadableMap): Intent {
    return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
      putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
      putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
      // JS numbers arrive as doubles and are truncated by toInt, so 5.9 becomes 5. Because
      // createIntent runs inside runOnMain, any exception while reading options rejects the start
      // promise.
      putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, options.getDouble("maxResults").toInt())
      // The two silence lengths are passed under raw extra key strings rather than
      // RecognizerIntent constants.
      putExtra(
        "android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",
        options.getDouble("completeSilenceLengthMillis").toInt()
      )
      putExtra(
        "android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS",
        options.getDouble("possiblyCompleteSilenceLengthMillis").toInt()
      )
      // An empty locale falls back to the device default in Locale.toString form, such as "en_US".
      putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.ifEmpty { Locale.getDefault().toString() })
    }
  }

  private fun destroyRecognizer() {
    // Nulling after destroy makes a repeated call a no-op.
    speech?.destroy()
    speech = null
  }

  /**
   * Unlisted codes get the generic retry text.
   */
  private fun getErrorText(errorCode: Int): String {
    return when (errorCode) {
      SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
      SpeechRecognizer.ERROR_CLIENT -> "Client side error"
      SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
      SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE -> "Language unavailable"
      SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED -> "Language not supported"
      SpeechRecognizer.ERROR_NETWORK -> "Network error"
      SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
      SpeechRecognizer.ERROR_NO_MATCH -> "No match"
      SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "RecognitionService busy"
      SpeechRecognizer.ERROR_SERVER -> "error from server"
      SpeechRecognizer.ERROR_SERVER_DISCONNECTED -> "Server disconnected"
      SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
      SpeechRecognizer.ERROR_TOO_MANY_REQUESTS -> "Too many requests"
      else -> "Didn't understand, please try again."
    }
  }

  /**
   * The block's return value becomes the resolution, so commands that return null resolve with
   * nothing; any exception thrown by the block rejects with E_SPEECH_RECOGNITION.
   */
  private fun runOnMain(promise: Promise, block: () -> Any?) {
    mainHandler.post {
      try {
        promise.resolve(block())
      } catch (e: Exception) {
        promise.reject("E_SPEECH_RECOGNITION", e.message, e)
      }
    }
  }

  override fun isAvailable(promise: Promise) {
    runOnMain(promise) {
      SpeechRecognizer.isRecognitionAvailable(reactApplicationContext)
    }
  }

  override fun start(locale: String, options: ReadableMap, promise: Promise) {
    runOnMain(promise) {
      // The old recognizer is destroyed first so its callbacks stop before the new session. speech
      // is assigned only after startListening returns, so if creation or start throws, it stays
      // null and the promise is rejected.
      destroyRecognizer()
      val next = SpeechRecognizer.createSpeechRecognizer(reactApplicationContext)
      next.setRecognitionListener(this)
      next.startListening(createIntent(locale, options))
      speech = next
      null
    }
  }

  override fun stop(promise: Promise) {
    runOnMain(promise) {
      speech?.stopListening()
      null
    }
  }

  override fun cancel(promise: Promise) {
    runOnMain(promise) {
      speech?.cancel()
      null
    }
  }

  override fun destroy(promise: Promise) {
    runOnMain(promise) {
      destroyRecognizer()
      null
    }
  }

  /**
   * Destruction is posted like every other recognizer access, so super.invalidate runs before the
   * recognizer is actually destroyed.
   */
  override fun invalidate() {
    mainHandler.post {
      destroyRecognizer()
    }
    super.invalidate()
  }

  // implement RecognitionListener
  override fun onBeginningOfSpeech() {
    emitOnSpeechStart()
  }

  override fun onBufferReceived(buffer: ByteArray?) {
    // Every audio buffer emits a recognized event that carries no payload.
    emitOnSpeechRecognized()
  }

  override fun onEndOfSpeech() {
    emitOnSpeechEnd()
  }

  override fun onError(errorCode: Int) {
    val error = Arguments.createMap().apply {
      // The message joins the numeric code and its text, for example "7/No match" for
      // ERROR_NO_MATCH.
      putString("message", "$errorCode/${getErrorText(errorCode)}")
      putString("code", errorCode.toString())
    }

    val event = Arguments.createMap().apply {
      putMap("error", error)
    }

    emitOnSpeechError(event)
  }

  override fun onEvent(eventType: Int, params: Bundle?) {}

  override fun onPartialResults(partialResults: Bundle?) {
    // Empty strings are dropped, and if nothing remains, no event is emitted.
    val stringList = partialResults
      ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
      ?.filter { it.isNotEmpty() }

    if (!stringList.isNullOrEmpty()) {
      val values = Arguments.createMap().apply {
        putArray("value", Arguments.fromList(stringList))
      }

      emitOnSpeechPartialResults(values)
    }
  }

  override fun onReadyForSpeech(params: Bundle?) {
    // Both ready-for-speech and beginning-of-speech emit the start event, so JS can receive it
    // twice per session.
    emitOnSpeechStart()
  }

  override fun onResults(results: Bundle?) {}

  override fun onRmsChanged(rmsdB: Float) {
    val event = Arguments.createMap().apply {
      // The RMS level in dB is forwarded unchanged, only widened to a double.
      putDouble("value", rmsdB.toDouble())
    }

    emitOnSpeechVolumeChanged(event)
  }
}
