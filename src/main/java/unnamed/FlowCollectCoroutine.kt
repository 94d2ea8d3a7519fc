package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Applies the transform of [owner] to [input], emitting into [scope].
 */
suspend fun collectInput(owner: FlowOwner, scope: FlowCollector<Any?>, input: Any?) {
    // The transform decides what, and how many values, reach scope for this input.
    owner.transform(scope, input)
}

/**
 * Collects the upstream flow of [owner], handing each value to a collector
 * that runs in [input] and emits into [scope].
 */
suspend fun produceWith(owner: FlowOwner, scope: FlowCollector<Any?>, input: CoroutineScope) {
    val holder = Ref.ObjectRef<Job?>()
    val upstream = owner.flow
    // One producer state, sharing holder, is reused for every upstream value.
    upstream.collect(FlowProducerState(holder, input, owner, scope))
}
