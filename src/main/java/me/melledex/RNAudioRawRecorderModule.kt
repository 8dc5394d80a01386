/*
 * Records raw audio for React Native. requestPermission asks for RECORD_AUDIO through the current
 * activity and resolves whether it was granted. startRecording captures 16-bit mono PCM at 16 kHz
 * from the microphone with AudioRecord into a new file under DocumentDirectoryPath (the app's files
 * directory); the language is the JavaScript side's and does not change the capture. While it runs,
 * every chunk read emits onProgress with its level (RMS, 0 to 1) and the time recorded so far in
 * milliseconds; onError is emitted when the capture can't start or a read fails. stopRecording
 * with autoStop ends the capture once the level has stayed under SILENCE_LEVEL for intervalMillis
 * of recorded audio; without it, intervalMillis after the call. Either way it resolves with the
 * file's path once the file is closed, and that file becomes what getRecording resolves.
 * cancelRecording ends a capture and deletes its file. Every recorder access runs on the main
 * looper: the microphone is read without blocking every POLL_MILLIS.
 */
package me.melledex

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import me.melledex.specs.NativeRNAudioRawRecorderSpec
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

class RNAudioRawRecorderModule(reactContext: ReactApplicationContext) :
  NativeRNAudioRawRecorderSpec(reactContext) {
  private val handler = Handler(Looper.getMainLooper())
  private val buffer = ShortArray(SAMPLE_RATE * POLL_MILLIS / 1000)
  private var record: AudioRecord? = null
  private var output: FileOutputStream? = null
  private var file: File? = null
  private var lastRecording: String? = null
  private var recordedSamples = 0L
  private var silentSamples = 0L
  /** Set by stopRecording with autoStop: the silence, in milliseconds, that ends the capture. */
  private var autoStopMillis: Long? = null
  private var stopPromise: Promise? = null

  private val poll = object : Runnable {
    override fun run() {
      readChunk()
      if (record != null) {
        handler.postDelayed(this, POLL_MILLIS.toLong())
      }
    }
  }

  private val finish = Runnable { finishRecording() }

  override fun getTypedExportedConstants(): Map<String, Any> =
    mapOf("DocumentDirectoryPath" to reactApplicationContext.filesDir.absolutePath)

  override fun requestPermission(promise: Promise) {
    if (ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      promise.resolve(true)
      return
    }
    val activity = currentActivity as? PermissionAwareActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "No current activity to ask for the permission")
      return
    }
    activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE) { requestCode, _, results ->
      if (requestCode != REQUEST_CODE) {
        return@requestPermissions false
      }
      promise.resolve(results.firstOrNull() == PackageManager.PERMISSION_GRANTED)
      true
    }
  }

  override fun startRecording(language: String, promise: Promise) {
    handler.post {
      if (record != null) {
        promise.reject("E_RECORDING", "A recording is already in progress")
        return@post
      }
      try {
        if (ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          throw SecurityException("RECORD_AUDIO is not granted")
        }
        val next = AudioRecord(
          MediaRecorder.AudioSource.MIC,
          SAMPLE_RATE,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), buffer.size * 4)
        )
        if (next.state != AudioRecord.STATE_INITIALIZED) {
          next.release()
          throw IllegalStateException("AudioRecord could not be initialized")
        }
        next.startRecording()
        val target = File(reactApplicationContext.filesDir, "recording_${System.currentTimeMillis()}.pcm")
        output = FileOutputStream(target)
        file = target
        record = next
        recordedSamples = 0
        silentSamples = 0
        autoStopMillis = null
        handler.postDelayed(poll, POLL_MILLIS.toLong())
        promise.resolve(target.absolutePath)
      } catch (e: Exception) {
        emitOnError()
        promise.reject("E_START_RECORDING", e.message, e)
      }
    }
  }

  override fun stopRecording(intervalMillis: Double, autoStop: Boolean, promise: Promise) {
    handler.post {
      if (record == null) {
        promise.reject("E_NOT_RECORDING", "No recording in progress")
        return@post
      }
      stopPromise = promise
      if (autoStop) {
        autoStopMillis = intervalMillis.toLong()
      } else {
        handler.postDelayed(finish, intervalMillis.toLong())
      }
    }
  }

  override fun getRecording(promise: Promise) {
    handler.post {
      val path = lastRecording
      if (path == null) {
        promise.reject("E_NO_RECORDING", "No recording has finished")
      } else {
        promise.resolve(path)
      }
    }
  }

  override fun cancelRecording(promise: Promise) {
    handler.post {
      val target = file
      closeRecorder()
      target?.delete()
      stopPromise?.reject("E_CANCELLED", "The recording was cancelled")
      stopPromise = null
      promise.resolve(null)
    }
  }

  override fun invalidate() {
    handler.post { closeRecorder() }
    super.invalidate()
  }

  private fun readChunk() {
    val current = record ?: return
    val read = current.read(buffer, 0, buffer.size, AudioRecord.READ_NON_BLOCKING)
    if (read < 0) {
      closeRecorder()
      emitOnError()
      stopPromise?.reject("E_RECORDING", "Reading the microphone failed: $read")
      stopPromise = null
      return
    }
    if (read == 0) {
      return
    }
    val bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN)
    var sum = 0.0
    for (i in 0 until read) {
      bytes.putShort(buffer[i])
      sum += buffer[i].toDouble() * buffer[i]
    }
    output?.write(bytes.array())
    recordedSamples += read
    val level = sqrt(sum / read) / Short.MAX_VALUE
    silentSamples = if (level < SILENCE_LEVEL) silentSamples + read else 0
    emitOnProgress(Arguments.createMap().apply {
      putDouble("level", level)
      putDouble("time", recordedSamples * 1000.0 / SAMPLE_RATE)
    })
    val silence = autoStopMillis
    if (silence != null && silentSamples * 1000 / SAMPLE_RATE >= silence) {
      finishRecording()
    }
  }

  /** Ends the capture, closes the file and settles the pending stop with its path. */
  private fun finishRecording() {
    val target = file
    closeRecorder()
    lastRecording = target?.absolutePath
    stopPromise?.resolve(lastRecording)
    stopPromise = null
  }

  private fun closeRecorder() {
    handler.removeCallbacks(poll)
    handler.removeCallbacks(finish)
    record?.let {
      it.stop()
      it.release()
    }
    record = null
    output?.close()
    output = null
    file = null
  }

  companion object {
    private const val SAMPLE_RATE = 16000
    private const val POLL_MILLIS = 100
    private const val REQUEST_CODE = 7301
    /** RMS level, 0 to 1, under which a chunk counts as silence. */
    private const val SILENCE_LEVEL = 0.02
  }
}
