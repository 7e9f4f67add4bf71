/*
 * Acts as a no-argument function that launches one polling coroutine on the given dispatcher and
 * stores its Job in the shared JobHolder, so later calls skip launching while that job is still
 * running.
 */
package com.caldero.client

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.time.Duration

class JobStarter(
    private val jobHolder: JobHolder,
    private val policy: Policy,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val interval: Duration,
    private val items: Iterable<Item>,
    private val clock: Clock,
) : () -> Unit {

    override fun invoke() {
        // Launch only when there is no job yet or the previous one was cancelled.
        if (jobHolder.job?.isCancelled != false) {
            // The Job is stored as soon as launch returns, so the next call sees it; a job that
            // ended without being cancelled is not replaced.
            jobHolder.job = scope.launch(dispatcher) {
                PollLoop(items, interval, clock, policy).run()
            }
        }
    }
}
