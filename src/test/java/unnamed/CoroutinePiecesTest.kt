/*
 * Robolectric-run tests call each suspending helper inside runBlocking and check its effects
 * through atomic counters, Job states, executor states and recorded lists, not only through return
 * values. Each test builds its own objects, so no state is shared between tests. Several tests
 * call a helper a second time to prove that the second call does nothing. Some cases use real
 * threads (single-thread executors, the common pool) and check after the call returns whether they
 * were shut down or terminated.
 */
package unnamed

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.workers.ConstraintTrackingWorker
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CoroutinePiecesTest {
    @Test
    fun awaitCloseWaitsInItsProducerForCloseOrCancel() = runBlocking<Unit> {
        val closes = AtomicInteger()
        // This producer closes its own channel before awaitClose, so awaitClose must return
        // straight away and run its block once; the for loop below then drains the closed channel
        // and ends.
        val closed = produce<Int> {
            channel.close()
            awaitClose(this) { closes.incrementAndGet() }
        }
        for (value in closed) Unit
        // This producer stays suspended in awaitClose until it is cancelled; the yield lets it
        // reach awaitClose first, so the cancel hits a waiting awaitClose.
        val cancelled = produce<Int> { awaitClose(this) { closes.incrementAndGet() } }
        yield()
        cancelled.cancel()
        // Both blocks must have run, bringing closes to 2; the timeout turns a hang into a failure
        // after 5 seconds.
        withTimeout(5000) { while (closes.get() < 2) yield() }
        val elsewhere = produce<Int> { awaitClose(this) {} }
        // awaitClose given the ProducerScope of a coroutine other than the calling one is expected
        // to throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { awaitClose(elsewhere as kotlinx.coroutines.channels.ProducerScope<*>) {} } }
        // produce runs as a child of runBlocking, so this producer, still suspended, must be
        // cancelled or the test would never finish.
        elsewhere.cancel()
    }

    @Test
    fun eachValueCancelsTheTransformStillRunning() = runBlocking<Unit> {
        val emitted = mutableListOf<Any?>()
        // Values 1 and 2 wait ten seconds before emitting, so only 3 can reach emitted, and only
        // if each new value cancels the transform still running for the one before.
        val owner = FlowOwner(flowOf(1, 2, 3)) { scope, value ->
            if (value != 3) delay(10000)
            scope.emit(value)
        }
        // coroutineScope waits for everything produceWith starts in this scope before the
        // assertion is checked.
        coroutineScope { produceWith(owner, { emitted.add(it) }, this) }
        assertEquals(listOf(3), emitted)
    }

    @Test
    fun closeCameraShutsItsExecutorOnceAndStopsItsSurfacesOnce() = runBlocking<Unit> {
        val executor = Executors.newSingleThreadExecutor()
        val setup = Job()
        val surfaces = UseCaseSurfaceManager(setup, "session")
        val camera = CameraCloseable(CameraThreads(executor), lazy { surfaces })
        // The executor must be terminated, not only shut down, when closeCamera returns, and the
        // setup Job must be cancelled and the session cleared.
        MultiCaseCoroutine.closeCamera(camera)
        assertTrue(executor.isTerminated)
        assertTrue(setup.isCancelled)
        assertNull(surfaces.session)
        val signal = surfaces.stopSignal
        // A second close must leave the same stopSignal and keep the tracker's reset count at 1,
        // so each part is stopped only once.
        MultiCaseCoroutine.closeCamera(camera)
        assertSame(signal, surfaces.stopSignal)
        assertEquals(1, surfaces.tracker.resets)

        // The common pool is left running: waiting for it would never end.
        MultiCaseCoroutine.closeCamera(CameraCloseable(CameraThreads(ForkJoinPool.commonPool()), lazy { UseCaseSurfaceManager(null, null) }))
        val other = UseCaseSurfaceManager(null, "kept")
        // With a direct executor and no setup Job, the session "kept" must still be set after
        // closeCamera.
        MultiCaseCoroutine.closeCamera(CameraCloseable(CameraThreads(Executor { it.run() }), lazy { other }))
        assertEquals("kept", other.session)

        val busy = Executors.newSingleThreadExecutor()
        // The task keeps the busy thread asleep for a minute; runCatching lets it end quietly if
        // it is interrupted. The test thread is interrupted before the close, and closeCamera must
        // still leave the flag set and the executor terminated.
        busy.execute { runCatching { Thread.sleep(60000) } }
        Thread.currentThread().interrupt()
        MultiCaseCoroutine.closeCamera(CameraCloseable(CameraThreads(busy), lazy { UseCaseSurfaceManager(null, null) }))
        // Thread.interrupted both reads and clears the flag, so the interrupt does not carry over
        // into later tests on this thread.
        assertTrue(Thread.interrupted())
        assertTrue(busy.isTerminated)
    }

    @Test
    fun closeStateTakesEachStatesBranch() = runBlocking<Unit> {
        val closed = CameraPipeline(CameraStateClosed)
        // A closed state is expected to give the pipeline itself and 2 without disconnecting.
        // Opening and error states must disconnect and give their id or cause with 1.
        assertEquals(CameraStateResult(closed, null, 2), MultiCaseCoroutine.closeState(closed))
        assertFalse(closed.disconnected)
        val opening = CameraPipeline(CameraStateOpening("camera0"))
        assertEquals(CameraStateResult(null, "camera0", 1), MultiCaseCoroutine.closeState(opening))
        assertTrue(opening.disconnected)
        val cause = IllegalStateException()
        assertEquals(CameraStateResult(null, cause, 1), MultiCaseCoroutine.closeState(CameraPipeline(CameraStateError(cause))))
        val unexpected = CameraPipeline(CameraStateUnexpected)
        // An unexpected state must disconnect and give null instead of a result.
        assertNull(MultiCaseCoroutine.closeState(unexpected))
        assertTrue(unexpected.disconnected)
        // A state of any other type, here a String, falls outside every branch and must throw
        // NoWhenBranchMatchedException.
        assertThrows(NoWhenBranchMatchedException::class.java) { runBlocking { MultiCaseCoroutine.closeState(CameraPipeline("?")) } }
    }

    @Test
    fun shutdownBackendsReleasesEachExecutorAndAwaitsEachShutdown() = runBlocking<Unit> {
        val executors = List(2) { Executors.newSingleThreadExecutor() }
        // Each backend's coroutines run in the test's own runBlocking scope.
        val backends = executors.map { CameraBackendTask(CameraThreads(it), CameraCoroutines(this)) }
        MultiCaseCoroutine.shutdownBackends(CameraBackendRegistry(mapOf<Any, Any>(0 to backends[0], 1 to backends[1])))
        // Both flags are read right after shutdownBackends returns, so it must shut each executor
        // down and also wait for each backend's shutdown to finish.
        assertTrue(executors.all { it.isShutdown })
        assertTrue(backends.all { it.shutDown })
    }

    @Test
    fun releaseHolderOnlyWhenOpenAndUnused() = runBlocking<Unit> {
        val releases = AtomicInteger()
        // A holder that has a pending task and no active users must be closed, lose its pending
        // task and run its Releasable once.
        val idle = CameraTaskHolder(Releasable { releases.incrementAndGet() }).apply { pending = "task" }
        MultiCaseCoroutine.releaseHolder(idle)
        assertTrue(idle.closed)
        assertNull(idle.pending)
        // Neither a second call on the closed holder nor a call on a holder with activeCount 1 may
        // release anything, so the count stays at 1.
        MultiCaseCoroutine.releaseHolder(idle)
        MultiCaseCoroutine.releaseHolder(CameraTaskHolder(Releasable { releases.incrementAndGet() }).apply { activeCount = 1 })
        assertEquals(1, releases.get())
    }

    @Test
    fun smallDelegatingCasesRunOnceEach() = runBlocking<Unit> {
        // released records the order in which the Releasables run; the last assertions expect use
        // case, first, session, camera, the order of the calls below.
        val released = mutableListOf<String>()
        fun part(name: String) = Releasable { released.add(name) }
        var ownerClosed = false
        MultiCaseCoroutine.closeOwner(CameraServiceOwner(CameraPipeline(null)) { ownerClosed = true })
        MultiCaseCoroutine.closeBinder(CameraUseCaseBinder(flowOf(part("use case"))))
        // The Job is already complete, so waitThenCheck's wait returns at once.
        MultiCaseCoroutine.waitThenCheck(CameraBackendSession(Job().apply { complete() }))
        val worker = object : Worker(RuntimeEnvironment.getApplication(), WorkerParameters(0)) {
            override fun doWork(): WorkResult = WorkSuccess(WorkData.EMPTY)
        }
        // workerRun is expected to hand back the WorkSuccess that the wrapped worker's doWork
        // returns.
        assertTrue(MultiCaseCoroutine.workerRun(ConstraintTrackingWorker(worker)) is WorkSuccess)
        // Two buffered values followed by close let channelCollect drain the channel to its end,
        // which isClosedForReceive then confirms.
        val channel = Channel<Any?>(2).apply { trySend(1); trySend(2); close() }
        MultiCaseCoroutine.channelCollect(ChannelCollector(channel))
        assertTrue(channel.isClosedForReceive)
        // The pair's null second member must be skipped without failing, so only "first" is
        // released.
        MultiCaseCoroutine.releasePair(CaptureSessionPair(part("first"), null))
        MultiCaseCoroutine.handlerClose(CameraSessionHandler(part("session")))
        val starter = CameraStarter()
        MultiCaseCoroutine.starterSelect(starter)
        assertTrue(starter.started)
        MultiCaseCoroutine.cameraCloseTask(CameraCloseTask(part("camera")))
        MultiCaseCoroutine.ownerTask(CameraTaskOwner(Job().apply { complete() }))
        // The failed future must give null in its slot instead of making awaitAllCameras throw,
        // and the results keep the order of the input list.
        val cameras = listOf(CameraInfoSource(CompletableFuture.completedFuture("camera0")),
            CameraInfoSource(CompletableFuture.failedFuture(IllegalStateException())))
        assertEquals(listOf("camera0", null), MultiCaseCoroutine.awaitAllCameras(cameras))
        assertEquals(listOf("use case", "first", "session", "camera"), released)
        assertTrue(ownerClosed)
    }
}
