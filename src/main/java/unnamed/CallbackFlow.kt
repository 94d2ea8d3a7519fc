/*
 * Suspends a channel producer until its channel is closed or its coroutine is cancelled, then
 * always runs the given cleanup. If the calling coroutine's Job is not the producer itself, it
 * throws IllegalStateException before it suspends or cleans up.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext

suspend fun awaitClose(producer: ProducerScope<*>, onClose: () -> Unit) {
    // Must run in the producer's own job, or the close handler would attach to the wrong
    // coroutine.
    if (coroutineContext[Job] !== producer) {
        throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    }
    try {
        // Suspends until the channel closes or this coroutine is cancelled.
        suspendCancellableCoroutine<Unit> { cont ->
            producer.invokeOnClose(CloseHandler(cont))
        }
    } finally {
        // Runs whether the wait completed or failed.
        onClose()
    }
}
