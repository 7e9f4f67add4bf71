/*
 * Wires a job holder, policy and scheduler together for the given servers and interval, then
 * exposes start, stop and the current offset. currentOffset is null whenever tracker.latest() is
 * null; otherwise it adds clock.offset() to serverTime minus receivedAt.
 */
package com.caldero.client

import events.SyncListener
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

class NtpClient(
    items: Array<Item>,
    listener: SyncListener,
    interval: Duration,
    private val clock: Clock = Clock(),
    private val store: JobHolder = JobHolder(),
    private val tracker: Policy = Policy(store, listener),
    private val sync: SyncScheduler = SyncScheduler(
        store,
        tracker,
        GlobalScope,
        Dispatchers.IO,
        interval,
        items.asIterable(),
        clock
    )
) {
    fun currentOffset() = tracker.latest()?.run {
        (serverTime - receivedAt) + clock.offset()
    }

    fun startSync() = sync.start()
    fun stopSync() = sync.cancel()
}
