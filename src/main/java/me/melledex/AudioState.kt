/*
 * The start and stop requests of the keep-audio service, shared by RNKeepAudioServiceModule and
 * KeepAudioForegroundService. A stop is remembered until the next start, so a service whose start
 * command comes after the stop reads shouldStop() as true and stops itself.
 */
package me.melledex

class AudioState {
  private var stopRequested = false

  @Synchronized
  fun requestStart(start: () -> Unit) {
    stopRequested = false
    start()
  }

  @Synchronized
  fun requestStop(stop: () -> Unit) {
    stopRequested = true
    stop()
  }

  @Synchronized
  fun shouldStop(): Boolean = stopRequested
}
