// Stand-ins for the camera pipeline (a device) and the coroutine helpers that MultiCaseCoroutine.kt
// calls: plain types with only what the file calls, each keeping what it was asked to do.
package unnamed

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.future.asDeferred
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

fun interface Releasable {
    fun release()
}

/** A camera pipeline whose dispatcher context carries it, so that work run there sees its state. */
class CameraPipeline(val state: Any?) : AbstractCoroutineContextElement(CameraPipeline) {
    companion object Key : CoroutineContext.Key<CameraPipeline>

    val dispatcher: CoroutineContext get() = Dispatchers.Unconfined + this
    var disconnected = false

    fun disconnect() = run { disconnected = true }
}

/** Suspend lambda bodies by case: 2 reads the pipeline's state on its dispatcher, 0 does nothing. */
class SuspendLambdaImpl(arity: Int, completion: Any?, private val case: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        if (case == 2) scope.coroutineContext[CameraPipeline]?.state else Unit
}

/** Task bodies by case: 0 shuts a backend down, 12 starts a starter. */
class CameraShutdownTask(private val target: Any?, completion: Any?, private val case: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (case) {
        0 -> (target as CameraBackendTask).shutDown = true
        else -> (target as CameraStarter).start()
    }
}

data class CameraStateResult(val pipeline: Any?, val value: Any?, val kind: Int)
object CameraStateClosed
class CameraStateOpening(val camera: Any?)
class CameraStateError(val cause: Any?)
object CameraStateUnexpected

object ErrorLogger {
    fun reportUnexpected(message: String, state: Any?) = Log.e("CXCP", message + state)

    fun unreachable(): Unit = throw NoWhenBranchMatchedException()
}

class CameraServiceOwner(val parent: CameraPipeline, val closeCallback: Callback) {
    fun interface Callback {
        fun onClosed()
    }
}

class CameraUseCaseBinder(val source: Flow<Any?>)

/** Kind 1: releases each use case that the binder's flow hands on. */
class CloseTask(kind: Int, binder: CameraUseCaseBinder) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = (value as Releasable).release()
}

class CloseGuard {
    private val closed = AtomicBoolean()

    fun markClosed() = closed.compareAndSet(false, true)
}

class CameraThreads(val cameraExecutor: Executor) {
    val closeGuard = CloseGuard()

    fun executor() = cameraExecutor
}

class CameraCoroutines(val scope: CoroutineScope)

class CameraBackendTask(val threads: CameraThreads, val coroutines: CameraCoroutines) {
    var shutDown = false
}

class CameraBackendRegistry(val backends: Map<Any, Any>)

object CameraCleanupKt {
    fun release(executor: Executor) = (executor as? ExecutorService)?.shutdown()
}

class CameraBackendSession(val job: Job)

class ChannelCollector(private val channel: ReceiveChannel<Any?>) {
    suspend fun collect(collector: FlowCollector<Any?>) {
        for (value in channel) collector.emit(value)
    }
}

object UnconfinedDispatcher {
    val NO_OP = FlowCollector<Any?> { }
}

class CaptureSessionPair(val first: Releasable?, val second: Releasable?)

class CameraSessionHandler(val session: Releasable) {
    companion object {
        fun close(handler: CameraSessionHandler) = handler.session.release()
    }
}

class CameraStarter {
    var started = false

    fun start() = run { started = true }
}

/** A scope that runs a block for the caller and hands its result to the caller's continuation. */
class SuspendingBlock(override val context: CoroutineContext, private val uCont: Continuation<Any?>, kind: Int) :
    Continuation<Any?>, CoroutineScope {
    override val coroutineContext get() = context

    override fun resumeWith(result: Result<Any?>) = uCont.intercepted().resumeWith(result)
}

object wq2 {
    /** Starts the block in the caller's thread; its result, or COROUTINE_SUSPENDED. */
    fun a(coroutine: SuspendingBlock, undispatched: Boolean, receiver: CoroutineScope, block: suspend CoroutineScope.() -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
}

class CameraCloseTask(private val camera: Releasable) {
    fun execute(): Any? = camera.release()
}

class CameraTaskOwner(private val job: Job) {
    suspend fun join() = job.join()
}

object LogConfig {
    fun isDebugEnabled(tag: String) = Log.isLoggable(tag, Log.DEBUG)

    fun isWarnEnabled() = Log.isLoggable("CXCP", Log.WARN)
}

object ExecutorCleaner {
    fun unsupportedType() = Log.w("CXCP", "executor of an unsupported type left open")
}

class SurfaceTracker {
    var resets = 0

    fun reset() = run { resets++ }
}

class SurfaceStopSignal {
    private val done = CompletableDeferred<Unit>()

    fun complete() = done.complete(Unit)

    suspend fun join() = done.await()
}

/** Stopping releases the surfaces at once, which completes the stop signal. */
class UseCaseSurfaceManager(var setupJob: Job?, var session: Any?) {
    val lock = Any()
    val tracker = SurfaceTracker()
    var stopSignal: SurfaceStopSignal? = null

    fun notifyStopping() = stopSignal?.complete()
}

class CameraCloseable(val threads: CameraThreads, val surfaceManager: Lazy<Any>)

class CameraInfoSource(private val info: CompletableFuture<Any?>) {
    fun future() = info
}

object FutureHelper {
    fun toDeferred(future: CompletableFuture<Any?>): Deferred<Any?> = future.asDeferred()
}

object ImmediateDispatcherKt {
    fun dispatcher(): CoroutineContext = Dispatchers.Unconfined
}

/** successfulAsList when allMustSucceed is false: a failed camera gives null. */
class CameraAggregator(val futures: ArrayList<Any>, val allMustSucceed: Boolean, val dispatcher: CoroutineContext)

object AwaitAllCameras {
    suspend fun await(aggregator: CameraAggregator): List<Any?> = withContext(aggregator.dispatcher) {
        aggregator.futures.map {
            try {
                (it as Deferred<*>).await()
            } catch (e: Exception) {
                if (aggregator.allMustSucceed) throw e
                null
            }
        }
    }
}

class CameraTaskHolder(val releaser: Any) {
    val lock = Any()
    var closed = false
    var activeCount = 0
    var pending: Any? = null
}
