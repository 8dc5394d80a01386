/*
 * Runs an SDK's setup once for all callers. execute returns at once when isReady() already holds;
 * otherwise it starts the setup block on the given scope, and a call that comes while that setup
 * runs waits for the same one. A failure reaches every waiting caller, and a later call starts the
 * setup again.
 */
package me.melledex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class SdkInitializer(
  private val scope: CoroutineScope,
  private val isReady: () -> Boolean,
) {
  private var running: Deferred<Unit>? = null

  suspend fun execute(setup: suspend () -> Unit) {
    if (isReady()) {
      return
    }
    val setupRun = synchronized(this) {
      running?.takeIf { it.isActive } ?: scope.async { setup() }.also { running = it }
    }
    setupRun.await()
  }
}
