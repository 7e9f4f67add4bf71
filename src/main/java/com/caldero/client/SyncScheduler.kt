/*
 * Starts and cancels synchronisation by launching small actions in the given scope on a
 * single-parallelism view of the dispatcher. As a result, JobStarter and CancelJobAction never
 * touch the shared JobHolder at the same time. The returned Job belongs to that launch, not to the
 * sync work it sets up.
 */
package com.caldero.client

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SyncScheduler(
    private val store: JobHolder,
    private val tracker: Policy,
    private val scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    private val interval: Duration,
    private val servers: Iterable<Item>,
    private val clock: Clock,
    private val serialDispatcher: CoroutineDispatcher = dispatcher.limitedParallelism(1),
    private val workDispatcher: CoroutineDispatcher = dispatcher
) {
    fun start(): Job {
        return launch(
            JobStarter(
                store,
                tracker,
                scope,
                workDispatcher,
                interval,
                servers,
                clock
            )
        )
    }

    fun cancel(): Job {
        return launch(CancelJobAction(store))
    }

    // Runs the action on the single-threaded dispatcher
    private fun launch(function: () -> Unit): Job {
        return scope.launch(serialDispatcher) {
            function()
        }
    }
}
