package com.caldero.client

import kotlinx.coroutines.delay
import kotlin.time.Duration

class PollLoop(
    private val items: Iterable<Item>,
    private val interval: Duration,
    private val worker: Worker,
    private val policy: Policy,
    private val channel: Channel = Channel(worker, NtpEncoder(), NtpDecoder()),
) {

    // Dispatches once, then waits for the interval, forever.
    suspend fun run() {
        while (true) {
            Dispatch(items, channel, worker, policy).run()
            delay(interval)
        }
    }
}
