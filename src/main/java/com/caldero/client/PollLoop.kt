/*
 * Runs a new Dispatch over the items on a fixed interval, reusing one Channel for every round.
 */
package com.caldero.client

import kotlinx.coroutines.delay
import kotlin.time.Duration

class PollLoop(
    private val items: Iterable<Item>,
    private val interval: Duration,
    private val clock: Clock,
    private val policy: Policy,
    private val channel: Channel = Channel(clock, NtpEncoder(), NtpDecoder()),
) {

    // Dispatches once, then waits for the interval, forever.
    suspend fun run() {
        while (true) {
            Dispatch(items, channel, clock, policy).run()
            // Because delay suspends cancellably, cancelling the job stops the loop here.
            delay(interval)
        }
    }
}
