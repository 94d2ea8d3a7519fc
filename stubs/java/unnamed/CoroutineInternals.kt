// Stand-ins for kotlinx.coroutines internals that CallbackFlow.kt and FlowCollectCoroutine.kt
// call under their own names (awaitClose's close handler, transformLatest's parts).
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/** awaitClose's close handler: resumes the waiting continuation. */
class CloseHandler(private val cont: CancellableContinuation<Unit>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cont.resume(Unit)
    }
}

/** transformLatest's flow: the upstream and the transform run for each of its values. */
class FlowOwner(val flow: Flow<Any?>, val transform: suspend (FlowCollector<Any?>, Any?) -> Unit)

/** transformLatest's collector: each value cancels the transform still running for the one before. */
class FlowProducerState(
    private val holder: Ref.ObjectRef<Job?>,
    private val input: CoroutineScope,
    private val owner: FlowOwner,
    private val scope: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        holder.element?.let {
            // Cancels with a plain CancellationException, where transformLatest in
            // kotlinx.coroutines passes its internal ChildCancelledException.
            it.cancel()
            it.join()
        }
        holder.element = input.launch(start = CoroutineStart.UNDISPATCHED) { collectInput(owner, scope, value) }
    }
}
