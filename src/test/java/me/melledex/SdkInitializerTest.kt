/*
 * Checks that callers of SdkInitializer.execute who arrive together share one run of the setup
 * block and all get its failure, and that a later call retries.
 */
package me.melledex

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkInitializerTest {
  @Test
  fun callersShareOneSetupAFailureReachesThemAndALaterCallRetries() = runBlocking {
    var ready = false
    var runs = 0
    val gate = CompletableDeferred<Unit>()
    val initializer = SdkInitializer(CoroutineScope(SupervisorJob() + coroutineContext.minusKey(Job)), isReady = { ready })
    val first = async { runCatching { initializer.execute { runs++; gate.await(); error("offline") } } }
    val second = async { runCatching { initializer.execute { runs++ } } }
    // Both calls reach execute while the first block still waits on gate, so the second joins that
    // run instead of running its own block.
    yield()
    gate.complete(Unit)
    assertEquals("offline", first.await().exceptionOrNull()?.message)
    assertEquals("offline", second.await().exceptionOrNull()?.message)
    assertEquals(1, runs)
    initializer.execute { runs++; ready = true }
    // isReady now reports true, so this block is not run and runs stays 2.
    initializer.execute { runs++ }
    assertEquals(2, runs)
  }
}
