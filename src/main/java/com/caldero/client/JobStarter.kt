package com.caldero.client

import com.caldero.client.Item
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Duration

class JobStarter(
    private val jobHolder: JobHolder,
    private val policy: Policy,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val interval: Duration,
    private val items: Iterable<Item>,
    private val worker: Worker,
) : () -> Unit {

    override fun invoke() {
        val existing: Job? = jobHolder.job
        // Launch only when there is no job yet or the previous one was cancelled.
        if (existing?.isCancelled != false) {
            jobHolder.job = scope.launch(dispatcher) {
                PollLoop(items, interval, worker, policy).run()
            }
        }
    }
}
