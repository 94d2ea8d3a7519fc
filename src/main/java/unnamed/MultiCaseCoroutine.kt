/*
 * Groups suspend routines that tear down camera-related resources: closing owners and binders,
 * shutting backends down in parallel, stopping executors and the surface manager, awaiting camera
 * futures and releasing idle holders. Each routine suspends its caller until its teardown step
 * finishes. closeCamera runs in a fixed order: it shuts down the thread registry's executor first
 * and then stops the surface manager, waiting on a stop signal shared through a lock.
 * releaseHolder waits, then releases only when the holder is open and has no active users.
 */
package unnamed

import android.util.Log
import androidx.work.impl.workers.ConstraintTrackingWorker
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object MultiCaseCoroutine {
    suspend fun closeOwner(owner: CameraServiceOwner) {
        val dispatcher = owner.parent.dispatcher
        // withContext suspends until the block has run on the parent's dispatcher, so onClosed
        // fires only after that work completes.
        withContext(dispatcher, SuspendLambdaImpl(2, null, 0))
        owner.closeCallback.onClosed()
    }

    suspend fun closeBinder(binder: CameraUseCaseBinder) {
        binder.source.collect(CloseTask(1, binder))
    }

    suspend fun shutdownBackends(registry: CameraBackendRegistry) {
        Log.d("CXCP", "CameraBackends#shutdown")
        val backends = registry.backends
        // Presized to the backend count, since one Deferred is added per entry.
        val list = ArrayList<Deferred<*>>(backends.size)
        for (entry in backends.entries) {
            val value = entry.value as CameraBackendTask
            Log.d("CXCP", "Camera2Backend#shutdownAsync")
            // The backend's camera executor is released before its async shutdown task is
            // launched.
            CameraCleanupKt.release(value.threads.cameraExecutor)
            list.add(value.coroutines.scope.async(block = CameraShutdownTask(value, null, 0)))
        }
        // Suspends until every backend's shutdown completes; if any Deferred fails, awaitAll
        // throws that failure without waiting for the rest.
        list.awaitAll()
    }

    suspend fun waitThenCheck(session: CameraBackendSession) {
        session.job.join()
        // After the job completes, the caller is held for a further 2000 ms.
        delay(2000)
    }

    suspend fun closeState(pipeline: CameraPipeline): CameraStateResult? {
        val state = withContext(pipeline.dispatcher, SuspendLambdaImpl(2, null, 2))
        // Closed keeps the pipeline in the result. Opening and Error disconnect first and carry
        // the camera or the cause. Unexpected disconnects, reports the state and yields null.
        when (state) {
            is CameraStateClosed -> return CameraStateResult(pipeline, null, 2)
            is CameraStateOpening -> {
                pipeline.disconnect()
                return CameraStateResult(null, state.camera, 1)
            }
            is CameraStateError -> {
                pipeline.disconnect()
                return CameraStateResult(null, state.cause, 1)
            }
            is CameraStateUnexpected -> {
                pipeline.disconnect()
                ErrorLogger.reportUnexpected("Unexpected CameraState: ", state)
                return null
            }
            else -> {
                ErrorLogger.unreachable()
                return null
            }
        }
    }

    suspend fun workerRun(worker: ConstraintTrackingWorker): Any {
        return ConstraintTrackingWorker.e(worker)
    }

    suspend fun channelCollect(collector: ChannelCollector) {
        collector.collect(UnconfinedDispatcher.NO_OP)
    }

    suspend fun releasePair(pair: CaptureSessionPair) {
        // Each half is released only when it is non-null, so a pair with one empty side still
        // releases the other.
        pair.first?.release()
        pair.second?.release()
    }

    suspend fun handlerClose(handler: CameraSessionHandler) {
        CameraSessionHandler.close(handler)
    }

    suspend fun starterSelect(starter: CameraStarter) {
        // Runs the task in a child scope that shares the caller's continuation.
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            val scopeCoroutine = SuspendingBlock(continuation.context, continuation, 1)
            wq2.a(scopeCoroutine, true, scopeCoroutine, CameraShutdownTask(starter, null, 12))
        }
    }

    suspend fun cameraCloseTask(task: CameraCloseTask): Any? {
        return task.execute()
    }

    suspend fun ownerTask(owner: CameraTaskOwner) {
        owner.join()
    }

    suspend fun closeCamera(closeable: CameraCloseable) {
        if (LogConfig.isDebugEnabled("CXCP")) {
            Log.d("CXCP", "Closing $closeable")
        }
        val registry = closeable.threads
        // Executor shutdown runs only when markClosed returns true; otherwise the executor is left
        // as is and teardown continues with the surface manager.
        if (registry.closeGuard.markClosed()) {
            val executor = registry.executor()
            if (executor is AutoCloseable) {
                executor.close()
            } else if (executor is ExecutorService) {
                val service = executor
                // The shared common pool is skipped, since other code may be using it.
                if (service != ForkJoinPool.commonPool()) {
                    var terminated = service.isTerminated
                    if (!terminated) {
                        service.shutdown()
                        var interrupted = false
                        // Waits in one-day slices until termination. The first interrupt escalates
                        // to shutdownNow, and waiting then continues; the interrupt flag is
                        // restored afterwards at 153.
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1, TimeUnit.DAYS)
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    service.shutdownNow()
                                    interrupted = true
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            } else {
                // For any other executor type, the method returns here and the surface manager is
                // not stopped.
                ExecutorCleaner.unsupportedType()
                return
            }
        }
        val value = closeable.surfaceManager.value as UseCaseSurfaceManager
        // Under the lock, a second caller finds the existing signal and only warns. The first
        // caller cancels setup, resets the tracker, clears the session and installs a new signal,
        // so this teardown runs once.
        val stopSignal = synchronized(value.lock) {
            var signal = value.stopSignal
            if (signal != null) {
                if (LogConfig.isWarnEnabled()) {
                    Log.w("CXCP", "UseCaseSurfaceManager is already stopping!")
                }
            } else {
                value.setupJob?.cancel(null)
                value.tracker.reset()
                value.session = null
                signal = SurfaceStopSignal()
                value.stopSignal = signal
                value.notifyStopping()
            }
            signal
        }
        // Joined outside the lock so other callers can reach the shared signal while this one
        // waits.
        stopSignal.join()
    }

    suspend fun awaitAllCameras(infos: List<CameraInfoSource>): Any? {
        val list = ArrayList<Any>(infos.size)
        for (info in infos) {
            // Each future is wrapped as a Deferred, keeping the order of infos.
            list.add(FutureHelper.toDeferred(info.future()))
        }
        val aggregator = CameraAggregator(ArrayList(list), false, ImmediateDispatcherKt.dispatcher())
        return AwaitAllCameras.await(aggregator)
    }

    suspend fun releaseHolder(holder: CameraTaskHolder) {
        // Waits one second, then re-checks state under the lock. It returns early if the holder is
        // already closed or still has active users.
        delay(1000)
        synchronized(holder.lock) {
            if (holder.closed) {
                return
            }
            if (holder.activeCount != 0) {
                return
            }
            holder.pending = null
            holder.closed = true
        }

        (holder.releaser as Releasable).release()
    }
}
